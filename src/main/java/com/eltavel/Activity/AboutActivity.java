/*
 * Fills the about screen from the package manager and closes on the back button; it sets up no
 * views of its own and ignores request results.
 */
package com.eltavel.Activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

/**
 * Shows the app name and the installed version, with a back button.
 */
public class AboutActivity extends TdxxBaseActivity {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		}
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.tdxx_about;
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void setViewData() {
		String version = "";
		// If the package lookup fails, the version stays empty and the label shows only its
		// prefix.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) getView(R.id.about_version)).setText("版本 " + version);
	}

	@Override
	public void onAfterRequest(Object result, int resultType, int requestCode,
			Serializable tag, int... progressParams) {
	}
}
