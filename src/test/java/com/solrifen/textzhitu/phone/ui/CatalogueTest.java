/*
 * Robolectric tests for the course catalogue screen, the keyword search screen and the package
 * parser, run against the test server that the class setup starts. Catalogue tests open
 * FindCourseActivity through openCatalogue, which returns only after the first page of five
 * courses has arrived. They then drive the screen with simulated drags and clicks, or feed server
 * answers to it by hand. Search tests go through search and then pass the recorded service intent
 * to runService, because Robolectric only records started services and does not run them.
 * Asynchronous results are awaited with waitFor rather than a fixed idle.
 */
package com.solrifen.textzhitu.phone.ui;

import static com.solrifen.textzhitu.phone.TestServer.app;
import static com.solrifen.textzhitu.phone.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.textzhitu.phone.R;
import com.solrifen.textzhitu.phone.TestServer;
import com.solrifen.textzhitu.phone.db.DbHelper;
import com.solrifen.textzhitu.phone.entity.Course;
import com.solrifen.textzhitu.phone.logic.ParseHelper;
import com.solrifen.textzhitu.phone.service.ZhiTuService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@BeforeClass
	public static void server() throws Exception {
		// Started once before any test in the class; the screens' requests and the course data the
		// tests expect both come from this server.
		TestServer.start();
	}

	/**
	 * Returns only after courseList holds the five courses of the first page, so callers can rely
	 * on rows 0 to 4 existing.
	 */
	private FindCourseActivity openCatalogue() throws Exception {
		FindCourseActivity activity = Robolectric.buildActivity(FindCourseActivity.class).setup().get();
		waitFor(() -> activity.courseList.size() == 5);
		return activity;
	}

	/** Drags the pull-to-refresh container from one height to another, after showing the given row. */
	private void drag(FindCourseActivity activity, int row, float fromY, float toY) {
		// Scrolls to the given row and runs pending main-looper work before the gesture, so the
		// list has laid out at that position when the touch arrives.
		ListView list = (ListView) activity.findViewById(R.id.my_course_listview);
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = activity.findViewById(R.id.mycourse_pull_refresh_view);
		long now = SystemClock.uptimeMillis();
		// Down, move and up share one timestamp and an x of 50. With fromY 200 and toY 20 the
		// finger travels 180 pixels upward; swapping the two values makes it travel 180 pixels
		// downward.
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, toY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, toY, 0));
		// Advances 600 ms of fake time so delayed callbacks triggered by the release run before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void pullingUpAppendsPagesUntilTheCountThenPullingDownHasNothingNew() throws Exception {
		FindCourseActivity activity = openCatalogue();
		// Upward drag with row 4, the last row of the first page, in view; the next page brings
		// the list to seven, and the seventh course is checked by name.
		drag(activity, 4, 200, 20);
		waitFor(() -> activity.courseList.size() == 7);
		assertEquals("Android 应用开发", activity.courseList.get(6).courseName);
		// A second upward drag finds no further page: the no-more toast appears and mCurPage stays
		// at 2.
		drag(activity, 6, 200, 20);
		assertEquals("无更多课程~", ShadowToast.getTextOfLatestToast());
		assertEquals(2, activity.mCurPage);
		// A downward drag at the top refreshes, and the toast reports nothing newer.
		drag(activity, 0, 20, 200);
		assertEquals("没有最新的课程", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheCatalogueBeforeItsListArrivesIsSafe() throws Exception {
		// Destroys the screen right after create, before its request can be answered.
		Robolectric.buildActivity(FindCourseActivity.class).create().destroy();
		// About one second of real time (50 × 20 ms), with the main looper drained each round, so
		// a late reply reaches the destroyed activity; the test passes if nothing throws.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void anEmptyCatalogueShowsNoCourseLayoutAndAnErrorShowsTheServerMessage() throws Exception {
		FindCourseActivity activity = openCatalogue();
		// Emptied first so that the later empty answer leaves the screen with no courses at all.
		activity.courseList.clear();
		// A non-success code shows the server's message as a toast.
		activity.myCourseAction("{\"code\":\"100009\",\"message\":\"服务维护中\"}");
		assertEquals("服务维护中", ShadowToast.getTextOfLatestToast());
		// A success answer with an empty packages array and a count of 0 hides the pull container
		// and shows the no-course layout.
		activity.myCourseAction("{\"code\":\"000000\",\"result\":{\"packages\":[],\"count\":0}}");
		assertEquals(View.GONE, activity.findViewById(R.id.mycourse_pull_refresh_view).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_course_layout).getVisibility());
	}

	@Test
	public void withNoNetworkNothingIsSentAndTheListIsEmpty() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: courseList stays null, so no answer was applied, yet the list still
		// gets an adapter with zero rows.
		shadowOf(cm).setActiveNetworkInfo(null);
		FindCourseActivity activity = Robolectric.buildActivity(FindCourseActivity.class).setup().get();
		assertNull(activity.courseList);
		assertEquals(0, ((ListView) activity.findViewById(R.id.my_course_listview)).getAdapter().getCount());
	}

	@Test
	public void tappingARowOpensThePackageAndTheButtonsCloseOrSearch() throws Exception {
		FindCourseActivity activity = openCatalogue();
		ListView list = (ListView) activity.findViewById(R.id.my_course_listview);
		// Position 1 is expected to map to the second package, p2, whose fields travel as extras
		// to the details screen.
		list.performItemClick(null, 1, 1);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("p2", details.getStringExtra("packageId"));
		assertEquals("s2", details.getStringExtra("sessionId"));
		assertEquals("Python 数据分析", details.getStringExtra("packageName"));
		assertEquals("/images/p2.png", details.getStringExtra("coverUrl"));
		// The video URL is checked by its ending only, while the cover URL is compared whole.
		assertTrue(details.getStringExtra("videoUrl").endsWith("/video/p2.mp4"));
		// The search button starts the search screen, and the close button finishes this one.
		activity.findViewById(R.id.search).performClick();
		assertEquals(SearchStartActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.loginid).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openingTheCatalogueCreatesTheLocalTables() throws Exception {
		// Sets DbHelper's static db field to null through reflection before the catalogue opens,
		// so the table check runs against a fresh start of the helper.
		java.lang.reflect.Field instance = DbHelper.class.getDeclaredField("db");
		instance.setAccessible(true);
		instance.set(null, null);
		openCatalogue();
		// Opens the database file read-only on a separate connection and lists every table
		// recorded in sqlite_master.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("zhituphone.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
		List<String> tables = new ArrayList<String>();
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		// The table list doubles as the failure message, and containsAll allows other tables
		// besides the seven required.
		assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList(DbHelper.Table_My_Course,
				DbHelper.Table_Chapter, DbHelper.Table_Section, DbHelper.Table_Lecture, DbHelper.Table_Search,
				DbHelper.Table_Log, DbHelper.Table_Subtitle)));
	}

	/**
	 * Opens the search screen, types the keyword and taps search; the service request this starts
	 * is left for the caller to run.
	 */
	private SearchStartActivity search(String keyWord) {
		SearchStartActivity activity = Robolectric.buildActivity(SearchStartActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.search_edit)).setText(keyWord);
		activity.findViewById(R.id.search_btn).performClick();
		return activity;
	}

	/** Does the host's part: runs the service with the intent that the screen started. */
	private void runService(Intent intent) {
		// Builds the service and passes the intent to onStart with start id 1, so the service
		// processes it.
		ZhiTuService service = Robolectric.buildIntentService(ZhiTuService.class, intent).create().get();
		service.onStart(intent, 1);
	}

	@Test
	public void searchListsThePackagesFoundAndOpensOne() throws Exception {
		SearchStartActivity activity = search("开发");
		// The first page is requested with five results per page.
		Intent request = shadowOf(app()).getNextStartedService();
		assertEquals("Search_Course_Service_Flag", request.getStringExtra("ServiceFlag"));
		assertEquals(1, request.getIntExtra("curPage", 0));
		assertEquals(5, request.getIntExtra("pageCount", 0));
		runService(request);
		// Two packages match, and the row at position 0 is expected to open p1.
		waitFor(() -> activity.courseList.size() == 2);
		assertEquals("Android 应用开发", activity.courseList.get(1).courseName);
		((ListView) activity.findViewById(R.id.search_listview)).performItemClick(null, 0, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("p1", details.getStringExtra("packageId"));
	}

	@Test
	public void anEmptyKeywordSendsNothingAndNoMatchOrNoReplyShowsAToast() throws Exception {
		// A keyword of spaces only is refused before any service starts; the null check confirms
		// nothing was queued.
		search("  ");
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedService());
		// A keyword the server has no match for yields the not-found toast.
		SearchStartActivity activity = search("化学");
		runService(shadowOf(app()).getNextStartedService());
		waitFor(() -> "没有找到相关课程".equals(ShadowToast.getTextOfLatestToast()));
		// A bare Search_Action broadcast with no result extras is handled as a failed request: it
		// shows the failure warning and leaves courseList empty.
		activity.sendBroadcast(new Intent("com.solrifen.zhitu.phone.Search_Action"));
		waitFor(() -> app().getString(R.string.on_failure_warn).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.courseList.isEmpty());
	}

	@Test
	public void theParserTakesEachPackageAndTheFirstOfItsUrls() throws Exception {
		List<Course> list = new ArrayList<Course>();
		// The second element is an empty object, yet it still becomes a Course, with an empty
		// string for the missing cover URL.
		ParseHelper.parseNewCourses(new JSONArray("[{\"packageId\":\"p9\",\"packageName\":\"N\",\"sessionId\":\"s9\","
				+ "\"coverUrl\":[\"/a.png\",\"/b.png\"],\"videoUrl\":[],\"courseCount\":4,\"learnCount\":12},{}]"), list);
		assertEquals(2, list.size());
		Course course = list.get(0);
		// Joined with '|', the first course reads p9, N, s9, the first of the two cover URLs, an
		// empty video URL from the empty array, then 4 and 12.
		assertEquals("p9|N|s9|/a.png||4|12", course.id + "|" + course.courseName + "|" + course.courseSessionId + "|"
				+ course.courseCoverUrl + "|" + course.courseVideoUrl + "|" + course.courseCount + "|" + course.learnCount);
		assertEquals("", list.get(1).courseCoverUrl);
	}
}
