package com.nortetor.ip360.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull to refresh (a header row, pulled down from the top) and load more (a footer row, tapped or
 * scrolled to). Both rows are added not selectable, so item positions are one more than the data index.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoadMore();
	}

	private final TextView header;
	private final TextView footer;
	/** How far (px) the header must be pulled out to refresh; the finger travels twice as far. */
	private final int pullDistance;
	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private boolean refreshEnabled;
	private boolean loadEnabled;
	private boolean refreshing;
	private boolean loading;
	private boolean noMore;
	private String loadStartText = "查看更多";
	private float downY = -1;
	private boolean pulling;
	private final int touchSlop;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = row(context);
		header.setHeight(0);
		addHeaderView(header, null, false);
		footer = row(context);
		footer.setText(loadStartText);
		footer.setOnClickListener(v -> loadMore());
		setOnScrollListener(this);
	}

	private static TextView row(Context context) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setMinHeight(0);
		return row;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	/** Pull to refresh on or off. */
	public void setOnRefresh(boolean enabled) {
		refreshEnabled = enabled;
	}

	/** Load more on or off (shows or removes the footer). */
	public void setOnLoad(boolean enabled) {
		loadEnabled = enabled;
		if (enabled && getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		} else if (!enabled) {
			removeFooterView(footer);
		}
	}

	/** Footer text while more can be loaded; loading is possible again. */
	public void setLoadStart(String text) {
		loadStartText = text;
		noMore = false;
		footer.setText(text);
	}

	/** Footer text when nothing more is left; loading stops until setLoadStart. */
	public void setLoadComplete(String text) {
		noMore = true;
		footer.setText(text);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isLoadingMore() {
		return loading;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setHeight(0);
	}

	public void finishRefresh() {
		onRefreshComplete();
	}

	public void stopRefresh() {
		onRefreshComplete();
	}

	public void onLoadComplete() {
		loading = false;
		if (!noMore) {
			footer.setText(loadStartText);
		}
	}

	public void finishLoadMore() {
		onLoadComplete();
	}

	public void stopLoadMore() {
		onLoadComplete();
	}

	public void stopLoad() {
		onLoadComplete();
	}

	public boolean isLoading() {
		return loading;
	}

	/** At the top of the list a downward drag pulls the header out (the rows get a cancel); far enough refreshes. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (refreshEnabled && !refreshing) {
			float dy = downY < 0 ? 0 : ev.getY() - downY;
			int pulled = (int) Math.max(0, dy / 2);
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					boolean atTop = getFirstVisiblePosition() == 0
							&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
					downY = atTop ? ev.getY() : -1;
					pulling = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (downY >= 0 && (pulling || dy > touchSlop)) {
						if (!pulling) {
							pulling = true;
							MotionEvent cancel = MotionEvent.obtain(ev);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							super.dispatchTouchEvent(cancel);
							cancel.recycle();
						}
						header.setHeight(pulled);
						header.setText(pulled >= pullDistance ? "松开刷新" : "下拉刷新");
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					downY = -1;
					if (pulling) {
						pulling = false;
						if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= pullDistance
								&& refreshListener != null && !loading) {
							refreshing = true;
							header.setHeight(pullDistance);
							header.setText("正在刷新...");
							refreshListener.onRefresh();
						} else {
							header.setHeight(0);
						}
						return true;
					}
					break;
				default:
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void loadMore() {
		if (loadEnabled && !loading && !refreshing && !noMore && loadListener != null) {
			loading = true;
			footer.setText("正在加载...");
			loadListener.onLoadMore();
		}
	}
}
