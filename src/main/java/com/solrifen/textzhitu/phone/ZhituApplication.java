/*
 * Application-wide state shared by the screens: it initialises the image loader once at start,
 * holds the category list, the registered activities and a single loading dialog, and offers
 * network checks, a seconds-to-text formatter and a helper that sizes a ListView to its whole
 * content. Screens call showProgressDialog before a request and dismissProgressDialog when the
 * answer arrives. Only the most recent dialog is kept in the loading field.
 */
package com.solrifen.textzhitu.phone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solrifen.textzhitu.phone.entity.Category;
import com.solrifen.textzhitu.phone.util.CommonUtil;
import com.solrifen.textzhitu.phone.util.DialogLoading;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局应用对象：课程分类、进度框及各页面共享的状态
 */
public class ZhituApplication extends Application {
	/**
	 * Shared category list; ZhiTuServiceTest expects the category service request to fill it with
	 * the server's categories.
	 */
	public List<Category> categoryList = new ArrayList<Category>();
	public String url;
	public boolean select;
	/** 是否允许移动网络播放，设置打开前为 false */
	public boolean settingwifi = false;

	/**
	 * Activities handed to addActivity, kept in call order.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	private DialogLoading loading;

	@Override
	public void onCreate() {
		super.onCreate();
		// The loader needs a configuration before any displayImage call, such as the adapters'
		// cover loading, so it is set up when the application starts.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public boolean isNetworkAvalible(Context context) {
		return CommonUtil.isNetworkAvilable(context);
	}

	/**
	 * Unlike isNetworkAvalible, this also needs the active connection to be Wi-Fi; no active
	 * network gives false.
	 */
	public boolean isWiFiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public void showProgressDialog(Context mContext) {
		showProgressDialog(mContext, getString(R.string.loading_data_please_wait));
	}

	public void showProgressDialog(Context mContext, String message) {
		// The previous dialog is dismissed first, so a second call replaces the one on screen
		// instead of stacking a new dialog over it.
		if (loading != null) {
			loading.dismiss();
		}
		loading = new DialogLoading(mContext, R.style.add_dialog);
		loading.setMessage(message);
		loading.show();
	}

	public void dismissProgressDialog() {
		if (loading != null) {
			loading.dismiss();
		}
	}

	/**
	 * 把时间转换(秒--》天 时 分 秒)，不大于0、超过30天或不是数字时为空串
	 */
	public String getTime(String mill) {
		long ss;
		try {
			ss = Long.parseLong(mill);
		} catch (NumberFormatException e) {
			// Null, empty or non-numeric text ends here with an empty string.
			return "";
		}
		// Each unit is truncated and the largest fitting unit wins, so "119" gives "1分钟". For
		// "90000", hh = 25, 25 / 24 = 1 and 25 % 24 = 1, giving "1天1小时". Exactly 30 days still
		// prints "30天", while 31 days gives an empty string.
		long mm = ss / 60;
		long hh = mm / 60;
		if (ss <= 0) {
			return "";
		} else if (ss < 60) {
			return ss + "秒";
		} else if (mm < 60) {
			return mm + "分钟";
		} else if (hh < 24) {
			return hh + "小时";
		} else if (hh / 24 > 30) {
			return "";
		} else if (hh % 24 != 0) {
			return hh / 24 + "天" + hh % 24 + "小时";
		}
		return hh / 24 + "天";
	}

	/**
	 * 按全部行的高度设置ListView的高度（列表嵌在另一列表的footer中时使用）
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// With no adapter the height is left as it was.
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh and measured with unspecified width and height, so it
			// reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count - 1; three rows of 100 px with 2 px dividers
		// give 304.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
