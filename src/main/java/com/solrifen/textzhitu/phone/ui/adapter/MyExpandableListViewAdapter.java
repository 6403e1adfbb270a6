/*
 * Shows a map of course lists as an expandable list: each key is a group header and each Course in
 * its list is a child row with a name and a cover. Group order is fixed when the adapter is built,
 * by copying the map's keys, so it follows the map's iteration order, such as insertion order for
 * a LinkedHashMap. Children are looked up in the map on every call.
 */
package com.solrifen.textzhitu.phone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrifen.textzhitu.phone.R;
import com.solrifen.textzhitu.phone.entity.course.Course;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程包的课程：按类型分组（map 的键按顺序），每组的课程显示名称和封面
 */
public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
	private List<String> groups;
	private Map<String, List<Course>> map;
	private LayoutInflater flater;

	public MyExpandableListViewAdapter(Context context, Map<String, List<Course>> map) {
		this.map = map;
		// A snapshot of the keys: keys added to the map later do not show as groups, while changes
		// to the existing lists do.
		this.groups = new ArrayList<String>(map.keySet());
		this.flater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group index gives the key, and the key gives the list; getChild uses the same lookup.
		return map.get(groups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return map.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are plain positions, so they do not follow an item when the data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = flater.inflate(R.layout.expandable_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.group_name)).setText(groups.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = flater.inflate(R.layout.expandable_child, parent, false);
		}
		Course course = (Course) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.child_name)).setText(course.courseName);
		// Uses MoreCourseAdapter's cover loading, so relative cover paths get the server prefix
		// here as well.
		MoreCourseAdapter.displayCover(course.coverUrl, (ImageView) convertView.findViewById(R.id.child_cover));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
