/*
 * Shows the details of one course package: the launching Intent supplies ids, name, cover and
 * video URLs, the cover is drawn at once, and a signed POST asks the server for the full package.
 * onCreate runs initView, which finds the widgets and adds an inflated header to the expandable
 * list, then initData, which starts the request through doDetails. The reply goes to
 * courseInfoAction, which checks its code; on success flushInfoData fills the shared courseInfo,
 * groups the courses by type and posts message 0 to handler. The handler then fills the header,
 * picks the bought or not-bought price layout, and binds the adapter whose child clicks open one
 * course.
 */
package com.solrifen.textzhitu.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.solrifen.textzhitu.phone.ui.adapter.MyExpandableListViewAdapter;
import com.solrifen.textzhitu.phone.util.CookUtil;
import com.solrifen.textzhitu.phone.util.LogUtil;
import com.solrifen.textzhitu.phone.util.SecurityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课程-》详情页面
 */
public class CourseDetailsActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Log tag for the LogUtil calls in the request callbacks.
	 */
	private String TAG = "CourseDetailsActivity";
	
	private LayoutInflater flater;
	private ZhituApplication app;//全局应用对象：cookie、进度框及共享状态
	private LinearLayout headlayout;
	private ImageView imageView8,imageView9,imageView10;
	private TextView textViewCs,textViewRs,textViewYj,textViewXs,textViewXs_YJ,textViewJX,textViewJh,textViewTime;
	public TextView text,textViewyxq,textViewyxqend;
	public Button video_pause_btn;
	private RelativeLayout buttomlayout;
	public RelativeLayout jjlayout,wmblayout,ymblayout;
	private LinearLayout timelayout,yjlayout,xslayout;
	public ExpandableListView expandableListView;
	public TextView courseinfo_course_name,textUrl;
	public LinearLayout course_layout,introduction_layout,mbtimelayout;
	public ListView listView1;
	public MyExpandableListViewAdapter adatper;
	/**
	 * Course lists in the iteration order of courseInfo.courses, rebuilt by the handler so that
	 * the child click listener can index it by group and child position.
	 */
	public List<List<Course>> childlist;
	public ImageView courseinfo_coverimg;//课程封面图片
	/**
	 * Copied from the launching Intent's extras in initData; packageId and sessionId are also sent
	 * and signed in the detail request.
	 */
	public String packageId,sessionId,packageName,coverUrl,videoUrl;
	
	/**
	 * Built in initData from the Intent values, then overwritten field by field in flushInfoData;
	 * it is also what a jjlayout click passes on, so a click before the reply arrives passes only
	 * the Intent values.
	 */
	private CourseInfo courseInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coursebaginfo);
		app = (ZhituApplication) this.getApplication();
		app.addActivity(this);
		flater = LayoutInflater.from(this);
		// initView must run first, because initData writes the name and cover into widgets that
		// initView looks up.
		initView();
		initData();
	}
	/**
	 * 初始化控件 及 listview 的头部
	 */
	private void initView() {
		courseinfo_course_name = (TextView) findViewById(R.id.courseinfo_course_name);
		video_pause_btn =  (Button) findViewById(R.id.video_pause_btn);
		course_layout =  (LinearLayout) findViewById(R.id.course_layout);
		expandableListView =  (ExpandableListView) findViewById(R.id.expandableListView);
		textUrl = (TextView) findViewById(R.id.textView8);
		text = (TextView) findViewById(R.id.textView7);
		buttomlayout = (RelativeLayout) findViewById(R.id.buttomlayout);
		// Hidden until the handler knows whether the package is selected; it is shown again only
		// for a package that is not selected.
		buttomlayout.setVisibility(View.GONE);
		//初始化Listview 头
		headlayout = (LinearLayout) flater.inflate(R.layout.coursepack_head, null);
		mbtimelayout = (LinearLayout) headlayout.findViewById(R.id.mbtimelayout);
		ymblayout = (RelativeLayout) headlayout.findViewById(R.id.ybm);
		textViewyxq = (TextView) headlayout.findViewById(R.id.youxiaoqi);
		textViewyxqend = (TextView) headlayout.findViewById(R.id.textViewbm);
		wmblayout = (RelativeLayout) headlayout.findViewById(R.id.weixuan);
		courseinfo_coverimg = (ImageView) headlayout.findViewById(R.id.courseinfo_coverimg);
		textViewCs = (TextView) headlayout.findViewById(R.id.textView1);
		textViewRs = (TextView) headlayout.findViewById(R.id.textView2);
		textViewYj = (TextView) headlayout.findViewById(R.id.textView3);
		textViewXs = (TextView) headlayout.findViewById(R.id.textView4);
		textViewXs_YJ = (TextView) headlayout.findViewById(R.id.textView5);
		textViewTime = (TextView) headlayout.findViewById(R.id.textView6);
		textViewJX = (TextView) headlayout.findViewById(R.id.textView7);
		textViewJh = (TextView) headlayout.findViewById(R.id.textView8);
		imageView9 = (ImageView) headlayout.findViewById(R.id.imageView9);
		imageView9.setVisibility(View.VISIBLE);
		imageView8 = (ImageView) headlayout.findViewById(R.id.imageView8);
		imageView8.setVisibility(View.VISIBLE);
		imageView10 = (ImageView) headlayout.findViewById(R.id.imageView10);
		imageView10.setVisibility(View.GONE);
		jjlayout = (RelativeLayout) headlayout.findViewById(R.id.jjlayout);
		jjlayout.setOnClickListener(this);
		yjlayout = (LinearLayout) headlayout.findViewById(R.id.yjlayout);
		xslayout = (LinearLayout) headlayout.findViewById(R.id.xslayout);
		timelayout = (LinearLayout) headlayout.findViewById(R.id.timelayout);
		// The header is added here, before the handler calls setAdapter, so it sits above the
		// course groups.
		expandableListView.addHeaderView(headlayout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jjlayout:
			Intent intent=new Intent();
			intent.setClass(CourseDetailsActivity.this, CoursePackInfoActivity.class);
			Bundle bundle=new Bundle();
			// putSerializable needs CourseInfo to be Serializable; the receiver gets whatever
			// fields have been filled by click time.
			bundle.putSerializable("courseInfo", courseInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 准备页面数据数据
	 */
	private void initData() {
		// Extras not present in the Intent come back as null.
		packageId = getIntent().getStringExtra("packageId");
		sessionId = getIntent().getStringExtra("sessionId");
		packageName = getIntent().getStringExtra("packageName");
		coverUrl = getIntent().getStringExtra("coverUrl");
		videoUrl = getIntent().getStringExtra("videoUrl");
		courseInfo = new CourseInfo(packageId, packageName, sessionId, coverUrl, videoUrl);
		courseinfo_course_name.setText(packageName);
		//封面图片加载参数
		DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_suf)
		.showImageForEmptyUri(R.drawable.course_suf)
		.showImageOnFail(R.drawable.course_suf)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		// A value containing http is used as is; any other non-null value is treated as a path and
		// prefixed with Constants.Http_HaoDaXue. A null coverUrl makes no load call, so the view
		// keeps its layout image.
		if (coverUrl != null) {
			if (coverUrl.contains("http")) {
				ImageLoader.getInstance().displayImage(coverUrl, courseinfo_coverimg, coverOptions);
			} else {
				ImageLoader.getInstance().displayImage(Constants.Http_HaoDaXue + coverUrl, courseinfo_coverimg, coverOptions);
			}
		}
		// Called after the cover is queued, so the cover can appear before the detail reply.
		doDetails();
	}
	/**
	 * 请求网络 -- Details
	 */
	private void doDetails() {
		RequestParams params = new RequestParams();
		// Sends the cookie kept through CookUtil; onSuccess stores the reply's cookie back with
		// setCook.
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "package.detail");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("packageid", packageId);
		params.addBodyParameter("sessionid", sessionId);
		//签名规则：(cmd|client|packageid|sessionid|key)
		List<String> list = new ArrayList<String>();
		list.add("package.detail");
		list.add("chinamoocs");
		list.add(packageId);
		list.add(sessionId);
		// The values go to SecurityUtils.setHashMD5List in the order of the rule above; reordering
		// them changes the hash.
		list.add("YOUR_SIGN_KEY");
		String ss = "";
		try {
			ss = SecurityUtils.setHashMD5List(list);
		} catch (Exception e) {
		}
		// toLowerCase gives a lowercase sign whatever case the hash comes back in; if hashing
		// threw, ss is still empty and so is sign.
		params.addBodyParameter("sign", ss.toLowerCase());
		HttpUtils http = new HttpUtils();
		// onStart shows the shared progress dialog; onFailure dismisses it, and on success
		// courseInfoAction dismisses it at its end.
		http.send(HttpRequest.HttpMethod.POST ,Constants.Http_ZhiTu_Prefix, params, new RequestCallBack<String>() {
			@Override  
		    public void onStart() {  
				app.showProgressDialog(CourseDetailsActivity.this);
				LogUtil.i(TAG, "我的课程详情包 请求  url: " + Constants.Http_ZhiTu_Prefix);
		    }
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.d(TAG, "我的课程  返回： " + responseInfo.result);
				courseInfoAction(responseInfo.result);
				// Saves the reply's cookie for later requests built with CookUtil.getCook.
				CookUtil.setCook(responseInfo, app);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				app.dismissProgressDialog();
				Toast.makeText(CourseDetailsActivity.this, R.string.on_failure_warn, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 我的课程数据解析
	 * @param result 解析数据
	 */
	public void courseInfoAction(String result) {
		String returnCode = "";
		String returnMsg = "服务器或网络出现错误，请稍后再试~";
		JSONObject root = null;
		try {
			root = new JSONObject(result);
			returnCode = root.optString("code");
			// If the body is not JSON, returnCode stays empty and the else branch shows the
			// default text; a JSON body without message also keeps that default, since optString
			// falls back to it.
			returnMsg = root.optString("message", returnMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 000000 leads to parsing, 000003 sends the session-timeout broadcast, and any other code
		// shows returnMsg as a toast.
		if ("000000".equals(returnCode)) {
			flushInfoData(root);
		} else if ("000003".equals(returnCode)) {
			//发送会话过期的广播 通知activity 退出到登录页面
			Intent intent = new Intent("com.solrifen.zhitu.phone.Session_Time_Out_Action");
			sendBroadcast(intent);
		} else {
			Toast.makeText(CourseDetailsActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
		}
		// flushInfoData only queues message 0, so the views are filled after this method returns.
		app.dismissProgressDialog();
	}

	/**
	 * 课程详情包数据 解析
	 */
	private void flushInfoData(JSONObject root) {
		// root is null when the body was not valid JSON; then nothing is parsed and message 0 is
		// never sent. Any exception inside, such as a missing result, package, attributes,
		// teachers or courses entry, leaves courseInfo partly filled and also skips the message.
		if (root != null){
			try {
				JSONObject datas = root.optJSONObject("result");
				JSONObject data = datas.optJSONObject("package");
				courseInfo.courseName = data.optString("packageName");
				courseInfo.sessionId = data.optString("sessionId");
				courseInfo.sessionName = data.optString("sessionName");
				courseInfo.courseCount =data.optString("courseCount");
				courseInfo.learnCount = data.optString("learnCount");
				courseInfo.price = data.optString("price");
				courseInfo.studentPrice = data.optString("studentPrice");
				// optBoolean gives false when selected is absent, which the handler treats as not
				// bought.
				courseInfo.selected = data.optBoolean("selected");
				courseInfo.vaildStartDate = data.optString("vaildStartDate");
				courseInfo.vaildEndDate = data.optString("vaildEndDate");
				// The three LeftTime strings are later passed to getTime, which expects whole
				// seconds.
				courseInfo.vaildLeftTime = data.optString("vaildLeftTime");
				courseInfo.studyStartDate = data.optString("studyStartDate");
				courseInfo.studyEndDate = data.optString("studyEndDate");
				courseInfo.studyLeftTime = data.optString("studyLeftTime");
				
				//coupons
				try {
					//是否有优惠券
					JSONArray coupons = data.optJSONArray("coupons");
					// coupons only records whether the array has entries; the entries themselves
					// are not read.
					if (coupons != null && coupons.length() != 0) {
						for (int k = 0; k < coupons.length(); k++) {
							courseInfo.coupons = true;
						}
					} else {
						courseInfo.coupons = false;
					}
				} catch (Exception e) {
					courseInfo.coupons = false;
				}
				
				// 封面图片
				try {
					//解析 CoverUrls数组，取下标为0的一项
					JSONArray coverUrls = data.optJSONArray("coverUrl");
					// When the array is missing or empty, courseCoverUrl keeps whatever value it
					// already had; only an exception sets it to the empty string.
					if (coverUrls != null && coverUrls.length() != 0) {
						for (int k = 0; k < coverUrls.length(); k++) {
							courseInfo.courseCoverUrl = coverUrls.getString(0);
						}
					}
				} catch (Exception e) {
					courseInfo.courseCoverUrl = "";
				}
				// 课程视频Url
				try {
					// Same rule as the cover: first entry only, unchanged when the array is
					// missing or empty.
					JSONArray videoUrls = data.optJSONArray("videoUrl");
					if (videoUrls != null && videoUrls.length() != 0) {
						for (int k = 0; k < videoUrls.length(); k++) {
							courseInfo.courseVideoUrl = videoUrls.getString(0);
						}
					}
				} catch (Exception e) {
					courseInfo.courseVideoUrl = "";
				}
				// optInt gives 0 when status is missing or not a number.
				courseInfo.status = data.optInt("status");
				courseInfo.signupleftTime = data.optString("signupLeftTime");
				courseInfo.start = data.optString("signupStartDate");
				courseInfo.end = data.optString("signupEndDate");
				//循环遍历数组 - 获知属性、老师列表等
				List<Map<String, String>> list = new ArrayList<Map<String,String>>();
				// Each attribute becomes a map with the fixed keys key and value, in the order of
				// the JSON array.
				JSONArray attributes = data.getJSONArray("attributes");
				for (int i = 0; i < attributes.length(); i++) {
					Map<String,String> map = new HashMap<String, String>();
					map.put("key", attributes.getJSONObject(i).optString("key"));
					map.put("value", attributes.getJSONObject(i).optString("value"));
					list.add(map);
				}
				courseInfo.attributes = list;
				// getJSONArray throws when teachers is missing, which also skips the courses and
				// the handler message.
				JSONArray teachers = data.getJSONArray("teachers");
				List<Teacher> teachersList = new ArrayList<Teacher>();
				for (int i = 0; i < teachers.length(); i++) {
					Teacher teacher = new Teacher();
					teacher.teacherName = teachers.getJSONObject(i).optString("name");
					teacher.teacherHeadUrl = teachers.getJSONObject(i).optString("avatarUrl");
					teacher.teacherSchool = teachers.getJSONObject(i).optString("schoolName");
					teachersList.add(teacher);
				}
				courseInfo.teachers = teachersList;
				JSONArray courses = data.getJSONArray("courses");
				
				// LinkedHashMap keeps groups in the order each type first appears; for types A, B,
				// A this gives group A with two courses, then B with one. The handler relies on
				// that order to build childlist.
				Map<String, List<Course>> map = new LinkedHashMap<String, List<Course>>();
				for (int i = 0; i < courses.length(); i++) {
					Course course = new Course();
					course.setCourseId(courses.getJSONObject(i).optString("courseId"));
					course.setCourseName(courses.getJSONObject(i).optString("courseName"));
					course.setSessionId(courses.getJSONObject(i).optString("sessionId"));
					course.setCoverUrl(courses.getJSONObject(i).optString("coverUrl"));
					course.setType(courses.getJSONObject(i).optString("type"));
					//循环 分类，以type为主
					List<Course> list1 = map.get(courses.getJSONObject(i).optString("type"));
					if (list1 == null) {
						list1 = new ArrayList<Course>();
						list1.add(course);
						map.put(courses.getJSONObject(i).optString("type"), list1);
					}else {
						list1.add(course);
					}
				}
				courseInfo.courses = map;
				courseInfo.tjurl = data.optString("url");
				// Views are only touched in the handler, after every field above has been set.
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
					
			}
		}
	}
	/**
	 * 0  重新装载数据
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled; other messages do nothing.
			switch (msg.what) {
			case 0:
				textUrl.setText("访问网址："+courseInfo.tjurl);
				text.setText("暂不支持报名，请到电脑端报名参加。");
				app.url = courseInfo.tjurl;
				app.select = courseInfo.selected;
				//课程数及 人参加
				textViewCs.setText(courseInfo.courseCount+"门课");
				textViewRs.setText(courseInfo.learnCount+"人参加");
				// Selected packages show the study period and countdown; others show the price
				// block and the bottom bar.
				if (courseInfo.selected) {//已购买
					ymblayout.setVisibility(View.VISIBLE);
					wmblayout.setVisibility(View.GONE);
					textViewyxq.setText(courseInfo.studyStartDate+"~"+courseInfo.studyEndDate);
					// getTime is empty for missing, non-numeric, zero or negative seconds and for
					// more than 30 days; then the whole countdown row is hidden. For example
					// 3000000 seconds is 833 hours, 34 days, so no countdown.
					if (!getTime(courseInfo.studyLeftTime).equals("")) {//课程学习截止时间
						textViewyxqend.setText("距有效期截止时间:"+getTime(courseInfo.studyLeftTime));
					}else {//是否显示倒计时
						mbtimelayout.setVisibility(View.GONE);
					}
					buttomlayout.setVisibility(View.GONE);
				}else {
					ymblayout.setVisibility(View.GONE);
					wmblayout.setVisibility(View.VISIBLE);
					// studentPrice is empty when the field is missing, as optString defaults to
					// empty; then only the plain price shows, and the student row and its timer
					// are hidden.
					if (!courseInfo.studentPrice.equals("")) {//是否有学生价
						// With a student price, the plain-price row yjlayout is hidden and the
						// full price appears instead in textViewXs_YJ next to the student price.
						yjlayout.setVisibility(View.GONE);
						textViewXs.setText("￥"+courseInfo.studentPrice);
						textViewXs_YJ.setText("￥"+courseInfo.price);
						if (!getTime(courseInfo.vaildLeftTime).equals("")) {//距离学生价截止时间
							textViewTime.setText("(距折扣截止时间:"+getTime(courseInfo.vaildLeftTime)+")");
						}else {
							timelayout.setVisibility(View.GONE);
						}
					}else{
						xslayout.setVisibility(View.GONE);
						timelayout.setVisibility(View.GONE);
						textViewYj.setText("￥"+courseInfo.price);
					}
					buttomlayout.setVisibility(View.VISIBLE);
				}
				//是否有优惠券
				if (courseInfo.coupons) {
					textViewJX.setText("惊喜连连看:到电脑端领优惠券或进行在校生认证，享受更大优惠哦!");
				}else {
					textViewJX.setText("惊喜连连看:到电脑端进行在校生认证，享受更大优惠哦!");
				}
				// With no courses, no adapter or child click listener is set.
				if (courseInfo.courses == null || courseInfo.courses.size() == 0) {
				}else {
					adatper = new MyExpandableListViewAdapter(CourseDetailsActivity.this,courseInfo.courses);
					expandableListView.setAdapter(adatper);
					// Every group starts expanded.
					for (int i = 0; i < adatper.getGroupCount(); i++) {
				        expandableListView.expandGroup(i);
				    }
					// Rebuilt each time message 0 is handled, from the same map given to the
					// adapter.
					childlist = new ArrayList<List<Course>>();
					Iterator<Map.Entry<String, List<Course>>> it = courseInfo.courses.entrySet().iterator();
		            while (it.hasNext()) {
		                Map.Entry<String, List<Course>> entry = it.next();
		                childlist.add(entry.getValue());
		            }
					expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
							Intent intent = new Intent(CourseDetailsActivity.this, CourseInfoActivity.class);
							// The Course goes in as an extra, so it must be Serializable or
							// Parcelable; the positions index childlist, whose order follows the
							// map the adapter was built from.
							intent.putExtra("course", childlist.get(groupPosition).get(childPosition));
							startActivity(intent);
							// Returning true marks the click as handled.
							return true;
						}
					});
				}
				break;
			}
		};
	};
	
	/**
     * 把时间转换(秒--》天  时 分  秒
     * @param mill 剩余秒数
     * @return 格式化后的剩余时间，不大于0或超过30天时为空串
     */
    public String getTime(String mill){
    	// Expects a decimal string of whole seconds; an empty (missing field) or non-numeric value
    	// gives "", which hides the countdown. Example: "90061" gives mm 1501 and hh 25, so the
    	// result is "1天1小时"; "86400" gives "1天"; "45" gives "45秒".
    	long time;
    	try {
    		time = Long.parseLong(mill);
    	} catch (NumberFormatException e) {
    		return "";
    	}
		// Integer division truncates, so 3599 seconds gives 59分钟 and 7199 gives 1小时; day results
		// show whole hours only and drop minutes.
		long mm = time/60;
		long hh = mm/60;
		String str = "";
    	if(time <=0){
    		str = "";
    	}else if(time <60){
    		str= time+"秒";
    	}else if(mm <60){
			str = mm+"分钟";
		}else if(hh < 24){
			str = hh+"小时";
		}else if(hh>=24){
			// Only more than 30 whole days gives an empty result; exactly 2592000 seconds is 720
			// hours, 30 days, and still shows 30天.
			if ((hh/24)>30) {
				str = "";
			}else {
				if (hh%24 != 0) {
					str = hh/24+"天"+hh%24+"小时";
				}else {
					str = hh/24+"天";
				}
			}
		} 
		return str;
    }
}
