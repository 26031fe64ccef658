/*
 * Small working replacement for org.taptwo ViewFlow (android-viewflow, not served here): the members
 * the app calls. It shows the adapter's views one screen at a time, side by side; a horizontal
 * swipe past a quarter of its width (or a fling) moves one screen and tells the switch listener
 * and the flow indicator.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public class ViewFlow extends ViewGroup {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int current;
	private ViewSwitchListener switchListener;
	private CircleFlowIndicator indicator;
	private float downX;
	private long downTime;

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Builds one child per adapter item and shows the one at position. */
	public void setAdapter(Adapter adapter, int position) {
		this.adapter = adapter;
		removeAllViews();
		// Every item's view is built here at once, unlike android-viewflow, which keeps only a
		// side buffer of views around the current one.
		for (int i = 0; i < adapter.getCount(); i++)
			addView(adapter.getView(i, null, this));
		current = Math.max(0, Math.min(position, getChildCount() - 1));
		requestLayout();
		scrollTo(current * getWidth(), 0);
		if (indicator != null)
			indicator.onSwitched(getChildAt(current), current);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		switchListener = listener;
	}

	int getViewsCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private void snapTo(int which) {
		which = Math.max(0, Math.min(which, getChildCount() - 1));
		// The snap happens at once here; the library animates it with a scroller.
		scrollTo(which * getWidth(), 0);
		if (which == current)
			return;
		current = which;
		if (switchListener != null)
			switchListener.onSwitched(getChildAt(which), which);
		if (indicator != null)
			indicator.onSwitched(getChildAt(which), which);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		scrollTo(current * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch is taken from the children here, so they never get taps, unlike
		// android-viewflow, which intercepts only once a horizontal drag begins.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downTime = ev.getEventTime();
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollTo(current * getWidth() + (int) (downX - ev.getX()), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - downX;
			boolean fling = ev.getEventTime() - downTime < 250 && Math.abs(dx) > 20;
			if (fling || Math.abs(dx) > getWidth() / 4)
				snapTo(dx < 0 ? current + 1 : current - 1);
			else
				snapTo(current);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
