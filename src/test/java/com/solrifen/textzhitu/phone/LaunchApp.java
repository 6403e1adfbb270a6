/*
 * Robolectric test that starts the stub server once and launches whatever activity the manifest
 * marks as launcher. It waits until that activity's course list holds five packages, prints the
 * title and each row's name, course count and learner count, then checks the first package's name
 * and count text.
 */
package com.solrifen.textzhitu.phone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.textzhitu.phone.ui.FindCourseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does: the manifest's launcher activity, against the stub server
 * (the in-process one, or the one that -Dzhitu.server names), and prints what the screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Test
	public void launcherListsTheFirstPageOfPackages() throws Exception {
		// The launch intent names the launcher class, so the test follows the manifest; the cast
		// expects that class to be FindCourseActivity.
		Intent launch = TestServer.app().getPackageManager()
				.getLaunchIntentForPackage(TestServer.app().getPackageName());
		FindCourseActivity activity = (FindCourseActivity) Robolectric
				.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();
		// Answers arrive asynchronously, so waitFor runs the main looper until the first page's
		// five packages are in.
		TestServer.waitFor(() -> activity.courseList.size() == 5);
		ListView list = (ListView) activity.findViewById(R.id.my_course_listview);
		System.out.println(((TextView) activity.findViewById(R.id.title_find)).getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, independent of what the ListView has laid
			// out.
			android.view.View row = list.getAdapter().getView(i, null, list);
			System.out.println(text(row, R.id.course_name) + " | " + text(row, R.id.course_count) + " | "
					+ text(row, R.id.learn_count));
		}
		assertEquals("Java 开发工程师", activity.courseList.get(0).courseName);
		assertEquals("3门课", text(list.getAdapter().getView(0, null, list), R.id.course_count));
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
