/*
 * Vertical container that watches drags over its first AdapterView child. A downward drag past the
 * touch slop while that list is at its first row calls the header listener. An upward drag while
 * it shows its last row calls the footer listener. Once a pull fires, onInterceptTouchEvent takes
 * the gesture from the child. The refreshing flag then blocks new triggers until the owner calls
 * onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.solrifen.textzhitu.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载的容器：列表显示第一行时下拉调用 OnHeaderRefreshListener，
 * 显示最后一行时上拉调用 OnFooterRefreshListener；刷新结束前不再触发。
 */
public class PullToRefreshView extends LinearLayout {
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private int touchSlop;
	private float downY;
	/**
	 * One flag serves both directions: a header refresh also blocks footer triggers, and either
	 * complete call clears it.
	 */
	private boolean refreshing;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return pulled(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		pulled(e);
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	/**
	 * @return 本次手势是否触发了刷新
	 */
	private boolean pulled(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Each gesture's distance is measured from where the finger went down.
			downY = e.getY();
			return false;
		}
		// Down at y=100 and a move to y=130 with a slop of 8 give deltaY=30, a downward pull.
		// Moves within 8 pixels of the start are ignored.
		float deltaY = e.getY() - downY;
		if (e.getAction() != MotionEvent.ACTION_MOVE || refreshing
				|| Math.abs(deltaY) < touchSlop) {
			return false;
		}
		AdapterView<?> list = adapterView();
		if (deltaY > 0 && headerListener != null && atTop(list)) {
			refreshing = true;
			headerListener.onHeaderRefresh(this);
			return true;
		}
		if (deltaY < 0 && footerListener != null && atBottom(list)) {
			refreshing = true;
			footerListener.onFooterRefresh(this);
			return true;
		}
		return false;
	}

	/**
	 * Returns the first AdapterView child, or null when there is none.
	 */
	private AdapterView<?> adapterView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				return (AdapterView<?>) getChildAt(i);
			}
		}
		return null;
	}

	private boolean atTop(AdapterView<?> list) {
		// With no list or no visible rows, both ends count as reached, so any pull past the slop
		// triggers.
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		// A first row scrolled partly above the top padding does not count as the top.
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean atBottom(AdapterView<?> list) {
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// The last item must be visible and its bottom must sit within the bottom padding.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
