/*
 * Shows a course pack's details from the CourseInfo passed in the launching intent under
 * "courseInfo", which is read once in onCreate and never reloaded. onCreate runs initData, then
 * initView, which inflates a header and a footer into the main ListView and calls setViewData to
 * fill them. That one courseInfo supplies every text, every visibility choice and both adapters.
 * The header shows either a subscribed panel (validity range and countdown) or an unsubscribed
 * panel (prices and discount countdown); getTime turns the seconds strings into countdown text.
 * InfoAdapter fills the main list with attribute rows, and TeacherAdapter fills the teacher list
 * in the footer.
 */
package com.solrifen.textzhitu.phone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solrifen.textzhitu.phone.Constants;
import com.solrifen.textzhitu.phone.R;
import com.solrifen.textzhitu.phone.ZhituApplication;
import com.solrifen.textzhitu.phone.entity.course.CourseInfo;
import com.solrifen.textzhitu.phone.entity.course.Teacher;

import java.util.List;
import java.util.Map;

/**
 * 课程包信息页面
 */
public class CoursePackInfoActivity extends Activity implements View.OnClickListener {

	private ZhituApplication app;
	private String TAG = "CourseInfoActivity";

	// 课程包信息
	private CourseInfo courseInfo;
	private String courseId;
	private String coverUrl;
	public String videoUrl;

	private String sessionId;

	private String requireMsg = "暂无数据，请稍后再试。";

	private LayoutInflater flater;
	private LinearLayout headlayout;
	private LinearLayout footlayout;

	private LinearLayout xxLayout;
	private ImageView image;
	private TextView textViewCs;
	private TextView textViewRs;
	private TextView textViewYj;
	private TextView textViewXs;
	private TextView textViewXs_YJ;
	private TextView textViewJX;
	private TextView textViewJh;
	private TextView textViewTime;

	private TextView courseName;
	private TextView courseHs;
	private TextView courseKktime;
	private TextView courseVideoLanage;
	private TextView courselanage;
	private RelativeLayout coverLayout;
	private LinearLayout sourceLayout;
	private ListView listView;
	private ListView teacherlistView;
	private RelativeLayout buttomlayout;
	private Button btn;

	private Animation upanimation;
	private Animation downanimation;

	public RelativeLayout ymblayout;
	public RelativeLayout wmblayout;
	private ImageView imageView9;
	private ImageView imageView8;
	private ImageView imageView10;
	private LinearLayout yjlayout;
	private LinearLayout xslayout;
	private LinearLayout timelayout;
	private View view3;

	private SharedPreferences prefs;
	// 判断当前页面是否选定课程的标示
	public boolean selectCourse = false;
	public TextView textUrl;
	public TextView text;

	public LinearLayout mbtimelayout;
	public LinearLayout meiyonglayout;
	public RelativeLayout jjlayout;

	public TextView textViewyxq;
	public TextView textViewyxqend;

	public String type = "";

	private InfoAdapter infoAdapter;
	private TeacherAdapter teacherAdapter;
	public String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content view must be set before initView looks up views with findViewById, which
		// returns null until then.
		this.setContentView(R.layout.courseinfo);

		flater = LayoutInflater.from(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// initData has to run first: it sets app, used by addActivity below, and courseInfo, which
		// setViewData reads inside initView.
		initData();

		initView();

		app.addActivity(this);
	}

	/**
	 * 设置获取数据
	 */
	private void initData() {
		app = (ZhituApplication) getApplication();
		// With no "courseInfo" extra this is null, and setViewData fails on its first field
		// access.
		courseInfo = (CourseInfo) getIntent().getSerializableExtra("courseInfo");
	}

	/**
	 * 设置获取视图引用, 设置点击事件
	 */
	private void initView() {
		courseName = (TextView) findViewById(R.id.courseinfo_course_name);
		sourceLayout = (LinearLayout) findViewById(R.id.courseinfo_layout);
		listView = (ListView) findViewById(R.id.listView1);
		textUrl = (TextView) findViewById(R.id.textView8);
		text = (TextView) findViewById(R.id.textView7);

		// Inflated without a parent; it becomes the ListView header through addHeaderView below,
		// so the views looked up here live inside the list, not in the activity layout.
		headlayout = (LinearLayout) flater.inflate(R.layout.coursepack_head, null);
		image = (ImageView) headlayout.findViewById(R.id.courseinfo_coverimg);
		textViewCs = (TextView) headlayout.findViewById(R.id.textView1);
		textViewRs = (TextView) headlayout.findViewById(R.id.textView2);
		textViewYj = (TextView) headlayout.findViewById(R.id.textView3);
		textViewXs = (TextView) headlayout.findViewById(R.id.textView4);
		textViewXs_YJ = (TextView) headlayout.findViewById(R.id.textView5);
		textViewTime = (TextView) headlayout.findViewById(R.id.textView6);
		textViewJX = (TextView) headlayout.findViewById(R.id.textView7);
		textViewJh = (TextView) headlayout.findViewById(R.id.textView8);
		textViewJh.setText("返回学习路线");

		jjlayout = (RelativeLayout) headlayout.findViewById(R.id.jjlayout);
		jjlayout.setOnClickListener(this);
		jjlayout.setVisibility(View.GONE);

		meiyonglayout = (LinearLayout) headlayout.findViewById(R.id.meiyonglayout);
		meiyonglayout.setVisibility(View.GONE);
		mbtimelayout = (LinearLayout) headlayout.findViewById(R.id.mbtimelayout);

		ymblayout = (RelativeLayout) headlayout.findViewById(R.id.ybm);
		textViewyxq = (TextView) headlayout.findViewById(R.id.youxiaoqi);
		textViewyxqend = (TextView) headlayout.findViewById(R.id.textViewbm);

		wmblayout = (RelativeLayout) headlayout.findViewById(R.id.weixuan);

		imageView9 = (ImageView) headlayout.findViewById(R.id.imageView9);
		imageView9.setVisibility(View.GONE);
		imageView8 = (ImageView) headlayout.findViewById(R.id.imageView8);
		imageView8.setVisibility(View.GONE);
		imageView10 = (ImageView) headlayout.findViewById(R.id.imageView10);
		imageView10.setVisibility(View.VISIBLE);
		yjlayout = (LinearLayout) headlayout.findViewById(R.id.yjlayout);
		xslayout = (LinearLayout) headlayout.findViewById(R.id.xslayout);
		timelayout = (LinearLayout) headlayout.findViewById(R.id.timelayout);

		xxLayout = (LinearLayout) headlayout.findViewById(R.id.xxlayout);
		xxLayout.setVisibility(View.GONE);
		view3 = headlayout.findViewById(R.id.view3);
		view3.setVisibility(View.GONE);

		// The footer holds the teacher ListView, while buttomlayout is found in the activity
		// layout itself.
		footlayout = (LinearLayout) flater.inflate(R.layout.courseinfolist_image, null);
		teacherlistView = (ListView) footlayout.findViewById(R.id.listteacher);
		buttomlayout = (RelativeLayout) findViewById(R.id.buttomlayout);
		buttomlayout.setVisibility(View.GONE);

		// The header and footer are attached before setViewData calls setAdapter; on Android
		// releases before 4.4, adding a header after setAdapter throws.
		listView.addHeaderView(headlayout);
		listView.addFooterView(footlayout);
		setViewData();
	}

	/**
	 * 设置页面显示
	 */
	private void setViewData() {

		DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_suf).showImageForEmptyUri(R.drawable.course_suf)
				.showImageOnFail(R.drawable.course_suf).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

		// A null cover URL skips loading entirely, so the image keeps whatever the layout gives it
		// rather than the course_suf placeholder that coverOptions uses for loading, empty or
		// failed images.
		if (courseInfo.courseCoverUrl != null) {
			// Any URL containing "http" anywhere is treated as absolute; otherwise it is prefixed,
			// so "img/c.png" becomes Constants.Http_HaoDaXue + "img/c.png".
			if (courseInfo.courseCoverUrl.contains("http")) { // 完整地址
				ImageLoader.getInstance().displayImage(courseInfo.courseCoverUrl, image, coverOptions);
			} else { // 相对地址，补全服务器前缀
				ImageLoader.getInstance().displayImage(
						Constants.Http_HaoDaXue + courseInfo.courseCoverUrl, image, coverOptions);
			}
		}

		// 名称
		courseName.setText(courseInfo.sessionName);
		// 线路路线地址
		textUrl.setText("访问网址：" + courseInfo.tjurl);
		// 报名提示
		text.setText("暂不支持报名，请到电脑端报名参加。");
		// 共包含:30门课
		textViewCs.setText(courseInfo.courseCount + "门课");
		// 已有多少人参加此课程包的学习
		textViewRs.setText(courseInfo.learnCount + "人参加");
		// 判断是已报名(true)还是未报名(false)
		if (courseInfo.selected) {
			// 已报名
			ymblayout.setVisibility(View.VISIBLE);
			wmblayout.setVisibility(View.GONE);
			// Start and end are joined with a tilde, so start "a" and end "b" give "a~b".
			textViewyxq.setText(courseInfo.studyStartDate + "~" + courseInfo.studyEndDate);
			// getTime returns "" when the seconds are zero or less, or 31 whole days or more; the
			// countdown row is then hidden, as it is for missing or non-numeric text.
			if (!getTime(courseInfo.studyLeftTime).equals("")) {
				textViewyxqend.setText("距有效期截止时间:" + getTime(courseInfo.studyLeftTime));
			} else {
				mbtimelayout.setVisibility(View.GONE);
			}
			// Subscribed users get no bottom bar; only the unsubscribed branch shows it.
			buttomlayout.setVisibility(View.GONE);
		} else {
			// 未报名
			ymblayout.setVisibility(View.GONE);
			wmblayout.setVisibility(View.VISIBLE);

			// 判断是否有学生价价格
			if (!courseInfo.studentPrice.equals("")) {
				yjlayout.setVisibility(View.GONE);
				// 学生价
				textViewXs.setText("￥" + courseInfo.studentPrice);
				// 原价
				textViewXs_YJ.setText("￥" + courseInfo.price);
				// Same rule as the validity countdown: an empty result from getTime hides
				// timelayout.
				if (!getTime(courseInfo.vaildLeftTime).equals("")) {
					textViewTime.setText("(距折扣截止时间:" + getTime(courseInfo.vaildLeftTime)
							+ ")");
				} else {
					timelayout.setVisibility(View.GONE);
				}

			} else {
				xslayout.setVisibility(View.GONE);
				timelayout.setVisibility(View.GONE);
				// 原价
				textViewYj.setText("￥" + courseInfo.price);
			}

			buttomlayout.setVisibility(View.VISIBLE);

		}

		// coupons only changes the hint text; the hint mentions coupons only when coupons is true.
		if (courseInfo.coupons) {
			textViewJX.setText("惊喜连连看:到电脑端领优惠券或进行在校生认证，享受更大优惠哦!");
		} else {
			textViewJX
					.setText("惊喜连连看:到电脑端进行在校生认证，享受更大优惠哦!");
		}

		// Both lists must be non-null, because the adapters' getCount calls size() on them
		// directly.
		infoAdapter = new InfoAdapter(courseInfo.attributes, this);
		teacherAdapter = new TeacherAdapter(courseInfo.teachers, this);
		listView.setAdapter(infoAdapter);
		teacherlistView.setAdapter(teacherAdapter);

		ZhituApplication.setListViewHeight(teacherlistView);
	}

	/**
	 * 设置视图监听事件
	 */
	@Override
	public void onClick(View v) {

		// Only jjlayout is registered with this listener, in initView.
		switch (v.getId()) {
			case R.id.jjlayout:
				this.finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService page tracking works in pairs: this onResume and the onPause below bracket
		// each period the page is visible.
		StatService.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPause(this);

	}

	/***
	 * 知途学习子课程详细界面Adapter
	 */

	class InfoAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list by reference; each map needs "key" and "value" entries.
		 */
		public List<Map<String, String>> list;
		public LayoutInflater infoFlater;

		public InfoAdapter(List<Map<String, String>> infolist, Context context) {
			this.list = infolist;
			this.infoFlater = LayoutInflater.from(context);

		}

		public int getCount() {
			// Returns the list size; the zero check gives the same result as size() alone.
			return (list.size() != 0) ? list.size() : 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			InfoHolder holder;

			// Rows are recycled: a view is inflated only when none is offered, and its child views
			// are cached in an InfoHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new InfoHolder();
				convertView = infoFlater.inflate(R.layout.courseinfolist_item, null);

				holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.textType = (TextView) convertView.findViewById(R.id.textView1);
				holder.text = (TextView) convertView.findViewById(R.id.textView2);

				convertView.setTag(holder);
			} else {
				holder = (InfoHolder) convertView.getTag();
			}

			holder.text.setText(list.get(position).get("value"));
			// "key" must be present, because equals is called on it. A key other than "01", "02"
			// or "03" sets neither label nor icon, so the row keeps whatever the layout or the
			// recycled row last showed.
			if (list.get(position).get("key").equals("01")) {
				holder.textType.setText("获得技能");
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.hhjn));
			} else if (list.get(position).get("key").equals("02")) {
				holder.textType.setText("内容介绍");
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.jhnr));
			} else if (list.get(position).get("key").equals("03")) {
				holder.textType.setText("会员受益");
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.hysy));
			}

			return convertView;
		}

		class InfoHolder {
			ImageView image;
			TextView textType;
			TextView text;
		}

	}

	class TeacherAdapter extends BaseAdapter {

		/**
		 * The shared ImageLoader singleton; coverOptions uses the avatar drawable while loading,
		 * for empty URLs and on failure.
		 */
		private ImageLoader imageloader = ImageLoader.getInstance();
		private DisplayImageOptions coverOptions;

		public List<Teacher> list;
		public LayoutInflater infoFlater;

		public TeacherAdapter(List<Teacher> infolist, Context context) {
			this.list = infolist;
			this.infoFlater = LayoutInflater.from(context);

			coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar)
					.showImageForEmptyUri(R.drawable.avatar).showImageOnFail(R.drawable.avatar)
					.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		public int getCount() {
			return (list.size() != 0) ? list.size() : 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Same recycling pattern as InfoAdapter, with its own holder type.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			InfoHolder holder;

			if (convertView == null) {
				holder = new InfoHolder();
				convertView = infoFlater.inflate(R.layout.courseinfolist_imageitem, null);

				holder.image = (ImageView) convertView.findViewById(R.id.menu_head_img);
				holder.name = (TextView) convertView.findViewById(R.id.textView2);
				holder.school = (TextView) convertView.findViewById(R.id.textView3);

				convertView.setTag(holder);
			} else {
				holder = (InfoHolder) convertView.getTag();
			}

			holder.name.setText(list.get(position).teacherName);
			holder.school.setText(list.get(position).teacherSchool);

			// Same URL rule as the cover image, but teacherHeadUrl must be non-null here, since
			// unlike the cover URL it is not null-checked.
			if (list.get(position).teacherHeadUrl.contains("http")) {
				imageloader.displayImage(list.get(position).teacherHeadUrl, holder.image,
						coverOptions);
			} else {
				imageloader.displayImage(
						Constants.Http_HaoDaXue + list.get(position).teacherHeadUrl,
						holder.image, coverOptions);
			}

			return convertView;
		}

		class InfoHolder {
			ImageView image;
			TextView name;
			TextView school;
		}

	}

	/**
	 * 将剩余秒数转换为显示文本
	 * 
	 * @param needTime 剩余秒数
	 * @return 显示文本，不大于0或超过30天时为空串
	 */
	public String getTime(String needTime) {
		// Empty (a missing field) or non-numeric text gives "". Integer division truncates: 119 s
		// gives "1分钟". Example: 90061 s is 1501 minutes, then 25 hours, giving "1天1小时". 2592000 s
		// (720 h, 30 days) gives "30天".
		long second;
		// Long.parseLong also throws NumberFormatException on null, so a null field gives "" as
		// well.
		try {
			second = Long.parseLong(needTime);
		} catch (NumberFormatException e) {
			return "";
		}
		// minute and hour are both computed up front by truncating division; only the branch
		// matching the size of the value uses them.
		long minute = second / 60;
		long hour = minute / 60;
		String result = "";

		// Branches go from the smallest unit up: 45 s gives "45秒", 3600 s gives "1小时", and 86400 s
		// gives "1天" (hour 24, remainder 0).
		if (second <= 0)
			result = "";
		else if (second < 60) {
			result = second + "秒";
		} else if (minute < 60) {
			result = minute + "分钟";
		} else if (hour < 24) {
			result = hour + "小时";
		} else if (hour >= 24) {
			if (hour / 24 > 30) {
				result = "";
			} else if (hour % 24 != 0) {
				result = hour / 24 + "天" + hour % 24 + "小时";
			} else {
				result = hour / 24 + "天";
			}
		}
		return result;
	}

}
