/*
 * Search screen: the button sends the trimmed keyword to ZhiTuService as a search for page 1 with
 * five items and shows the shared loading dialog. The service's Search_Action broadcast comes back
 * to searchReceiver, which dismisses the dialog, parses the "packages" array with ParseHelper and
 * replaces the rows MoreCourseAdapter shows. Tapping a row opens CourseDetailsActivity with that
 * package's id, session, name, cover and preview video. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.solrifen.textzhitu.phone.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solrifen.textzhitu.phone.R;
import com.solrifen.textzhitu.phone.ZhituApplication;
import com.solrifen.textzhitu.phone.entity.Course;
import com.solrifen.textzhitu.phone.logic.ParseHelper;
import com.solrifen.textzhitu.phone.service.ZhiTuService;
import com.solrifen.textzhitu.phone.ui.adapter.MoreCourseAdapter;
import com.solrifen.textzhitu.phone.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索课程：按关键字请求 ZhiTuService，列出找到的课程包
 */
public class SearchStartActivity extends Activity {
	/**
	 * Must equal the action ZhiTuService broadcasts for Search_Course_Service_Flag;
	 * ZhiTuServiceTest expects the prefix "com.solrifen.zhitu.phone." plus "Search_Action".
	 */
	private static final String Search_Action = "com.solrifen.zhitu.phone.Search_Action";

	private ZhituApplication app;
	private EditText keyWordEdit;
	/**
	 * The adapter holds this same list object, so the receiver edits it in place and then calls
	 * notifyDataSetChanged.
	 */
	public List<Course> courseList = new ArrayList<Course>();
	private MoreCourseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_start);
		app = (ZhituApplication) getApplication();
		app.addActivity(this);
		keyWordEdit = (EditText) findViewById(R.id.search_edit);
		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch(keyWordEdit.getText().toString().trim());
			}
		});
		ListView listView = (ListView) findViewById(R.id.search_listview);
		adapter = new MoreCourseAdapter(getApplicationContext(), courseList, app);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Course course = courseList.get(position);
				Intent intent = new Intent(SearchStartActivity.this, CourseDetailsActivity.class);
				intent.putExtra("packageId", course.id);
				intent.putExtra("sessionId", course.courseSessionId);
				intent.putExtra("packageName", course.courseName);
				intent.putExtra("coverUrl", course.courseCoverUrl);
				intent.putExtra("videoUrl", course.courseVideoUrl);
				startActivity(intent);
			}
		});
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent inside this app.
		registerReceiver(searchReceiver, new IntentFilter(Search_Action),
				Context.RECEIVER_NOT_EXPORTED);
	}

	private void doSearch(String keyWord) {
		// Trimming happens before this check, so a keyword of only spaces is refused here and no
		// request is sent.
		if (StringUtil.isEmpty(keyWord)) {
			Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
			return;
		}
		// searchReceiver dismisses this dialog on every broadcast, failed ones included.
		app.showProgressDialog(this);
		Intent intent = new Intent(this, ZhiTuService.class);
		intent.putExtra("ServiceFlag", "Search_Course_Service_Flag");
		intent.putExtra("keyWord", keyWord);
		intent.putExtra("curPage", 1);
		intent.putExtra("pageCount", 5);
		startService(intent);
	}

	private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			app.dismissProgressDialog();
			// The answer is parsed into a separate list first, so a bad answer leaves the rows
			// already shown untouched.
			List<Course> found = new ArrayList<Course>();
			try {
				// A broadcast without "result", which the service sends when its request fails,
				// makes this line throw. An answer with no "packages" array throws inside
				// parseNewCourses. Both end in the failure toast.
				JSONArray packages = new JSONObject(intent.getStringExtra("result"))
						.optJSONArray("packages");
				ParseHelper.parseNewCourses(packages, found);
			} catch (Exception e) {
				Toast.makeText(SearchStartActivity.this, R.string.on_failure_warn,
						Toast.LENGTH_SHORT).show();
				return;
			}
			courseList.clear();
			courseList.addAll(found);
			adapter.notifyDataSetChanged();
			// A valid but empty answer still clears the old rows before the not-found notice.
			if (found.isEmpty()) {
				Toast.makeText(SearchStartActivity.this, "没有找到相关课程", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(searchReceiver);
	}
}
