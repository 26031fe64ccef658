/*
 * Test helper that pumps Robolectric's main looper, because the app's network and image work
 * reports back through Handlers. until() polls a condition, idling the looper and sleeping 20 ms
 * between polls, and fails after 60 s. settled() uses until() to wait until no thread other than
 * the caller is running app or ShareSDK code across several polls.
 */
package com.nordaren.util;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;
import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds: network calls report through Handlers. */
public class Wait {
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!done.call()) {
			// The deadline is checked only after a false poll, so a condition that already holds
			// never idles the looper.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives worker threads time to progress and post their results.
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the main looper until no other thread is at work in the app's code (a load, image,
	 * download or send a screen started), so none of them reports into the next test.
	 */
	public static void settled() throws Exception {
		int[] quiet = { 0 };
		// The counter drops to 0 whenever busy() is true and must exceed 2. That takes three quiet
		// polls in a row (1, 2, 3), with two idles between them.
		until(() -> (quiet[0] = busy() ? 0 : quiet[0] + 1) > 2); // quiet across two idles
		// One last idle runs whatever the finished threads posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = e.getKey().getState();
			// Waiting threads count as quiet even when parked inside app code. Runnable or blocked
			// ones are checked below.
			if (e.getKey() == Thread.currentThread() || state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING)
				continue; // idle pool threads wait
			// Any frame in com.bellelio, com.eltavel, com.nordaren or cn.sharesdk marks the thread
			// as app work.
			for (StackTraceElement frame : e.getValue())
				if (frame.getClassName().matches("(com\\.(bellelio|eltavel|nordaren)|cn\\.sharesdk)\\..*"))
					return true;
		}
		return false;
	}
}
