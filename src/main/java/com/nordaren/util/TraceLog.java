/*
 * Logs a debug message under the TraceLog tag, prefixed with the caller's stack frame.
 */
package com.nordaren.util;

import android.util.Log;

/**
 * Debug log: writes the message with the place it was called from.
 */
public class TraceLog {
	public static final String TAG = "TraceLog";

	public static void stackTrace(String msg) {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		// Frame 0 is stackTrace itself, so frame 1 is its caller; a trace that short leaves the
		// prefix blank.
		String where = trace.length > 1 ? trace[1].toString() : "";
		Log.d(TAG, where + ": " + msg);
	}
}
