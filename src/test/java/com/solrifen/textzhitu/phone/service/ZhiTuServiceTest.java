/*
 * Drives ZhiTuService directly against the stub server. run builds the service intent, calls
 * onHandleIntent on the test thread and returns the last broadcast the application sent. The tests
 * check that each flag is answered on its action with returnCode 200 and that request extras are
 * copied onto the broadcast. They also check how missing extras and categoryId -1 behave, and that
 * a request to a stopped server still broadcasts its action without "result". The server starts
 * once for the class, so data written by one run is seen by later ones.
 */
package com.solrifen.textzhitu.phone.service;

import static com.solrifen.textzhitu.phone.TestServer.app;
import static com.solrifen.textzhitu.phone.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solrifen.textzhitu.phone.TestServer;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.CourseServer;

@RunWith(RobolectricTestRunner.class)
public class ZhiTuServiceTest {
	/**
	 * Prefix of every expected broadcast action except submitScore's, which the first test expects
	 * bare.
	 */
	private static final String ACTION = "com.solrifen.zhitu.phone.";

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** Runs the service as the host does and returns the broadcast it sent. */
	private Intent run(String flag, Object... extras) {
		Intent intent = new Intent(app(), ZhiTuService.class).putExtra("ServiceFlag", flag);
		// Extras come in key, value pairs. A String value is put as a String and a Long as a long;
		// anything else is cast to Integer, so another type throws ClassCastException.
		for (int i = 0; i < extras.length; i += 2) {
			Object value = extras[i + 1];
			if (value instanceof String) {
				intent.putExtra((String) extras[i], (String) value);
			} else if (value instanceof Long) {
				intent.putExtra((String) extras[i], (Long) value);
			} else {
				intent.putExtra((String) extras[i], (Integer) value);
			}
		}
		// Calling onHandleIntent directly runs the request synchronously on the test thread.
		Robolectric.buildIntentService(ZhiTuService.class, intent).create().get().onHandleIntent(intent);
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// Broadcasts pile up through the test, so the last one belongs to this run; the result is
		// null if none was ever sent.
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	private static JSONObject answer(Intent broadcast) throws Exception {
		return new JSONObject(broadcast.getStringExtra("result"));
	}

	@Test
	public void everyFlagReachesTheServerAndItsAnswerComesBack() throws Exception {
		String[][] flags = { { "Real_Time_Update_Service_Flag", "Real_Time_Update_Action" },
				{ "Progress_Update_List_Service_Flag", "Progress_Update_List_Action" },
				{ "My_Course_Service_Flag", "My_Course_Action" },
				{ "Course_Resources_Service_Flag", "Course_Resources_Action" },
				{ "Get_Course_Comm_Service_Flag", "Course_Comment_Action" },
				{ "Course_Info_Service_Flag", "Course_Info_Action" },
				{ "More_Course_Service_Flag", "More_Course_Action" },
				{ "Search_Course_Service_Flag", "Search_Action" },
				{ "Course_Details_Service_Flag", "Course_Details_Action" },
				{ "Course_Grade_Service_Flag", "Course_Grade_Action" },
				{ "Submit_Score_Service_Flag", "submitScore" },
				{ "Can_Next_Service_Flag", "Can_Next_Action" },
				{ "Get_Test_Service_Flag", "Get_Test_Action" } };
		for (String[] flag : flags) {
			// Every run carries the full set of extras, so each flag finds whatever it reads. The
			// assertion message includes the flag and the raw result to show which one failed.
			Intent broadcast = run(flag[0], "courseId", "c1", "lectureId", 1011L, "progress", 30, "progresses",
					"1012,60,1;2011,10,0", "curPage", 1, "keyWord", "Java", "tag", "more", "content", "好课",
					"chapterId", 101L, "score", 80, "itemsCount", 2);
			String action = flag[1].equals("submitScore") ? flag[1] : ACTION + flag[1];
			assertEquals(action, broadcast.getAction());
			assertEquals(flag[0] + " " + broadcast.getStringExtra("result"), 200, answer(broadcast).getInt("returnCode"));
		}
		// These runs check that the service copies request extras such as curPage, keyWord, tag
		// and courseId onto the broadcast beside the answer.
		Intent courses = run("My_Course_Service_Flag", "curPage", 1);
		assertEquals(1, courses.getIntExtra("curPage", 0));
		assertEquals(2, answer(courses).getInt("count"));
		Intent search = run("Search_Course_Service_Flag", "keyWord", "Java");
		assertEquals("Java", search.getStringExtra("keyWord"));
		assertEquals("p1", answer(search).getJSONArray("packages").getJSONObject(0).getString("packageId"));
		assertEquals("more", run("Course_Details_Service_Flag", "courseId", "c1", "tag", "more").getStringExtra("tag"));
		Intent resources = run("Course_Resources_Service_Flag", "courseId", "c1");
		assertEquals("c1", resources.getStringExtra("courseId"));
		assertEquals(60, answer(resources).getJSONArray("chapters").getJSONObject(0).getJSONArray("lectures")
				.getJSONObject(1).getInt("progress"));
		assertTrue(answer(run("Can_Next_Service_Flag", "chapterId", 101L)).getBoolean("canNext"));
		assertEquals(2, answer(run("Get_Test_Service_Flag", "chapterId", 101L, "itemsCount", 2))
				.getJSONArray("questions").length());
	}

	@Test
	public void theCategoriesFlagFillsTheApplicationsCategoryList() throws Exception {
		run("More_Course_category_Service_Flag");
		// Polled with waitFor rather than read at once, so the list may be filled after
		// onHandleIntent returns.
		waitFor(() -> app().categoryList.size() == 3);
		assertEquals("1 信息技术", app().categoryList.get(0).id + " " + app().categoryList.get(0).name);
	}

	@Test
	public void missingExtrasTakeTheirDefaults() throws Exception {
		// Only courseId, lectureId and progress are sent; the reads below check what the server
		// stored for the extras left out.
		run("Real_Time_Update_Service_Flag", "courseId", "c2", "lectureId", 2011L, "progress", 40);
		JSONObject lecture = answer(run("Course_Resources_Service_Flag", "courseId", "c2")).getJSONArray("chapters")
				.getJSONObject(0).getJSONArray("lectures").getJSONObject(0);
		assertEquals(1, lecture.getInt("videoOver"));
		// No score is sent, and the stored comment is expected to carry star 4.
		JSONObject grade = answer(run("Course_Grade_Service_Flag", "courseId", "c3", "content", "不错"));
		assertEquals(4, grade.getJSONArray("comments").getJSONObject(0).getInt("star"));
	}

	@Test
	public void categoryIdMinusOneTakesTheUnfilteredRequest() throws Exception {
		// Sending -1 and sending no categoryId both return all 7 packages, while category 3
		// narrows the answer to 2.
		assertEquals(7, answer(run("More_Course_Service_Flag", "categoryId", -1L)).getInt("count"));
		assertEquals(7, answer(run("More_Course_Service_Flag")).getInt("count"));
		assertEquals(2, answer(run("More_Course_Service_Flag", "categoryId", 3L)).getInt("count"));
	}

	@Test
	public void aFailedRequestStillBroadcastsItsActionWithoutResult() throws Exception {
		int port = TestServer.server.port();
		// With the server stopped, the request fails.
		TestServer.server.stop();
		try {
			Intent broadcast = run("Course_Resources_Service_Flag", "courseId", "c1");
			assertEquals(ACTION + "Course_Resources_Action", broadcast.getAction());
			assertFalse(broadcast.hasExtra("result"));
			assertEquals("c1", broadcast.getStringExtra("courseId"));
		} finally {
			// Restarting on the same port keeps the zhitu.server setting valid for later tests,
			// since the setting was fixed to that port when the server first started.
			TestServer.server = new CourseServer(port, new File("stubs/seed.json"));
		}
	}
}
