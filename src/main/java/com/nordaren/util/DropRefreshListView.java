/*
 * Turns a downward drag from the top of the list into a refresh request, and reaching the last row
 * into a load request, showing each state in a header or footer label. onTouchEvent tracks where
 * the drag started and whether it passed the threshold. onScrollStateChanged and the footer's
 * click both go through load(). The refreshing and loading flags stay set until the owner calls
 * the matching complete method. While refreshing is set, neither a new refresh nor a load starts.
 */
package com.nordaren.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh: pulling the top of the list down past the header's threshold
 * and letting go calls OnRefreshListener.onRefresh(); and a load-more footer: reaching the end
 * of the list, or tapping the footer, calls OnLoadListener.onLoad(). The owner calls
 * onRefreshComplete() / onLoadComplete() when the data is in.
 */
public class DropRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/**
	 * Distance, in MotionEvent y units, that the finger must travel below startY before letting go
	 * triggers a refresh.
	 */
	private static final int PULL_THRESHOLD = 80;

	private final TextView header;
	private final TextView footer;
	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private boolean refreshing, loading;
	/**
	 * Y where the current drag started, or -1 when no drag began at the top of the list.
	 */
	private float startY = -1;
	/**
	 * Set while the current drag is past PULL_THRESHOLD; it is read when the finger lifts.
	 */
	private boolean release;

	public DropRefreshListView(Context context) {
		this(context, null);
	}

	public DropRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = label(context, "下拉刷新");
		header.setVisibility(View.GONE);
		footer = label(context, "加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		// Header and footer are added as non-selectable, and both count in getCount(), which
		// onScrollStateChanged relies on.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		// The list listens to its own scrolling so it can spot when the last row is shown.
		setOnScrollListener(this);
	}

	private static TextView label(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 20, 0, 20);
		return view;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setonLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
		header.setText("下拉刷新");
	}

	public void onLoadComplete() {
		loading = false;
		footer.setText("加载更多");
	}

	/**
	 * Single path for both footer taps and end-of-list scrolls. The flags block a second load
	 * while one is running or a refresh is on, and with no listener nothing changes.
	 */
	private void load() {
		if (loading || refreshing || loadListener == null)
			return;
		loading = true;
		footer.setText("正在加载...");
		loadListener.onLoad();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag only counts when it starts while position 0, the header added first, is the
			// first visible row.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that scrolls the list up to its top mid-drag starts measuring from where
			// the top was reached.
			if (startY < 0 && getFirstVisiblePosition() == 0)
				startY = ev.getY();
			if (startY >= 0 && !refreshing) {
				// Example: a start at 100 and the finger at 190 gives 90 > 80, so release is set
				// and the release label is shown.
				release = ev.getY() - startY > PULL_THRESHOLD;
				header.setVisibility(ev.getY() > startY ? View.VISIBLE : View.GONE);
				header.setText(release ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A refresh fires only if the last move passed the threshold; otherwise the header
			// hides again, unless a refresh is already showing it.
			if (release && !refreshing && refreshListener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				refreshListener.onRefresh();
			} else if (!refreshing) {
				header.setVisibility(View.GONE);
			}
			// Both are reset so the next gesture starts from scratch.
			release = false;
			startY = -1;
			break;
		}
		// The list still scrolls normally; the drag is only observed.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes header and footer, so the last position is the footer, and a count
		// above 2 means at least one data row exists.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && getCount() > 2)
			load();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
