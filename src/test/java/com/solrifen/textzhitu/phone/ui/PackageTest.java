/*
 * Robolectric tests for the package details screen, the package info and course info screens it
 * leads to, and the trailer player. Each is backed by data from the test server, which is started
 * once per class. details opens CourseDetailsActivity with the extras a catalogue row would pass.
 * Most tests then wait for adatper to be set, which marks that the package answer has been
 * applied. Header views are reached through jjlayout's parent, and list rows are rendered straight
 * from their adapters. Network state and the application's settingwifi flag are changed per test
 * to steer the trailer to a toast, a confirmation dialog or direct playback.
 */
package com.solrifen.textzhitu.phone.ui;

import static com.solrifen.textzhitu.phone.TestServer.app;
import static com.solrifen.textzhitu.phone.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solrifen.textzhitu.phone.R;
import com.solrifen.textzhitu.phone.TestServer;
import com.solrifen.textzhitu.phone.entity.course.Course;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackageTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** Opens a package as the catalogue's row does. */
	private CourseDetailsActivity details(String packageId, String name) throws Exception {
		// Session, cover and an empty video URL are fixed; only the package id and name vary, and
		// the id decides which package data the server answers with.
		Intent intent = new Intent(app(), CourseDetailsActivity.class).putExtra("packageId", packageId)
				.putExtra("sessionId", "s").putExtra("packageName", name).putExtra("coverUrl", "/images/p.png")
				.putExtra("videoUrl", "");
		return Robolectric.buildActivity(CourseDetailsActivity.class, intent).setup().get();
	}

	/**
	 * Reads the text of a TextView under parent; used for header fields, dialog texts and adapter
	 * rows alike.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int shown(View parent, int id) {
		return parent.findViewById(id).getVisibility();
	}

	@Test
	public void aJoinedPackageShowsItsStudyDatesTimeLeftAndCoursesByType() throws Exception {
		// p1 is a package the user has already joined.
		CourseDetailsActivity activity = details("p1", "Java 开发工程师");
		waitFor(() -> activity.adatper != null);
		ExpandableListView list = activity.expandableListView;
		// The header is jjlayout's parent view, and its text views hold the course count,
		// participant count and hint.
		View head = (View) activity.jjlayout.getParent();
		assertEquals("3门课", text(head, R.id.textView1));
		assertEquals("1280人参加", text(head, R.id.textView2));
		assertEquals(View.VISIBLE, activity.ymblayout.getVisibility());
		assertEquals(View.GONE, activity.wmblayout.getVisibility());
		// The validity period is checked only as two yyyy-MM-dd dates joined by a tilde, and the
		// time left only down to its days and hours.
		assertTrue(activity.textViewyxq.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d~\\d{4}-\\d\\d-\\d\\d"));
		assertTrue(activity.textViewyxqend.getText().toString().startsWith("距有效期截止时间:19天23小时"));
		assertEquals("惊喜连连看:到电脑端进行在校生认证，享受更大优惠哦!", text(head, R.id.textView7));
		// Courses are grouped by type into two groups; the first group carries the required title,
		// child 0 of group 1 carries the asserted name, and both groups start expanded.
		assertEquals(2, activity.adatper.getGroupCount());
		assertEquals("必修课", activity.adatper.getGroup(0));
		assertEquals("软件工程", ((Course) activity.adatper.getChild(1, 0)).courseName);
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
	}

	@Test
	public void aPackageNotJoinedShowsTheStudentPriceAndDiscountTimeOrThePriceAlone() throws Exception {
		// p2 is not joined and has a student price. The joined layout hides, both the student
		// price and the original price show, yjlayout hides, and the discount countdown row shows
		// with 4 days 23 hours as its leading units.
		CourseDetailsActivity withStudentPrice = details("p2", "Python 数据分析");
		waitFor(() -> withStudentPrice.adatper != null);
		View head = (View) withStudentPrice.jjlayout.getParent();
		assertEquals(View.GONE, withStudentPrice.ymblayout.getVisibility());
		assertEquals("￥999", text(head, R.id.textView4));
		assertEquals("￥1999", text(head, R.id.textView5));
		assertEquals(View.GONE, shown(head, R.id.yjlayout));
		assertTrue(text(head, R.id.textView6).startsWith("(距折扣截止时间:4天23小时"));
		assertEquals(View.VISIBLE, shown(head, R.id.timelayout));
		assertEquals("惊喜连连看:到电脑端领优惠券或进行在校生认证，享受更大优惠哦!", text(head, R.id.textView7));

		// p3 has a price only, so the student price layout and the countdown row are both hidden.
		CourseDetailsActivity priceAlone = details("p3", "项目管理实战");
		waitFor(() -> priceAlone.adatper != null);
		head = (View) priceAlone.jjlayout.getParent();
		assertEquals("￥1500", text(head, R.id.textView3));
		assertEquals(View.GONE, shown(head, R.id.xslayout));
		assertEquals(View.GONE, shown(head, R.id.timelayout));

		// p4 is expected to hide its countdown row as well.
		CourseDetailsActivity farDiscount = details("p4", "财务管理基础");
		waitFor(() -> farDiscount.adatper != null);
		assertEquals(View.GONE, shown((View) farDiscount.jjlayout.getParent(), R.id.timelayout));
	}

	@Test
	public void anUnknownPackageShowsTheServerMessageAndAnExpiredSessionIsBroadcast() throws Exception {
		// An unknown id gets the server's error message as a toast.
		CourseDetailsActivity activity = details("p404", "无");
		waitFor(() -> "课程包不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Code 000003 is handled as an expired session: the newest broadcast the application
		// recorded carries the session timeout action.
		activity.courseInfoAction("{\"code\":\"000003\",\"message\":\"会话过期\"}");
		Intent last = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals("com.solrifen.zhitu.phone.Session_Time_Out_Action", last.getAction());
	}

	@Test
	public void anAnswerWithoutTimesLeftHidesTheCountdownsOnBothPackageScreens() throws Exception {
		CourseDetailsActivity activity = details("p1", "Java 开发工程师");
		waitFor(() -> activity.adatper != null);
		// A success answer whose package has no time fields and empty attribute, teacher and
		// course lists.
		activity.courseInfoAction("{\"code\":\"000000\",\"result\":{\"package\":{\"selected\":true,"
				+ "\"attributes\":[],\"teachers\":[],\"courses\":[]}}}");
		// Idles so that any UI work the answer posts to the main thread runs before the visibility
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.mbtimelayout.getVisibility());
		// The header click starts the package info screen; building it from that same intent shows
		// its countdown hidden too, so the missing times carry over.
		activity.jjlayout.performClick();
		CoursePackInfoActivity pack = Robolectric.buildActivity(CoursePackInfoActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, pack.mbtimelayout.getVisibility());
	}

	@Test
	public void tappingACourseOpensItsInfoAndTheHeaderOpensThePackageInfo() throws Exception {
		CourseDetailsActivity activity = details("p1", "Java 开发工程师");
		waitFor(() -> activity.adatper != null);
		ExpandableListView list = activity.expandableListView;
		// Converts the packed position (group 1, child 0) to the flat index the ExpandableListView
		// clicks use, which counts group header rows as well as children.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		list.performItemClick(null, flat, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(CourseInfoActivity.class.getName(), open.getComponent().getClassName());
		// The course travels as a Serializable extra, and c3 is the first course of the second
		// group.
		assertEquals("c3", ((Course) open.getSerializableExtra("course")).courseId);

		activity.jjlayout.performClick();
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(CoursePackInfoActivity.class.getName(), info.getComponent().getClassName());
		Activity pack = Robolectric.buildActivity(CoursePackInfoActivity.class, info).setup().get();
		assertEquals("Java 开发工程师（春季班）", text(pack.getWindow().getDecorView(), R.id.courseinfo_course_name));
		ListView rows = (ListView) pack.findViewById(R.id.listView1);
		// The list has a header, so its adapter is a HeaderViewListAdapter; the wrapped adapter
		// indexes the attribute rows from 0 without the header.
		ListAdapter attributes = ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		assertEquals("获得技能|内容介绍|会员受益", label(attributes, 0, rows) + "|" + label(attributes, 1, rows) + "|"
				+ label(attributes, 2, rows));
		ListView teachers = (ListView) pack.findViewById(R.id.listteacher);
		// Row 1 is the second teacher; name and school are joined with a space so that one
		// comparison checks both.
		View teacher = teachers.getAdapter().getView(1, null, teachers);
		assertEquals("李老师 南岭理工学院", text(teacher, R.id.textView2) + " " + text(teacher, R.id.textView3));
	}

	/**
	 * Renders the row at position with no recycled view and returns its textView1 label.
	 */
	private static String label(ListAdapter adapter, int position, ListView parent) {
		return text(adapter.getView(position, null, parent), R.id.textView1);
	}

	private CourseInfoActivity courseInfo(String courseId) throws Exception {
		// A Course with only id, session and name set, passed under the course extra the same way
		// the details screen passes it.
		Course course = new Course();
		course.setCourseId(courseId);
		course.setSessionId("cs");
		course.setCourseName("课程");
		Intent intent = new Intent(app(), CourseInfoActivity.class).putExtra("course", course);
		return Robolectric.buildActivity(CourseInfoActivity.class, intent).setup().get();
	}

	@Test
	public void courseInfoShowsTheCourseItsLanguagesAttributesAndTeachers() throws Exception {
		CourseInfoActivity activity = courseInfo("c1");
		// The course name filling in marks that the course answer has been applied.
		waitFor(() -> activity.courseinfo_course_name.getText().length() > 0);
		assertEquals("Java 语言基础（2026 春季）", activity.courseinfo_course_name.getText().toString());
		ListView rows = (ListView) activity.findViewById(R.id.listView1);
		// The header views are looked up from the root view of the first row.
		View head = rows.getChildAt(0).getRootView();
		assertEquals("中文", text(head, R.id.textView4));
		assertEquals("中文字幕", text(head, R.id.textView5));
		// Four attribute rows, read after unwrapping the header adapter and checked in order.
		ListAdapter attributes = ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		assertEquals("课程介绍|课程大纲|考核标准|教材教参", label(attributes, 0, rows) + "|" + label(attributes, 1, rows)
				+ "|" + label(attributes, 2, rows) + "|" + label(attributes, 3, rows));
		ListView teachers = (ListView) activity.findViewById(R.id.listteacher);
		assertEquals("王老师", text(teachers.getAdapter().getView(0, null, teachers), R.id.textView2));
	}

	@Test
	public void courseInfoWithNoNetworkAsksForOne() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen shows the check-network toast as soon as it is set
		// up.
		shadowOf(cm).setActiveNetworkInfo(null);
		courseInfo("c1");
		assertEquals("请检查网络连接!", ShadowToast.getTextOfLatestToast());
	}

	private void setWifi() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network as the active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Opens course info and waits for its name, so the trailer URL has arrived before any click.
	 */
	private CourseInfoActivity loaded(String courseId) throws Exception {
		CourseInfoActivity activity = courseInfo(courseId);
		waitFor(() -> activity.courseinfo_course_name.getText().length() > 0);
		return activity;
	}

	@Test
	public void theTrailerWithNoUrlCannotPlay() throws Exception {
		// c4 is loaded on Wi-Fi, so no confirmation dialog applies; its missing trailer URL gives
		// a toast and no player is started.
		setWifi();
		CourseInfoActivity activity = loaded("c4");
		activity.onClick(activity.video_pause_btn);
		assertEquals("片花无法播放，请联系管理员~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void offWifiTheTrailerAsksFirstThenPlaysOrCloses() throws Exception {
		// Wi-Fi is not set and settingwifi is left off, so the first click opens the confirmation
		// dialog instead of playing.
		CourseInfoActivity activity = loaded("c1");
		activity.onClick(activity.video_pause_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("当前不是WiFi网络，如需移动播放请到设置界面打开开关", text(dialog.getWindow().getDecorView(), R.id.dialog_message));
		// The negative button dismisses the dialog and starts nothing.
		dialog.findViewById(R.id.dialog_negative).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A second click shows the dialog again; its positive button starts the player with the
		// trailer URL in the uid extra.
		activity.onClick(activity.video_pause_btn);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("继续", text(dialog.getWindow().getDecorView(), R.id.dialog_positive));
		dialog.findViewById(R.id.dialog_positive).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertTrue(play.getStringExtra("uid").endsWith("/video/c1.mp4"));
		// The player activity built from that intent sets its VideoView to the same URI and is
		// playing after setup.
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.video_view);
		assertEquals(play.getStringExtra("uid"), shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
	}

	@Test
	public void onWifiOrWithMobilePlaybackAllowedTheTrailerPlaysAtOnce() throws Exception {
		// With settingwifi on, mobile playback is allowed, so the click starts the player with no
		// dialog.
		app().settingwifi = true;
		CourseInfoActivity activity = loaded("c2");
		activity.onClick(activity.video_pause_btn);
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("uid").endsWith("/video/c2.mp4"));
		// Turned off again before Wi-Fi is set, so the second direct start comes from the Wi-Fi
		// network alone.
		app().settingwifi = false;
		setWifi();
		activity.onClick(activity.video_pause_btn);
		assertEquals(VideoPlayActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void getTimeShowsSecondsToThirtyDaysAndNothingOutside() throws Exception {
		// getTime does not need a loaded package, so there is no wait.
		CourseDetailsActivity activity = details("p3", "项目管理实战");
		// Zero gives an empty string. Below a minute only seconds show, and below an hour only
		// minutes: 3599 s is 59 min 59 s, shown as 59 minutes. Below a day only hours show: 86399
		// s gives 23 hours.
		assertEquals("", activity.getTime("0"));
		assertEquals("59秒", activity.getTime("59"));
		assertEquals("59分钟", activity.getTime("3599"));
		assertEquals("23小时", activity.getTime("86399"));
		assertEquals("1天", activity.getTime("86400"));
		// 90061 s is 1 day, 1 hour, 1 minute and 1 second, of which only days and hours are shown.
		// 31 days minus one second is the largest value shown, and exactly 31 days gives an empty
		// string.
		assertEquals("1天1小时", activity.getTime("90061"));
		assertEquals("30天23小时", activity.getTime(String.valueOf(31 * 86400 - 1)));
		assertEquals("", activity.getTime(String.valueOf(31 * 86400)));
	}
}
