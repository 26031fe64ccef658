/*
 * Small working replacement for org.taptwo CircleFlowIndicator (android-viewflow, not served here):
 * one circle per screen of its ViewFlow, the current one filled.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View implements ViewFlow.ViewSwitchListener {
	private ViewFlow viewFlow;
	private int current;
	private final Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	/**
	 * The colors are fixed and the styled attributes are never read here, while the library's
	 * indicator takes its colors and circle radius from those attributes.
	 */
	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		active.setColor(0xFFFFFFFF);
		inactive.setColor(0xFF888888);
	}

	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		current = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewFlow == null ? 0 : viewFlow.getViewsCount();
		float radius = getHeight() / 4f;
		float step = radius * 4;
		float left = (getWidth() - step * count) / 2 + step / 2;
		for (int i = 0; i < count; i++)
			canvas.drawCircle(left + i * step, getHeight() / 2f, radius, i == current ? active : inactive);
	}
}
