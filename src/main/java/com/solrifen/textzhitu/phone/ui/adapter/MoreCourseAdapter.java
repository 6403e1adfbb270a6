/*
 * Binds a list of course packages to morecourse_item rows. Each row shows the name, the course
 * count followed by "门课", the learner count followed by "人参加", and a cover loaded through the
 * shared ImageLoader. The list is held by reference, so a caller that edits it must call
 * notifyDataSetChanged. MyExpandableListViewAdapter uses displayCover too, so both lists resolve
 * cover paths the same way.
 */
package com.solrifen.textzhitu.phone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solrifen.textzhitu.phone.Constants;
import com.solrifen.textzhitu.phone.R;
import com.solrifen.textzhitu.phone.ZhituApplication;
import com.solrifen.textzhitu.phone.entity.Course;

import java.util.List;

/**
 * 课程包列表：封面、名称、课程数及参加人数
 */
public class MoreCourseAdapter extends BaseAdapter {
	private List<Course> list;
	private LayoutInflater flater;
	/**
	 * Static, so all adapters share one options object. One placeholder covers loading, an empty
	 * address and failure, and images are cached in memory and on disk.
	 */
	private static DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.course_suf).showImageForEmptyUri(R.drawable.course_suf)
			.showImageOnFail(R.drawable.course_suf).cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

	public MoreCourseAdapter(Context context, List<Course> list, ZhituApplication app) {
		this.list = list;
		this.flater = LayoutInflater.from(context);
	}

	/**
	 * 加载封面：完整地址原样使用，相对地址补全服务器前缀；course_suf 为占位图
	 */
	static void displayCover(String cover, ImageView image) {
		if (cover != null && !cover.contains("http")) {
			cover = Constants.Http_HaoDaXue + cover;
		}
		ImageLoader.getInstance().displayImage(cover, image, coverOptions);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and their views kept in a ViewHolder tag for recycled rows. Every
		// field is set again below so a reused row never keeps the previous package's text or
		// cover.
		if (convertView == null) {
			convertView = flater.inflate(R.layout.morecourse_item, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.course_cover);
			holder.name = (TextView) convertView.findViewById(R.id.course_name);
			holder.courseCount = (TextView) convertView.findViewById(R.id.course_count);
			holder.learnCount = (TextView) convertView.findViewById(R.id.learn_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Course course = list.get(position);
		holder.name.setText(course.courseName);
		holder.courseCount.setText(course.courseCount + "门课");
		holder.learnCount.setText(course.learnCount + "人参加");
		displayCover(course.courseCoverUrl, holder.cover);
		return convertView;
	}

	class ViewHolder {
		ImageView cover;
		TextView name;
		TextView courseCount;
		TextView learnCount;
	}
}
