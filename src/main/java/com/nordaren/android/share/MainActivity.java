/*
 * Hosts a share button. Creating the activity builds a ShareUtil, which starts the share SDK, and
 * a click on the share view opens the one-key share dialog through it. Destroying the activity
 * stops the SDK again, so the util is only usable between onCreate and onDestroy.
 */
package com.nordaren.android.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.nordaren.androidshare.R;

public class MainActivity extends Activity {

	private ShareUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 在调用分享的类中添加
		util = new ShareUtil(this);
	}

	@Override
	protected void onDestroy() {
		// 退出时释放SDK
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	// 按钮按下时调用分享
	public void onClick(View v) {
		if (v.getId() == R.id.share) {
			// All arguments are null here because showShare supplies the content itself.
			showShare(null, null, null, null, null, null, null, null);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	protected void showShare(String title, String titleUrl, String text, String imagePath, String url, String comment,
			String siteName, String siteUrl) {
		// No local image path and no url are passed, so share leaves those fields unset on the
		// dialog.
		util.share(getString(R.string.app_name), "http://www.jsxf.gov.cn/", "江苏先锋", null, "http://", null,
				"清心的人有福了", "示例公司", "http://www.company.example");
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

}
