/*
 * Runs the app's course-related network requests off the main thread. Each started Intent carries
 * a "ServiceFlag" extra, which onHandleIntent matches against fixed strings to pick one request
 * builder. Most builders gather form fields and a result action, then hand them to commExecute.
 * commExecute POSTs synchronously to Constants.Http_ZhiTu_Prefix plus an endpoint suffix, sends
 * and refreshes the cookie kept through CookUtil, and broadcasts the reply under that action.
 * startCourseCategory instead sends a signed asynchronous xUtils POST and fills the application's
 * categoryList without broadcasting. IntentService handles one Intent at a time, so the blocking
 * requests run in the order they arrive.
 */
package com.solrifen.textzhitu.phone.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.textzhitu.phone.Constants;
import com.solrifen.textzhitu.phone.ZhituApplication;
import com.solrifen.textzhitu.phone.entity.Category;
import com.solrifen.textzhitu.phone.util.CookUtil;
import com.solrifen.textzhitu.phone.util.LogUtil;
import com.solrifen.textzhitu.phone.util.SecurityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiTuService extends IntentService {

	/**
	 * Serves both as the IntentService worker-thread name passed to super and as the log tag for
	 * every message here.
	 */
	public static final String TAG = "ZhiTuService";

	/**
	 * Android creates the service through this no-argument constructor, so the worker name has to
	 * be fixed here rather than passed in.
	 */
	public ZhiTuService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// A missing or unknown flag matches no branch, because "X".equals(null) is false, so such
		// an Intent is dropped with no request and no broadcast. Each branch reads its own extras
		// with defaults: ids fall back to -1, curPage to 1, and page sizes to 5 or 10 depending on
		// the branch.
		String flag = intent.getStringExtra("ServiceFlag");

		if ("My_Course_Service_Flag".equals(flag)) {
			LogUtil.w(TAG, "----- onHandleIntent ----- 我的课程   过时了废弃 ---------");
			int curPage = intent.getIntExtra("curPage", 1);
			// Page size is fixed at 5 in this branch, so any pageCount extra on the Intent is
			// ignored.
			int pageCount = 5;
			startMyCourse(curPage, pageCount);
		} else if ("Course_Resources_Service_Flag".equals(flag)) {
			LogUtil.w(TAG, "----- onHandleIntent ----- 资源列表 ---------");
			String courseId = intent.getStringExtra("courseId");
			getResources(courseId);
		} else if ("Get_Course_Comm_Service_Flag".equals(flag)) {
			LogUtil.w(TAG, "----- onHandleIntent ----- 获取课程评价 ---------");
			long userId = intent.getLongExtra("userId", -1);
			String courseId = intent.getStringExtra("courseId");
			int curPage = intent.getIntExtra("curPage", 1);
			int pageCount = intent.getIntExtra("pageCount", 10);
			getComments(userId, courseId, curPage, pageCount);
		} else if ("Course_Info_Service_Flag".equals(flag)) {
			LogUtil.w(TAG, "----- onHandleIntent ----- 课程信息 (已选课程，包括课程描述、讲师介绍、考核标准) ---------");
			long userId = intent.getLongExtra("userId", -1);
			String courseId = intent.getStringExtra("courseId");
			getCourseInfos(userId, courseId);
		} else if ("More_Course_category_Service_Flag".equals(flag)) {
			LogUtil.w(TAG, "----- onHandleIntent ----- 课程类别 ---------");
			startCourseCategory();
		} else if ("More_Course_Service_Flag".equals(flag)) {
			LogUtil.w(TAG, "----- onHandleIntent ----- 更多课程  ---------");
			long categoryId = intent.getLongExtra("categoryId", -1);
			int curPage = intent.getIntExtra("curPage", 1);
			long userId = intent.getLongExtra("userId", -1);
			int pageCount = intent.getIntExtra("pageCount", 5);
			// -1 is the default when no categoryId extra is present, and it selects the unfiltered
			// overload. For example, an Intent with only curPage=2 posts curPage=2&pageCount=5
			// with no categoryId field. An actual id of -1 therefore cannot be requested through
			// this branch.
			if (categoryId == -1) {
				startMoreCourse(userId, curPage, pageCount);
			} else {
				startMoreCourse(userId, curPage, pageCount, categoryId);
			}
		} else if ("Search_Course_Service_Flag".equals(flag)) {
			LogUtil.w(TAG, "----- onHandleIntent ----- 搜索课程  ---------");
			int curPage = intent.getIntExtra("curPage", 1);
			long userid = intent.getLongExtra("userId", -1);
			int pageCount = intent.getIntExtra("pageCount", 5);
			String keyWord = intent.getStringExtra("keyWord");
			startSearch(userid, curPage, pageCount, keyWord);
		} else if ("Course_Details_Service_Flag".equals(flag)) {
			LogUtil.w(TAG, "----- onHandleIntent ----- 课程详情 (更多课程，包括目录、评论、简介) ---------");
			String courseId = intent.getStringExtra("courseId");
			int curPage = intent.getIntExtra("curPage", 1);
			int pageCount = intent.getIntExtra("pageCount", 10);
			String tag = intent.getStringExtra("tag");
			getCourseDetail(courseId, curPage, pageCount, tag);
		} else if ("Course_Grade_Service_Flag".equals(flag)) {
			LogUtil.d(TAG, "----- onHandleIntent ----- 课程评分评价 ---------");
			long userId = intent.getLongExtra("userId", -1);
			String courseId = intent.getStringExtra("courseId");
			int star = intent.getIntExtra("star", 4);
			String content = intent.getStringExtra("content");
			// This pageCount extra arrives in courseGrade as itemsCount and is sent back out under
			// the field name pageCount.
			int pageCount = intent.getIntExtra("pageCount", 10);
			courseGrade(userId, courseId, star, content, pageCount);
		} else if ("Real_Time_Update_Service_Flag".equals(flag)) {
			LogUtil.w(TAG, "----- onHandleIntent ----- 进度更新（实时） ---------");
			String courseId = intent.getStringExtra("courseId");
			long lectureId = intent.getLongExtra("lectureId", -1);
			int progress = intent.getIntExtra("progress", 0);
			// isOver defaults to 1, which the updateProgerss javadoc describes as finished
			// playing, so a caller that omits it reports the lecture as complete.
			int isOver = intent.getIntExtra("isOver", 1);
			updateProgerss(courseId, lectureId, progress, isOver);
		} else if ("Progress_Update_List_Service_Flag".equals(flag)) {
			LogUtil.w(TAG, "----- onHandleIntent ----- 进度更新（离线学习，后上线） ---------");
			long userId = intent.getLongExtra("userId", -1);
			String progresses = intent.getStringExtra("progresses");
			// The (long, String) argument types select the offline overload of updateProgerss, not
			// the real-time one used in the branch above.
			updateProgerss(userId, progresses);
		} else if ("Submit_Score_Service_Flag".equals(flag)) {
			LogUtil.w(TAG, "----- onHandleIntent ----- 提交测试结果  ---------");
			long userId = intent.getLongExtra("userId", -1);
			long chapterId = intent.getLongExtra("chapterId", -1);
			int score = intent.getIntExtra("score", 0);
			submitScore(userId, chapterId, score);
		} else if ("Can_Next_Service_Flag".equals(flag)) {
			LogUtil.w(TAG, "----- onHandleIntent ----- 判断能否进入下一讲学习  ---------");
			long userId = intent.getLongExtra("userId", -1);
			long chapterId = intent.getLongExtra("chapterId", -1);
			canNext(userId, chapterId);
		} else if ("Get_Test_Service_Flag".equals(flag)) {
			LogUtil.w(TAG, "----- onHandleIntent ----- 请求测试数据  ---------");
			long userId = intent.getLongExtra("userId", -1);
			long chapterId = intent.getLongExtra("chapterId", -1);
			int itemsCount = intent.getIntExtra("itemsCount", 5);
			getTestData(userId, chapterId, itemsCount);
		}
	}

	/**
	 * 请求测试数据
	 * 
	 * @param userId
	 * @param chapterId
	 * @param itemsCount
	 */
	private void getTestData(long userId, long chapterId, int itemsCount) {
		String tailUrl = "pad.test.do";
		String action = "com.solrifen.zhitu.phone.Get_Test_Action";

		LogUtil.i(TAG, "222请求测试数据 url: " + Constants.Http_ZhiTu_Prefix + tailUrl);
		LogUtil.i(TAG, "222请求测试数据 : userId=" + userId + "&chapterId=" + chapterId
				+ "&itemsCount=" + itemsCount);

		// The body holds only chapterId and itemsCount; userId appears only in the log line.
		// Beyond those fields, the request carries only the Cookie header that commExecute adds.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("chapterId", chapterId + ""));
		nameValuePairs
				.add(new BasicNameValuePair("itemsCount", itemsCount + ""));
		// With a null bundle, the reply broadcast carries nothing but "result", so a receiver
		// cannot tell from the Intent which chapter it answers.
		commExecute(tailUrl, nameValuePairs, action, null);
	}

	/**
	 * 课程评分评价 url: /pad.courseComment.do
	 * 
	 * @param userId
	 * @param courseId
	 * @param star
	 * @param content
	 * @param itemsCount
	 */
	private void courseGrade(long userId, String courseId, int star,
			String content, int itemsCount) {
		String tailUrl = "pad.courseComment.do";
		String action = "com.solrifen.zhitu.phone.Course_Grade_Action";

		LogUtil.i(TAG, "课程评分评价 url: " + Constants.Http_ZhiTu_Prefix + tailUrl);
		LogUtil.i(TAG, "课程评分评价 : userId=" + userId + "&courseId=" + courseId
				+ "&star=" + star + "&content=" + content + "&pageCount="
				+ itemsCount);

		// Only courseId, star, content and pageCount go into the body; userId is logged but not
		// sent.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("courseId", courseId));
		nameValuePairs.add(new BasicNameValuePair("star", star + ""));
		nameValuePairs.add(new BasicNameValuePair("content", content));
		nameValuePairs
				.add(new BasicNameValuePair("pageCount", itemsCount + ""));

		commExecute(tailUrl, nameValuePairs, action, null);
	}

	/**
	 * 实时更新进度 url: /pad.updateMyDuration.do
	 * 
	 * @param courseId
	 * @param lectureId
	 * @param progress
	 * @param isOver
	 *            课程是否播放完, 0未播放完，1已播放完
	 */
	private void updateProgerss(String courseId, long lectureId, int progress,
			int isOver) {
		String tailUrl = "pad.updateMyDuration.do";
		String action = "com.solrifen.zhitu.phone.Real_Time_Update_Action";

		LogUtil.i(TAG, "实时更新进度 url: " + Constants.Http_ZhiTu_Prefix + tailUrl);
		LogUtil.i(TAG, "实时更新进度 : courseId=" + courseId + "&lectureId="
				+ lectureId + "&progress=" + progress + "&videoOver=" + isOver);

		// courseId is logged but not sent, and isOver is sent under the name videoOver. For
		// example, lectureId=12, progress=300, isOver=0 produces
		// lectureId=12&progress=300&videoOver=0. A missing lectureId extra is sent as the text
		// "-1".
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs
				.add(new BasicNameValuePair("lectureId", lectureId + ""));
		nameValuePairs.add(new BasicNameValuePair("progress", progress + ""));
		nameValuePairs.add(new BasicNameValuePair("videoOver", isOver + ""));

		commExecute(tailUrl, nameValuePairs, action, null);
	}

	/**
	 * 提交测试成绩 url: /pad.submitScore.do
	 * 
	 * @param userId
	 * @param chapterId
	 * @param score
	 */
	private void submitScore(long userId, long chapterId, int score) {
		String tailUrl = "pad.submitScore.do";
		// This action is a bare "submitScore" rather than the "com.solrifen.zhitu.phone." form used
		// elsewhere. Anything matching on the action must use this exact string.
		String action = "submitScore";

		LogUtil.i(TAG, "222提交测试结果  url: " + Constants.Http_ZhiTu_Prefix
				+ tailUrl);
		LogUtil.i(TAG, "222提交测试结果 : userId=" + userId + "&chapterId=" + chapterId
				+ "&score=" + score);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// score defaults to 0 in onHandleIntent, so an Intent without a score extra submits zero
		// for the chapter.
		nameValuePairs.add(new BasicNameValuePair("chapterId", chapterId + ""));
		nameValuePairs.add(new BasicNameValuePair("score", score + ""));
		commExecute(tailUrl, nameValuePairs, action, null);
	}

	/**
	 * 判断能否进入下一讲学习
	 * 
	 * @param userId
	 *            用户Id
	 * @param chapterId
	 *            章节Id
	 */
	private void canNext(long userId, long chapterId) {
		String tailUrl = "pad.next.do";
		String action = "com.solrifen.zhitu.phone.Can_Next_Action";

		LogUtil.e(TAG, "判断能否进入下一讲学习  url: " + Constants.Http_ZhiTu_Prefix
				+ tailUrl);
		LogUtil.e(TAG, "判断能否进入下一讲学习 : userId=" + userId + "&chapterId="
				+ chapterId);

		// chapterId is the only field sent. The Can_Next_Action reply carries no echo of it, so a
		// receiver has to remember which chapter it asked about.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("chapterId", chapterId + ""));
		commExecute(tailUrl, nameValuePairs, action, null);
	}

	/**
	 * 更新进度（离线学习，后上线） url: /pad.updateDurationOffline.do
	 * 
	 * @param userId
	 *            用户Id
	 * @param progresses
	 *            多个进度的集合字符串
	 */
	private void updateProgerss(long userId, String progresses) {
		String tailUrl = "pad.updateDurationOffline.do";
		String action = "com.solrifen.zhitu.phone.Progress_Update_List_Action";

		LogUtil.i(TAG, "更新进度（离线学习，后上线） url: " + Constants.Http_ZhiTu_Prefix
				+ tailUrl);
		LogUtil.i(TAG, "更新进度（离线学习，后上线） : userId=" + userId + "&progresses="
				+ progresses);

		// Unlike most builders here, this one puts userId in the body. progresses is forwarded
		// exactly as the caller built it, as one string.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("userId", userId + ""));
		nameValuePairs.add(new BasicNameValuePair("progresses", progresses));
		commExecute(tailUrl, nameValuePairs, action, null);
	}

	/**
	 * 获取课程详情信息 url: /pad.selectedCourseDetail.do
	 */
	private void getCourseInfos(long userId, String courseId) {
		String tailUrl = "pad.selectedCourseDetail.do";
		String action = "com.solrifen.zhitu.phone.Course_Info_Action";

		LogUtil.d(TAG, "获取课程详情信息 请求 = url：" + Constants.Http_ZhiTu_Prefix
				+ tailUrl);
		LogUtil.d(TAG, "获取课程详情信息 请求 = userId=" + userId + "&courseId="
				+ courseId);

		// Both courseId and userId are sent; a missing userId extra goes out as "-1".
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("courseId", courseId));
		nameValuePairs.add(new BasicNameValuePair("userId", userId + ""));

		commExecute(tailUrl, nameValuePairs, action, null);
	}

	/**
	 * 请求 课程信息(更多页面) url: /pad.courseDetail.do
	 * 
	 * @param courseId
	 * @param curPage
	 * @param pageCount
	 * @param tag
	 *            表示请求的哪个页面
	 */
	private void getCourseDetail(String courseId, int curPage, int pageCount,
			String tag) {
		String tailUrl = "pad.courseDetail.do";
		String action = "com.solrifen.zhitu.phone.Course_Details_Action";
		LogUtil.d(TAG, "222请求 课程信息(更多页面) ------ url:" + Constants.Http_ZhiTu_Prefix
				+ tailUrl);
		LogUtil.d(TAG, "222请求 课程信息(更多页面) ------ courseId=" + courseId + "&curPage="
				+ curPage + "&pageCount=" + pageCount);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("courseId", courseId));
		nameValuePairs.add(new BasicNameValuePair("curPage", curPage + ""));
		nameValuePairs.add(new BasicNameValuePair("pageCount", pageCount + ""));

		// tag is never sent to the server. It only rides back on the broadcast, so the receiver
		// can tell which page made the request.
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		commExecute(tailUrl, nameValuePairs, action, bundle);
	}

	/**
	 * 我的课程的请求 url: /pad.myCourse.do
	 * 
	 * @param curPage
	 * @param pageCount
	 */
	private void startMyCourse(int curPage, int pageCount) {
		String tailUrl = "pad.myCourse.do";
		String action = "com.solrifen.zhitu.phone.My_Course_Action";

		LogUtil.i(TAG, "222我的课程的请求 url: " + Constants.Http_ZhiTu_Prefix + tailUrl);
		LogUtil.i(TAG, "222我的课程的请求 : curPage=" + curPage + "&pageCount="
				+ pageCount);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("curPage", curPage + ""));
		nameValuePairs.add(new BasicNameValuePair("pageCount", pageCount + ""));
		// curPage is echoed in the broadcast so the receiver knows which page the result belongs
		// to.
		Bundle bundle = new Bundle();
		bundle.putInt("curPage", curPage);
		commExecute(tailUrl, nameValuePairs, action, bundle);
	}

	/**
	 * 课程种类 /cmd=course.subject&client=chinamoocs&level=1
	 */
	private void startCourseCategory() {
		// Kept final so the anonymous callback below can read the cookie store and categoryList
		// after this method has returned.
		final ZhituApplication app = (ZhituApplication) this.getApplication();
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));

		String cmd = "course.subject";
		String client = "chinamoocs";
		String level = "1";
		// signKey goes into the sign input as the last element but is never added as a body
		// parameter.
		String signKey = "YOUR_SIGN_KEY";

		params.addBodyParameter("cmd", cmd);
		params.addBodyParameter("client", client);
		params.addBodyParameter("level", level);

		// The sign input follows the order of the body parameters cmd, client and level, with
		// signKey appended last.
		List<String> list = new ArrayList<String>();
		list.add(cmd);
		list.add(client);
		list.add(level);
		list.add(signKey);
		String ss = "";
		// Any exception from the hash helper is swallowed. ss then keeps its initial value and the
		// request is still sent with that sign.
		try {
			ss = SecurityUtils.setHashMD5List(list);
		} catch (Exception e) {

		}
		params.addBodyParameter("sign", ss.toLowerCase());

		HttpUtils http = new HttpUtils();
		// Posts to the bare prefix with no endpoint suffix; the server command is chosen by the
		// cmd field instead. send queues the request and returns, so this branch of onHandleIntent
		// finishes before any reply arrives.
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtil.d(TAG, "我的课程  返回： " + responseInfo.result);

						// Saves cookies for every reply that reaches onSuccess, before parsing. A
						// reply with an error code or malformed JSON therefore still refreshes the
						// session.
						CookUtil.setCook(responseInfo, app);

						String returnCode; // 返回码
						String defult = "服务器或网络出现错误，请稍后再试~";
						String returnMsg; // 返回信息
						JSONArray categorys; // 分类JSONArray
						JSONObject data;
						JSONObject result;

						try {
							data = new JSONObject(responseInfo.result);

							returnCode = data.optString("code");
							returnMsg = data.optString("message", defult);

							// Only the code "000000" fills categories. Any other code leaves
							// categoryList unchanged, and nothing is broadcast in either case.
							if ("000000".equals(returnCode)) {
								result = data.getJSONObject("result");
								categorys = result.optJSONArray("subjects");
								// Writes into the list held by the application object, which is
								// where other code has to read the categories from.
								parseCategory(categorys, app.categoryList);

								CookUtil.setCook(responseInfo, app);

							}
						} catch (JSONException e) {
							// A non-JSON body or a missing "result" object throws before
							// parseCategory runs, so the list stays untouched.
							e.printStackTrace();
						}

					}

					// Failures are silently ignored: categoryList is not changed and no broadcast
					// or retry follows.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Maps each element's "code" to id, "name" to name and "icon" to url; a missing key becomes an
	 * empty string through optString. Each Category is appended without clearing categoryList
	 * first, so a second successful request adds every category again. For example, two calls on a
	 * three-item array leave six entries.
	 */
	private void parseCategory(JSONArray array, List<Category> categoryList) {
		Category cat;
		JSONObject pJson;
		for (int i = 0; i < array.length(); i++) {
			pJson = array.optJSONObject(i);
			cat = new Category();
			cat.id = pJson.optString("code");
			cat.name = pJson.optString("name");
			cat.url = pJson.optString("icon");
			categoryList.add(cat);
		}
	}

	/**
	 * 更多课程的请求 url: /pad.moreCourse.do
	 * 
	 * @param userid
	 * @param curPage
	 * @param pageCount
	 */
	private void startMoreCourse(long userid, int curPage, int pageCount) {
		String tailUrl = "pad.moreCourse.do";
		String action = "com.solrifen.zhitu.phone.More_Course_Action";

		LogUtil.d(TAG, "222请求更多课程 url: " + Constants.Http_ZhiTu_Prefix + tailUrl);
		LogUtil.d(TAG, "222请求更多课程 : userId=" + userid + "&curPage=" + curPage
				+ "&pageCount=" + pageCount);

		// userid is only logged; the body holds just the page fields, and the echoed curPage lets
		// the receiver place the page.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("curPage", curPage + ""));
		nameValuePairs.add(new BasicNameValuePair("pageCount", pageCount + ""));
		Bundle bundle = new Bundle();
		bundle.putInt("curPage", curPage);
		commExecute(tailUrl, nameValuePairs, action, bundle);
	}

	/**
	 * 更多课程的请求 url: /pad.moreCourse.do，按分类筛选
	 * 
	 * @param userid
	 * @param curPage
	 * @param pageCount
	 * @param categoryId
	 */
	private void startMoreCourse(long userid, int curPage, int pageCount,
			long categoryId) {
		String tailUrl = "pad.moreCourse.do";
		String action = "com.solrifen.zhitu.phone.More_Course_Action";

		LogUtil.d(TAG, "222请求更多课程 url: " + Constants.Http_ZhiTu_Prefix + tailUrl);
		LogUtil.d(TAG, "222请求更多课程 : userId=" + userid + "&curPage=" + curPage
				+ "&pageCount=" + pageCount + "&categoryId=" + categoryId);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("curPage", curPage + ""));
		nameValuePairs.add(new BasicNameValuePair("pageCount", pageCount + ""));
		// The same endpoint as the unfiltered overload, plus a categoryId field that the server
		// filters by.
		nameValuePairs.add(new BasicNameValuePair("categoryId", categoryId + ""));
		Bundle bundle = new Bundle();
		bundle.putInt("curPage", curPage);
		commExecute(tailUrl, nameValuePairs, action, bundle);
	}

	/**
	 * 搜索课程的请求 url: /pad.moreCourse.do
	 * 
	 * @param userid
	 * @param curPage
	 * @param pageCount
	 * @param keyWord
	 */
	private void startSearch(long userid, int curPage, int pageCount,
			String keyWord) {
		// Search shares the pad.moreCourse.do endpoint with the more-course requests. The keyword
		// goes in the keyWord field, and a separate action lets receivers keep search replies
		// apart from browse replies.
		String tailUrl = "pad.moreCourse.do";
		String action = "com.solrifen.zhitu.phone.Search_Action";

		LogUtil.w(TAG, "222请求搜索课程 userId: " + userid + ", curPage: " + curPage
				+ ", pageCount: " + pageCount + ", keyWord:" + keyWord);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("curPage", curPage + ""));
		nameValuePairs.add(new BasicNameValuePair("pageCount", pageCount + ""));
		nameValuePairs.add(new BasicNameValuePair("keyWord", keyWord));
		Bundle bundle = new Bundle();
		bundle.putInt("curPage", curPage);
		// Echoing both curPage and keyWord lets a receiver match each reply to the query and page
		// it was for.
		bundle.putString("keyWord", keyWord);

		commExecute(tailUrl, nameValuePairs, action, bundle);
	}

	/**
	 * /pad.selectedCourse.do?courseId=
	 * 
	 * @param courseId
	 */
	private void getResources(String courseId) {
		String tailUrl = "pad.selectedCourse.do";
		String action = "com.solrifen.zhitu.phone.Course_Resources_Action";

		LogUtil.i(TAG, "222资源列表 、进度信息请求 url: " + Constants.Http_ZhiTu_Prefix
				+ tailUrl);
		LogUtil.i(TAG, "222资源列表 、进度信息请求 : courseId=" + courseId);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("courseId", courseId));
		Bundle bundle = new Bundle();
		// courseId is echoed because the reply broadcast is otherwise identical for every course.
		bundle.putString("courseId", courseId);
		commExecute(tailUrl, nameValuePairs, action, bundle);
	}

	/**
	 * 查看课程评价 url: /pad.courseCommentList.do
	 * 
	 * @param userId
	 * @param courseId
	 * @param curPage
	 * @param pageCount
	 */
	private void getComments(long userId, String courseId, int curPage,
			int pageCount) {
		String tailUrl = "pad.courseCommentList.do";
		String action = "com.solrifen.zhitu.phone.Course_Comment_Action";

		LogUtil.i(TAG, "222查看课程评价 请求  url: " + Constants.Http_ZhiTu_Prefix
				+ tailUrl);
		LogUtil.i(TAG, "222查看课程评价 : userId=" + userId + "&courseId=" + courseId
				+ "&curPage=" + curPage + "&pageCount=" + pageCount);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("courseId", courseId));
		nameValuePairs.add(new BasicNameValuePair("curPage", curPage + ""));
		nameValuePairs.add(new BasicNameValuePair("pageCount", pageCount + ""));
		// Both courseId and curPage are echoed, so a receiver can file each comment page under the
		// right course.
		Bundle bundle = new Bundle();
		bundle.putString("courseId", courseId);
		bundle.putInt("curPage", curPage);
		commExecute(tailUrl, nameValuePairs, action, bundle);
	}

	/**
	 * Performs one blocking form POST on the IntentService worker thread and always ends in a
	 * broadcast for IOExceptions and completed requests. The bundle's extras are copied onto the
	 * reply Intent so request context travels with the response.
	 */
	private void commExecute(final String tailUrl,
			List<NameValuePair> nameValuePairs, final String action,
			final Bundle bundle) {
		ZhituApplication app = (ZhituApplication) getApplication();
		// The reply Intent is built before the request so it exists whether or not the call
		// succeeds.
		Intent intent = new Intent(action);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// A new client is created for each call and torn down in the finally block, so no
		// connections are shared between requests.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Constants.Http_ZhiTu_Prefix + tailUrl);
		httppost.setHeader("Cookie", CookUtil.getCook(app));
		try {
			// A failure to encode the form raises UnsupportedEncodingException, which is an
			// IOException and is handled by the catch below.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			// Cookies are stored from any response, including ones with a non-200 status.
			CookUtil.setCook(response, app);
			// A failed request still broadcasts its action, without "result".
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body is read only for status 200. For example, a 500 reply still produces a
				// broadcast, but with no "result" extra.
				String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				LogUtil.d(TAG, action + " 返回： " + result);
				intent.putExtra("result", result);
			}
		} catch (IOException e) {
			LogUtil.e(TAG, action + " 请求失败： " + e);
		} finally {
			// Releases the client's connections on every path, including after an exception.
			httpclient.getConnectionManager().shutdown();
		}
		// Reached after success, a non-200 status or a caught IOException, so receivers must check
		// for a missing "result".
		sendBroadcast(intent);
	}

	/**
	 * Adds nothing to the IntentService lifecycle; the service stops itself once every queued
	 * Intent has been handled.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
