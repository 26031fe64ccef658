/*
 * Adds only a stored context to ViewPager, and both constructors set it for subclasses.
 */
package com.bellelio.android.xf.customui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that keeps its context for subclasses.
 */
public class MyViewPager extends ViewPager {
	protected Context context;

	public MyViewPager(Context context) {
		super(context);
		this.context = context;
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
}
