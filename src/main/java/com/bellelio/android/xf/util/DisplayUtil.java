/*
 * Reads the default display's metrics into a new DisplayMetrics and returns its width in pixels
 * for the current orientation.
 */
package com.bellelio.android.xf.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen measures.
 */
public class DisplayUtil {
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
