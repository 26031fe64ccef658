/*
 * Shows the activity_sina layout, which ShareUtil also inflates for its Sina dialog, with no
 * behavior attached.
 */
package com.nordaren.android.share;

import android.app.Activity;
import android.os.Bundle;

import com.nordaren.androidshare.R;

public class SinaWeibConfirmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sina);
	}
}
