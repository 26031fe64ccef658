/*
 * Subclasses the platform GridView without changing its behaviour, keeping the two constructors so
 * it can be built in code or inflated from layout XML.
 */
package com.nordaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The grid the picture tab's layout declares. */
public class GridView extends android.widget.GridView {

	public GridView(Context context) {
		super(context);
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
