/*
 * Adds load-more paging to the pull-to-refresh layout for a ListView first child, which becomes
 * its scroll listener at first layout. Scroll-state changes attach a footer and, when the last
 * position is visible, set the loading flag and call the OnLoadListener until setLoading(false)
 * clears it.
 */
package com.github.gartavo.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.github.gartavo.R;

public class LoadSwipeLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	private ListView listView;

	private View footer;

	private boolean isLoading;

	private OnLoadListener onLoadListener;

	public LoadSwipeLayout(Context context) {
		this(context, null);
	}

	public LoadSwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (footer == null) {
			footer = LayoutInflater.from(context).inflate(R.layout.swipe_footer, null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// A first child that is not a ListView leaves listView null and no listener set, so paging
		// never starts.
		if (listView == null) {
			final View childView = getChildAt(0);
			if (childView instanceof ListView) {
				listView = (ListView) childView;
				listView.setOnScrollListener(this);
			}
		}
	}

	public void setLoadView(View footer) {
		this.footer = footer;
	}

	public void setLoading(boolean loading) {
		if (loading) {
			isLoading = true;
		} else {
			// Clearing waits 300 ms, so the flag stays set and scroll events cannot start a second
			// load meanwhile.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (listView != null) {
						listView.removeFooterView(footer);
					}
					isLoading = false;
				}
			}, 300);
		}
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	// Shows the footer and asks for more data once the last item is visible
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!isLoading && onLoadListener != null) {
			// With no adapter or zero items, it returns before adding the footer.
			if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
				return;
			}

			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footer, null, false);
			}

			// For example, with an adapter count of 21, a load starts only when position 20 is the
			// last visible.
			if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
				setLoading(true);
				onLoadListener.onLoad();
			}
		}
	}

	/**
	 * Callers must end each load with setLoading(false), or no later load can start.
	 */
	public static interface OnLoadListener {
		void onLoad();
	}
}
