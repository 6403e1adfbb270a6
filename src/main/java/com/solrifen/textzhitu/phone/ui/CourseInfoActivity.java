/*
 * Shows the details of one course passed in by the launching intent. onCreate reads the course and
 * posts a signed "course.detail" request. A reply with code "000003" broadcasts a session-timeout
 * action, other failure codes show the server message, and a reply with code "000000" is parsed
 * into a CourseInfo that setViewData puts on screen. The list view has a header with the cover,
 * name and languages, attribute rows from InfoAdapter, and a footer holding a teacher list from
 * TeacherAdapter. The header's play button opens VideoPlayActivity with the trailer URL, asking
 * first when WiFi is off and mobile playback is not enabled; doSelectCourse posts a signed
 * "course.join" request and relabels the submit button from the time fields.
 */
package com.solrifen.textzhitu.phone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solrifen.textzhitu.phone.Constants;
import com.solrifen.textzhitu.phone.R;
import com.solrifen.textzhitu.phone.ZhituApplication;
import com.solrifen.textzhitu.phone.entity.course.Course;
import com.solrifen.textzhitu.phone.entity.course.CourseInfo;
import com.solrifen.textzhitu.phone.entity.course.Teacher;
import com.solrifen.textzhitu.phone.util.CommonUtil;
import com.solrifen.textzhitu.phone.util.CookUtil;
import com.solrifen.textzhitu.phone.util.CustomDialog;
import com.solrifen.textzhitu.phone.util.LogUtil;
import com.solrifen.textzhitu.phone.util.SecurityUtils;
import com.solrifen.textzhitu.phone.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情   
 */
public class CourseInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Tag passed to every LogUtil call in this activity.
	 */
	private String TAG = "CourseInfoActivity";

	private ZhituApplication app;
	private SharedPreferences prefs;
	private LayoutInflater flater;

	private Course course;
	private String courseId;
	private String sessionId;
	public String name;
	private String coverUrl;
	/**
	 * Seeded in initData from the intent's course, then overwritten field by field by
	 * flushInfoData; setViewData, onClick and doSelectCourse all read it.
	 */
	private CourseInfo courseInfo;

	private ListView listView;
	private ListView teacherlistView;
	private Button btn;

	public TextView courseinfo_course_name;
	public TextView textViewUrl;
	private ImageView image;
	private TextView courseName;
	private TextView courseKktime;
	private TextView courselanage;
	private TextView courseVideoLanage;
	
	private RelativeLayout buttomlayout;
	public Button video_pause_btn;
	
	public TextView text;
	private LinearLayout headlayout;
	private LinearLayout footlayout;

	private ScrollView scrollView;
	private LinearLayout sourceLayout;
	private InfoAdapter infoAdapter;
	private TeacherAdapter teacherAdapter;
	
	private Button submit;

	private String requireMsg = "暂无数据，请稍后再试。";

	/**
	 * Set to true only by doSelectCourse, when the left time lets the user enter study.
	 */
	public boolean selectCourse = false;

	public String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData runs before initView, but the detail request it starts is asynchronous, so its
		// callback finds the header, footer and list views already bound by initView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.courseinfo);
		flater = LayoutInflater.from(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		initData();
		initView();
		// Registers this activity with the application object once both setup steps are done.
		app.addActivity(this);
	}

	private void initData() {
		// app must be set first because doCourseInfo reads the cookie from it and shows the
		// progress dialog through it.
		app = (ZhituApplication) getApplication();
		course = (Course) getIntent().getSerializableExtra("course");
		courseId = course.courseId;
		sessionId = course.sessionId;
		name = course.courseName;
		coverUrl = course.coverUrl;
		
		
		// Seeding courseInfo with the intent values means it exists even when no response ever
		// fills it; the last constructor argument is passed as an empty string.
		courseInfo = new CourseInfo(courseId, name, sessionId, coverUrl, "");
		// 判断网络状态
		if (CommonUtil.isNetworkAvilable(getApplicationContext())) {
			doCourseInfo(courseId);
		} else {
			Toast.makeText(this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * 已选课程课程详情
	 */
	private void doCourseInfo(String id) {
		// The signature list mirrors the body values in the same order (cmd, client, course,
		// session) and ends with one trailing constant; the MD5 of that list, lowercased, is sent
		// as "sign".
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "course.detail");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("course", id);
		params.addBodyParameter("session", sessionId);
		List<String> list = new ArrayList<String>();
		list.add("course.detail");
		list.add("chinamoocs");
		list.add(id);
		list.add(sessionId);
		list.add("SIGN_SECRET_PLACEHOLDER");
		String ss="";
		// If hashing throws, the exception is dropped and ss stays empty, so an empty sign is
		// sent.
		try {
			ss = SecurityUtils.setHashMD5List(list);
		} catch (Exception e) {
		}
		params.addBodyParameter("sign", ss.toLowerCase());
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The dialog opened here is closed by courseInfoAction after a reply, or
						// by onFailure.
						app.showProgressDialog(CourseInfoActivity.this);
						LogUtil.i(TAG, "已选课程课程详情  请求  "+"url: "+Constants.Http_ZhiTu_Prefix+"pad.selectedCourseDetail.do"+"");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d(TAG, "已选课程课程详情   返回： " + responseInfo.result);
						// The response cookie is stored in the application before parsing, so
						// later requests carry the updated session.
						CookUtil.setCook(responseInfo, app);
						courseInfoAction(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						app.dismissProgressDialog();
						Toast.makeText(CourseInfoActivity.this,
								R.string.on_failure_warn, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	public void courseInfoAction(String data) {
		// returnCode starts empty and returnMsg starts with a default, so unparsable data falls
		// through to the final branch and toasts that default; optString keeps the default when
		// "message" is absent.
		String returnCode = "";
		String returnMsg = "服务器或网络出现错误，请稍后再试~";
		JSONObject root = null;
		try {
			root = new JSONObject(data);
			returnCode = root.optString("code");
			returnMsg = root.optString("message", returnMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if ("000000".equals(returnCode)) {// 请求成功
			flushInfoData(root);
			setViewData();
		} else if ("000003".equals(returnCode)) {// Cookie超时处理
			// An expired cookie is not handled on this page; the timeout action is broadcast for a
			// receiver registered elsewhere.
			Intent intent = new Intent("com.solrifen.zhitu.phone.Session_Time_Out_Action");
			sendBroadcast(intent);
		} else {
			Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();
		}
		// Reached after every branch, so the dialog from onStart always closes once a reply
		// arrives.
		app.dismissProgressDialog();
	}


	/**
	 * 解析返回的课程详情数据
	 * 
	 * @param root
	 */
	private void flushInfoData(JSONObject root) {
		if (root != null) {
			try {
				// A missing "result" or "course" object makes this chain throw; the outer catch
				// swallows it and courseInfo keeps its seeded values.
				JSONObject data = root.optJSONObject("result").optJSONObject("course");
				courseInfo.courseName = data.optString("courseName");
				courseInfo.sessionId = data.optString("sessionId");
				courseInfo.sessionName = data.optString("sessionName");
				try {
					// Only the first array element is ever taken as the cover URL; an absent or
					// empty array leaves the seeded value, and a read error resets it to "".
					JSONArray courseCoverUrl = data.optJSONArray("coverUrl");
					if (courseCoverUrl != null &&courseCoverUrl.length() != 0) {
						for (int j = 0; j < courseCoverUrl.length(); j++) {
							courseInfo.courseCoverUrl = courseCoverUrl
									.getString(0);
						}
					}
				} catch (Exception e) {
					courseInfo.courseCoverUrl="";
				}
				try {
					// Same rule as the cover: the first element becomes the trailer URL that
					// onClick hands to the player.
					JSONArray courseVideoUrl = data.optJSONArray("videoUrl");
					if (courseVideoUrl != null && courseVideoUrl.length() != 0) {
						for (int j = 0; j < courseVideoUrl.length(); j++) {
							courseInfo.courseVideoUrl = courseVideoUrl
									.getString(0);
						}
					}
				} catch (Exception e) {
					courseInfo.courseVideoUrl="";
				}
				// optInt gives 0 and optString gives "" for missing keys, so absent scalar fields
				// become zero or empty instead of failing.
				courseInfo.status = data.optInt("status");
				courseInfo.startDate = data.optString("startDate");
				courseInfo.endDate = data.optString("endDate");
				courseInfo.signupleftTime = data.optString("signupLeftTime");
				courseInfo.leftTime = data.optString("leftTime");
				courseInfo.start = data.optString("signupStartDate");
				courseInfo.end = data.optString("signupEndDate");
				courseInfo.elapsedWeek = data.optString("elapsedWeek");
				courseInfo.totalWeek = data.optString("totalWeek");
				courseInfo.hourPerWeek = data.optString("hourPerWeek");
				courseInfo.courseLanguage = data.optString("courseLanguage");
				courseInfo.captionLanguage = data.optString("captionLanguage");

				// Each attribute becomes a map with keys "key" and "value", which InfoAdapter
				// turns into a titled row. getJSONArray throws when "attributes" or "teachers" is
				// missing, which ends the parse before the lists are assigned.
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				JSONArray attr = data.getJSONArray("attributes");
				for (int i = 0; i < attr.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("key", attr.getJSONObject(i).optString("key"));
					map.put("value", attr.getJSONObject(i).optString("value"));
					list.add(map);
				}
				courseInfo.attributes = list;

				JSONArray teach = data.getJSONArray("teachers");

				List<Teacher> teachers = new ArrayList<Teacher>();
				// Each teacher reads name, avatarUrl and schoolName; a missing key gives "" for
				// that field.
				for (int i = 0; i < teach.length(); i++) {
					Teacher teacher = new Teacher();
					teacher.teacherName = teach.getJSONObject(i)
							.optString("name");
					teacher.teacherHeadUrl = teach.getJSONObject(i).optString(
							"avatarUrl");
					teacher.teacherSchool = teach.getJSONObject(i).optString(
							"schoolName");
					teachers.add(teacher);
				}
				courseInfo.teachers = teachers;
			} catch (Exception e) {
			}
		}
	}

	private void initView() {
		courseinfo_course_name = (TextView) findViewById(R.id.courseinfo_course_name);
		listView = (ListView) findViewById(R.id.listView1);
		
		
		
		
		textViewUrl = (TextView) findViewById(R.id.textView8);
		text = (TextView) findViewById(R.id.textView7);

		// The header view is inflated without a parent because ListView attaches it through
		// addHeaderView.
		headlayout = (LinearLayout) flater.inflate(R.layout.courseinfo_head,
				null);
		
		video_pause_btn = (Button) headlayout.findViewById(R.id.video_pause_btn);
		video_pause_btn.setOnClickListener(this);
		
		image = (ImageView) headlayout.findViewById(R.id.courseinfo_coverimg);
		courseName = (TextView) headlayout.findViewById(R.id.textView1);
		courseKktime = (TextView) headlayout.findViewById(R.id.textView3);
		courselanage = (TextView) headlayout.findViewById(R.id.textView4);
		courseVideoLanage = (TextView) headlayout.findViewById(R.id.textView5);
		// The footer wraps a second ListView for the teachers, so the teacher rows scroll along
		// with the main list.
		footlayout = (LinearLayout) flater.inflate(
				R.layout.courseinfolist_image, null);
		teacherlistView = (ListView) footlayout.findViewById(R.id.listteacher);
		buttomlayout = (RelativeLayout) this
				.findViewById(R.id.buttomlayout);
		// Hidden until a successful reply, when setViewData shows it only if app.select is false.
		buttomlayout.setVisibility(View.GONE);
		
		// The header and footer are attached here, before setViewData calls setAdapter, which
		// ListView on older Android versions requires.
		listView.addHeaderView(headlayout);
		listView.addFooterView(footlayout);

	}
	
	
	/**
	 * 将课程详情显示到界面
	 */
	private void setViewData(){
		
		// The course_suf drawable serves as the placeholder while loading, for an empty URI and on
		// failure; loaded covers are cached in memory and on disk.
		DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_suf) // 加载中
		.showImageForEmptyUri(R.drawable.course_suf) // uri为空
		.showImageOnFail(R.drawable.course_suf) // 加载错误
		.cacheInMemory(true) // 加载后，缓存至内存
		.cacheOnDisc(true) // 加载后，缓存至磁盘
		.considerExifParams(true) // EXIF信息
		.displayer(new SimpleBitmapDisplayer()).build(); // 设置图片以如何的编码方式显示

// A URL containing "http" is used as is; anything else is treated as a path, so "/img/a.jpg" loads
// from Constants.Http_HaoDaXue plus "/img/a.jpg". A null URL skips loading and the view keeps its
// layout image.
if (courseInfo.courseCoverUrl != null) {
	if (courseInfo.courseCoverUrl.contains("http")) {
		ImageLoader.getInstance().displayImage(courseInfo.courseCoverUrl, image,
				coverOptions);
	} else {
		ImageLoader.getInstance().displayImage(Constants.Http_HaoDaXue
				+ courseInfo.courseCoverUrl, image, coverOptions);
	}

}
		if (app.select) {
			buttomlayout.setVisibility(View.GONE);
		} else {
			buttomlayout.setVisibility(View.VISIBLE);
		}
		// The address shown comes from the application object, not from the course reply.
		textViewUrl.setText("访问网址：" + app.url);
		text.setText("暂不支持报名，请到电脑端报名参加。");
		
		// Both title views show the session name rather than the course name.
		courseName.setText(courseInfo.sessionName);
		courseinfo_course_name.setText(courseInfo.sessionName);
		
		courselanage.setText(courseInfo.courseLanguage);
		courseVideoLanage.setText(courseInfo.captionLanguage);

		// Adapters are rebuilt from courseInfo's lists on each successful reply, replacing any
		// earlier ones.
		infoAdapter = new InfoAdapter(courseInfo.attributes, this);
		teacherAdapter = new TeacherAdapter(courseInfo.teachers, this);
		listView.setAdapter(infoAdapter);
		teacherlistView.setAdapter(teacherAdapter);
		ZhituApplication.setListViewHeight(teacherlistView);
	
	}

	/**
	 * 报名选课
	 */
	private void doSelectCourse(String sessionId, String type) {
		// Signed like doCourseInfo: cmd, client, session and type plus the trailing constant, with
		// session and type taken from the arguments rather than the fields.
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "course.join");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("session", sessionId);
		params.addBodyParameter("type", type);
		List<String> list = new ArrayList<String>();
		list.add("course.join");
		list.add("chinamoocs");
		list.add(sessionId);
		list.add(type);
		list.add("SIGN_SECRET_PLACEHOLDER");
		String ss="";
		try {
			ss = SecurityUtils.setHashMD5List(list);
		} catch (Exception e) {}
		params.addBodyParameter("sign", ss.toLowerCase());
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						app.showProgressDialog(CourseInfoActivity.this,"正在登录...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CookUtil.setCook(responseInfo, app);
						LogUtil.d(TAG, "我的课程  返回： " + responseInfo.result);
						CookUtil.setCook(responseInfo, app);
						String returnMsg = "服务器或网络出现错误，请稍后再试~";
						try {
							JSONObject root = new JSONObject(responseInfo.result);
							String returnCode = root.optString("code");
							returnMsg = root.optString("message", returnMsg);
							// Success and code "620006" relabel the submit button in the same way;
							// they differ only in which toast is shown.
							if ("000000".equals(returnCode)) {// 请求成功
								// 根据选课状态确定按钮是否可用
								Toast.makeText(CourseInfoActivity.this, "选课成功,可以进入学习",
										Toast.LENGTH_SHORT).show();
								// An empty leftTime, or a signupleftTime holding the text "null",
								// shows "敬请期待". Otherwise a leftTime of "-5" contains a minus and
								// shows that sign-up has ended, "0" sets selectCourse and shows
								// "进入学习", and "3" shows a countdown that app.getTime builds from
								// signupleftTime. Every case except entering study also makes the
								// button unclickable.
								if (courseInfo.leftTime.equals("") || courseInfo.signupleftTime.equals("null")) {
									submit.setClickable(false);
									submit.setText("敬请期待");
								} else {
									if (courseInfo.leftTime.contains("-")) {
										submit.setClickable(false);
										submit.setText("报名已结束");
									} else if (courseInfo.leftTime
											.contains("0")) {
										selectCourse = true;
										submit.setText("进入学习");
									} else {
										submit.setText("距离报名时间还有:"
												+ app.getTime(courseInfo.signupleftTime));
										submit.setClickable(false);
									}
								}
							} else if ("000003".equals(returnCode)) {// Cookie超时处理
								Intent intent = new Intent("com.solrifen.zhitu.phone.Session_Time_Out_Action");
								sendBroadcast(intent);
							} else if ("620006".equals(returnCode)) {
								Toast.makeText(CourseInfoActivity.this, returnMsg,
										Toast.LENGTH_SHORT).show();
								// Same labelling as the success branch, applied after the server
								// message is toasted.
								if (courseInfo.leftTime.equals("") || courseInfo.signupleftTime.equals("null")) {
									submit.setClickable(false);
									submit.setText("敬请期待");
								} else {
									if (courseInfo.leftTime.contains("-")) {
										submit.setClickable(false);
										submit.setText("报名已结束");
									} else if (courseInfo.leftTime
											.contains("0")) {
										selectCourse = true;
										submit.setText("进入学习");
									} else {
										submit.setText("距离报名时间还有:"
												+ app.getTime(courseInfo.signupleftTime));
										submit.setClickable(false);
									}
								}
							} else {
								Toast.makeText(CourseInfoActivity.this, returnMsg,
										Toast.LENGTH_SHORT).show();
							}
							// Dismissed only after the code has been handled inside the try.
							app.dismissProgressDialog();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						app.dismissProgressDialog();
						Toast.makeText(CourseInfoActivity.this,
								R.string.on_failure_warn, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu statistics receive paired resume and pause calls so page time is measured per
		// visit.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_pause_btn:
			//进入视频播放
			if (CommonUtil.isNetworkAvilable(getApplicationContext())) {
				
				// When mobile playback is off in settings (app.settingwifi false) and WiFi is not
				// active, a dialog asks before playing; otherwise the trailer plays directly. In
				// every path an empty video URL shows a toast instead of launching the player.
				if(!app.settingwifi){
					if(!app.isWiFiActive(this)){
					CustomDialog.Builder builder = new CustomDialog.Builder(
							this,app);
					builder.setMessage("当前不是WiFi网络，如需移动播放请到设置界面打开开关");

					builder.setTitle("提示");

					builder.setPositiveButton("继续",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if(StringUtil.isEmpty(courseInfo.courseVideoUrl)){
										Toast.makeText(CourseInfoActivity.this, "片花无法播放，请联系管理员~", Toast.LENGTH_SHORT).show();
									}else{
									  
									    // VideoPlayActivity receives the trailer URL under the
									    // extra key "uid".
									    Intent intent2 = new Intent(CourseInfoActivity.this,VideoPlayActivity.class);
									    intent2.putExtra("uid", courseInfo.courseVideoUrl);
									    startActivity(intent2);
	
									}

								}
							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});

					builder.create().show();
				}else{
					if(StringUtil.isEmpty(courseInfo.courseVideoUrl)){
						Toast.makeText(CourseInfoActivity.this, "片花无法播放，请联系管理员~", Toast.LENGTH_SHORT).show();
					}else{
						
						Intent intent2 = new Intent(this,VideoPlayActivity.class);
						intent2.putExtra("uid", courseInfo.courseVideoUrl);
						startActivity(intent2);
					}
			  }
		    }else{
		    	if(StringUtil.isEmpty(courseInfo.courseVideoUrl)){
		    		Toast.makeText(CourseInfoActivity.this, "片花无法播放，请联系管理员~", Toast.LENGTH_SHORT).show();
		    	}else{
		    		Intent intent2 = new Intent(CourseInfoActivity.this,VideoPlayActivity.class);
		    		intent2.putExtra("uid", courseInfo.courseVideoUrl);
		    		startActivity(intent2);
		    		
		    	}
		    }
			} else {
				Toast.makeText(this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Shows one row per attribute map built by flushInfoData: the value text, plus a title and
	 * icon chosen from the key.
	 */
	class InfoAdapter extends BaseAdapter {
		public List<Map<String, String>> list;

		public LayoutInflater infoFlater;

		public InfoAdapter(List<Map<String, String>> list, Context context) {
			this.list = list;
			infoFlater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Both branches give list.size(), so an empty list yields zero rows.
			return list.size() != 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class InfoHolder {
			ImageView image;
			TextView textType;
			TextView text;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InfoHolder holder;
			// A recycled row carries its InfoHolder in the view tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new InfoHolder();
				convertView = infoFlater.inflate(
						R.layout.courseinfolist_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.textType = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.text = (TextView) convertView
						.findViewById(R.id.textView2);
				convertView.setTag(holder);
			} else {
				holder = (InfoHolder) convertView.getTag();
			}
			holder.text.setText(list.get(position).get("value"));
			// Keys "01" to "05" map to fixed titles and icons; any other key, for example "06",
			// falls through to the textbook section.
			if (list.get(position).get("key").equals("01")) {
				holder.textType.setText("课程介绍");
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.js));
			} else if (list.get(position).get("key").equals("02")) {
				holder.textType.setText("课程大纲");
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.dg));
			} else if (list.get(position).get("key").equals("03")) {
				holder.textType.setText("考核标准");
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.mb));
			} else if (list.get(position).get("key").equals("04")) {
				holder.textType.setText("学习目标");
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.xxlx));
			} else if (list.get(position).get("key").equals("05")) {
				holder.textType.setText("学习要求");
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.kh));
			} else {
				holder.textType.setText("教材教参");
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.cj));
			}
			return convertView;
		}
	}

	/**
	 * Fills the footer's teacher list with one row per Teacher, showing name, school and avatar.
	 */
	class TeacherAdapter extends BaseAdapter {
		public List<Teacher> list;

		public LayoutInflater infoFlater;

		private DisplayImageOptions coverOptions;
		private ImageLoader imageloader = ImageLoader.getInstance();

		public TeacherAdapter(List<Teacher> list, Context context) {
			this.list = list;
			this.infoFlater = LayoutInflater.from(context);
			
			// Built once per adapter: the avatar drawable shows while loading, for an empty URI
			// and on failure, and loaded images are cached in memory and on disk.
			coverOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.avatar) // 加载中
					.showImageForEmptyUri(R.drawable.avatar) // uri为空
					.showImageOnFail(R.drawable.avatar) // 加载错误
					.cacheInMemory(true) // 加载后，缓存至内存
					.cacheOnDisc(true) // 加载后，缓存至磁盘
					.considerExifParams(true) // EXIF信息
					.displayer(new SimpleBitmapDisplayer()).build(); // 设置图片以如何的编码方式显示

		}

		@Override
		public int getCount() {
			return list.size() != 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class InfoHolder {
			ImageView image;
			TextView name;
			TextView school;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InfoHolder holder;
			if (convertView == null) {
				holder = new InfoHolder();
				convertView = infoFlater.inflate(
						R.layout.courseinfolist_imageitem, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.menu_head_img);
				holder.name = (TextView) convertView
						.findViewById(R.id.textView2);
				holder.school = (TextView) convertView
						.findViewById(R.id.textView3);

				convertView.setTag(holder);
			} else {
				holder = (InfoHolder) convertView.getTag();
			}

			holder.name.setText(list.get(position).teacherName);
			holder.school.setText(list.get(position).teacherSchool);

			
			// Same rule as the cover: an avatar URL containing "http" loads directly, otherwise it
			// is appended to Constants.Http_HaoDaXue.
			if (list.get(position).teacherHeadUrl.contains("http")) {
				imageloader.displayImage(list.get(position).teacherHeadUrl,
						holder.image, coverOptions);
			} else {
				imageloader.displayImage(
						Constants.Http_HaoDaXue
								+ list.get(position).teacherHeadUrl,
						holder.image, coverOptions);
			}
			return convertView;
		}
	}
	
	
}
