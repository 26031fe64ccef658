// Stand-in for Android-PullToRefresh (com.handmark) as the app's fork uses it: pull down to refresh, last-item callback.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private static final float FRICTION = 2.0f;

	protected final T mRefreshableView;
	private final TextView mHeader;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing = false;
	private boolean mBeingDragged = false;
	private float mInitialY;
	private final int mTouchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 20, 0, 20);
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The list (or other view) can be pulled: it shows its start. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the refreshing state and calls the refresh listener, as a completed pull does. */
	public final void setRefreshing() {
		mRefreshing = true;
		mHeader.setText("正在刷新…");
		mHeader.setVisibility(VISIBLE);
		if (mOnRefreshListener != null)
			mOnRefreshListener.onRefresh(this);
	}

	/**
	 * The header goes away at once here; the library scrolls it back out with an animation.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && isReadyForPull() && event.getY() - mInitialY > mTouchSlop)
				mBeingDragged = true;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float pulled = (event.getY() - mInitialY) / FRICTION;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (mBeingDragged || (isReadyForPull() && pulled > 0)) {
				mBeingDragged = true;
				// The header only turns visible and the list stays where it is, unlike the
				// library, which scrolls the header into view by the pulled distance.
				mHeader.setVisibility(VISIBLE);
				mHeader.setText(pulled > threshold() ? "松开刷新" : "下拉刷新");
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (pulled > threshold() && event.getActionMasked() == MotionEvent.ACTION_UP)
					setRefreshing();
				else
					mHeader.setVisibility(GONE);
				return true;
			}
			return false;
		}
		return false;
	}

	private float threshold() {
		return 60 * getResources().getDisplayMetrics().density;
	}
}
