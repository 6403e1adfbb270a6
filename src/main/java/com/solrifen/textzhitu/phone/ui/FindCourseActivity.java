/*
 * Shows a paged list of training courses fetched from the server, five per page, and opens a
 * detail screen when one is tapped. onCreate registers the activity with the application object
 * and calls initData. When online, initData creates courseList and requests page 1, then initView
 * binds the adapter to that same list. doMyCourse posts signed parameters, and its callback hands
 * the JSON to myCourseAction, which checks the code and lets flushData append parsed courses.
 * mCurPage moves up on pull-up loading and back down when a page fails or is empty, and onDestroy
 * nulls app so late callbacks return early.
 */
package com.solrifen.textzhitu.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.textzhitu.phone.Constants;
import com.solrifen.textzhitu.phone.R;
import com.solrifen.textzhitu.phone.ZhituApplication;
import com.solrifen.textzhitu.phone.db.DbManager;
import com.solrifen.textzhitu.phone.entity.Course;
import com.solrifen.textzhitu.phone.logic.ParseHelper;
import com.solrifen.textzhitu.phone.ui.adapter.MoreCourseAdapter;
import com.solrifen.textzhitu.phone.util.CommonUtil;
import com.solrifen.textzhitu.phone.util.CookUtil;
import com.solrifen.textzhitu.phone.util.LogUtil;
import com.solrifen.textzhitu.phone.util.SecurityUtils;
import com.solrifen.textzhitu.phone.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindCourseActivity extends Activity implements View.OnClickListener{
	private String TAG = "FindCourseActivity";
	private TextView title_find;
	//更多课程
	private Button searchBtn;
	public DbManager dbManager;
	private SharedPreferences prefs;
	private ZhituApplication app;
	private Button loginBtn;
	//课程显示
	public List<Course> courseList;
	private ListView myListView;
	private MoreCourseAdapter adapter;
	/**
	 * Current 1-based page. A pull-up load raises it before requesting, and it is lowered again
	 * when that load fails, returns an error code or yields no rows, so it tracks the last page
	 * actually shown.
	 */
	public int mCurPage = 1;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Total course count from the last successful response; pull-up loading requests another page
	 * only while courseList holds fewer courses than this.
	 */
	private int maxCount_more;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findcourselayout);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		dbManager = new DbManager(getApplicationContext());
		app = (ZhituApplication) getApplication();
		app.addActivity(this);
		initData();
	}
	
	/**
	 * 初始化数据，网络连接好时走doMyCourse
	 */
	private void initData(){
		// When offline, courseList stays null and no request is made, so the pull-up handler takes
		// its "no more courses" branch. The response is handled asynchronously, after initView has
		// created the adapter.
		if (courseList==null&&CommonUtil.isNetworkAvilable(getApplicationContext())) {
			courseList = new ArrayList<Course>();
			doMyCourse(mCurPage, 5);
		}
		initView();
	}
	
	/**
	 * 控件初始化
	 */
	private void initView(){
		
		
		title_find = (TextView) findViewById(R.id.title_find);
		title_find.setText("培训体系");
		
		//更多课程
		searchBtn = (Button)findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
		loginBtn = (Button)findViewById(R.id.loginid);
		loginBtn.setOnClickListener(this);
		//课程显示
		myListView = (ListView) findViewById(R.id.my_course_listview);
		myListView.setFocusable(true);
		myListView.setOnItemClickListener(new MyCourseItemListener());
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.mycourse_pull_refresh_view);
		// Pulling the header down makes no request; after 500 ms it only reports that nothing is
		// newer and closes the header.
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				pullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(FindCourseActivity.this, "没有最新的课程", Toast.LENGTH_SHORT).show();
						pullToRefreshView.onHeaderRefreshComplete();
					}
				}, 500);
			}
		});
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				pullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Example: with 10 courses shown and a server count of 12, the page goes
						// from 2 to 3 and page 3 of size 5 is requested. With 12 shown, the page
						// returns to 2 and "no more" is shown.
						mCurPage++;
						if (CommonUtil.isNetworkAvilable(getApplicationContext())) {
							if (courseList!=null&&courseList.size()<maxCount_more) {
								doMyCourse(mCurPage, 5);
							}else {
								Toast.makeText(FindCourseActivity.this, "无更多课程~", Toast.LENGTH_SHORT).show();
								mCurPage--;
								
							}
						}else {
							mCurPage--;
							Toast.makeText(FindCourseActivity.this, "网络不通!", Toast.LENGTH_SHORT).show();
						}
						// The footer closes as soon as the request is sent, not when it returns;
						// the progress dialog opened in onStart covers the wait.
						pullToRefreshView.onFooterRefreshComplete();	
					}
				},200);
			}
		});
		adapter = new MoreCourseAdapter(getApplicationContext(), courseList,app);
		myListView.setAdapter(adapter);
	}
	
	/**
	 * “更多课程”
	 */
	public void search(View view){
		// Opens the same search screen as the search button handled in onClick.
		Intent intent = new Intent(FindCourseActivity.this,SearchStartActivity.class);
		startActivity(intent);
	}
	/**
	 * 请求课程列表数据
	 */
	private void doMyCourse(int curPage,int pageCount) {
		
		RequestParams params = new RequestParams();
		// Sends the stored session cookie; onSuccess stores the response cookie back through
		// CookUtil.setCook.
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd","package.list");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("index",curPage+"");
		params.addBodyParameter("size", pageCount + "");
		params.addBodyParameter("type", "");
		params.addBodyParameter("keyword", "");
		// 签名：参数值按顺序拼接密钥后取MD5
		List<String> list = new ArrayList<String>();
		// Holds the same values in the same order as the body parameters above, with the key last.
		// Any parameter that is added, changed or reordered needs the same change here, or the
		// hash covers values other than those sent.
		list.add("package.list");
		list.add("chinamoocs");
		list.add(curPage+"");
		list.add(pageCount+"");
		list.add("");
		list.add("");		
		list.add("YOUR_SIGN_KEY");
		String ss="";
		try{
			ss= SecurityUtils.setHashMD5List(list);
			}catch(Exception e){}
		// If hashing throws, ss stays empty and an empty sign is sent.
		params.addBodyParameter("sign",ss.toLowerCase());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						app.showProgressDialog(FindCourseActivity.this);
						LogUtil.i(TAG, "我的课程 请求  url: "+ Constants.Http_ZhiTu_Prefix);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// onDestroy sets app to null, so a response that arrives after the screen
						// has closed is dropped here instead of touching views.
						if (app == null) {// 页面已关闭
							return;
						}
						LogUtil.d(TAG, "我的课程  返回： " + responseInfo.result);
						myCourseAction(responseInfo.result);
						CookUtil.setCook(responseInfo, app);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (app == null) {// 页面已关闭
							return;
						}
						// Undoes the pull-up's page advance so the next pull asks for the same
						// page again; page 1 is never lowered.
						if (mCurPage > 1) {
							mCurPage--;
						}
						app.dismissProgressDialog();
						Toast.makeText(FindCourseActivity.this, R.string.on_failure_warn, Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * 解析数据、展示数据
	 */
	public void myCourseAction(String result) {
		// Fallbacks for a body that is not JSON: the code stays empty, so this message is shown.
		// optString keeps the fallback when "message" is absent.
		String returnCode = "";
		String returnMsg = "服务器或网络出现错误，请稍后再试~";
		JSONObject root = null;
		try {
			root = new JSONObject(result);
			returnCode = root.optString("code");
			returnMsg = root.optString("message", returnMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only "000000" counts as success. Any other code, including the empty default, shows the
		// message and rolls back the page.
		if ("000000".equals(returnCode)) {
			flushData(root); 
		} else {
			Toast.makeText(FindCourseActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
			if (mCurPage > 1) {
				mCurPage--;
			}
		}
		// The dialog closes on both the success and the error path.
		app.dismissProgressDialog();	
	}
	/**
	 * 刷新更多课程页面的课程数据
	 */
	private void flushData(JSONObject root){
		if (root!=null) {
			JSONArray array = root.optJSONObject("result").optJSONArray("packages");
			int len = array.length();
			 // Refreshed on every successful page, so the pull-up limit follows the server's
			 // latest total.
			 maxCount_more = root.optJSONObject("result").optInt("count");
			// No rows on page 1 swaps in the empty-state layout. Rows on any page are parsed and
			// appended. No rows on a later page shows "no more" and undoes the page advance.
			if (mCurPage==1&&len==0) {
				noCourseShow();
			}else if(len > 0) {
				List<Course> list = new ArrayList<Course>();
				ParseHelper.parseNewCourses(array,list);
				// courseList is the list the adapter was built with, so appending to it and
				// calling notifyDataSetChanged is enough to show the new rows.
				courseList.addAll(list);
				adapter.notifyDataSetChanged();
			}else {
				Toast.makeText(FindCourseActivity.this, "无更多课程~", Toast.LENGTH_SHORT).show();
				if (mCurPage>1) {
					mCurPage--;
				}
				
			}
		}
	}
	/**
	 * 无课程展示
	 */
	private void noCourseShow(){
		// Looks the view up again if the field has not been assigned yet.
		if (pullToRefreshView==null) {
			pullToRefreshView = (PullToRefreshView) findViewById(R.id.mycourse_pull_refresh_view);
		}
		pullToRefreshView.setVisibility(View.GONE);
		findViewById(R.id.no_course_layout).setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 更多课程--listVew item点击事件监听器
	 */
	class MyCourseItemListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtil.d(TAG, "更多课程点击事件");
			if (CommonUtil.isNetworkAvilable(getApplicationContext())) {
				Intent intent = new Intent(FindCourseActivity.this,CourseDetailsActivity.class);
				// position indexes courseList directly, so the adapter's row order must match the
				// list.
				intent.putExtra("packageId", courseList.get(position).id);
				intent.putExtra("sessionId", courseList.get(position).courseSessionId);
				intent.putExtra("packageName", courseList.get(position).courseName);
				intent.putExtra("coverUrl", courseList.get(position).courseCoverUrl);
				intent.putExtra("videoUrl", courseList.get(position).courseVideoUrl);
				FindCourseActivity.this.startActivity(intent);
				LogUtil.e("tang", "startActivity");
				overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
			}else {
				Toast.makeText(FindCourseActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
			}
		  }
	   }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After clearing the list, any open progress dialog is dismissed and app is nulled, which
		// marks the screen as closed for pending callbacks.
		if (courseList!=null) {  // 释放内存
			courseList.clear();
		}
		app.dismissProgressDialog();
		app = null;
		
	}

	@Override
	public void onClick(View v) {
		// The login button only closes this screen; the search button opens the search screen.
		switch (v.getId()) {
		case R.id.loginid:
			finish();
			break;
		case R.id.search:
			Intent intent1 = new Intent(FindCourseActivity.this,SearchStartActivity.class);
			startActivity(intent1);
			break;
		}
	}
	
		@Override
		protected void onResume() {
			super.onResume();
			// Pairs with StatService.onPause below so the Baidu statistics SDK records when this
			// screen is visible.
			StatService.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			StatService.onPause(this);
		}
}
