/*
 * Passes debug messages straight to Android's Log.d under the given tag.
 */
package com.bellelio.android.xf.util;

import android.util.Log;

/**
 * Debug log of the book store.
 */
public class MyLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
