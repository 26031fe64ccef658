/*
 * Base activity for screens that use the shared ImageFetcher. The fetcher's tasks may run while
 * the screen is resumed; on pause, work is unpaused but pending tasks are told to exit early.
 */
package com.bellelio.android.xf.activity;

import android.support.v4.app.FragmentActivity;

import com.bellelio.android.xf.util.ImageFetcher;

public class ImageCacheActivity extends FragmentActivity{
	@Override
	protected void onResume() {
		super.onResume();
		ImageFetcher.Instance(this).setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImageFetcher.Instance(this).setPauseWork(false);
		ImageFetcher.Instance(this).setExitTasksEarly(true);
	}
}
