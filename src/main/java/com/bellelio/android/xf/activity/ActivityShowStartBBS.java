/*
 * Shows a web page in a WebView with JavaScript enabled. The address is built by filling three
 * fixed values, a keyword, a user name and a password, into the STARTBBS_URL format in that order.
 */
package com.bellelio.android.xf.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.Constants;

public class ActivityShowStartBBS extends Activity {

	private WebView wv_startbbs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_startbbs);
		initView();

	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void initView(){
		wv_startbbs = (WebView) findViewById(R.id.wv_startbbs);
		
		wv_startbbs.getSettings().setJavaScriptEnabled(true);
		
		// Loading the link here and returning true keeps every followed link inside this WebView
		// instead of handing it to another app.
		wv_startbbs.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 回调该方法后，使应用程序WebView组件处理
			view.loadUrl(url);
				return true;
			}
		});
		
		String keyword = "中文";
		String username = "testuser";
		String password = "testuser";
		
		wv_startbbs.loadUrl(String.format(Constants.STARTBBS_URL, keyword,username,password));
	}
	
	//返回键
	public void goBack(View view) {
		super.onBackPressed();
	}
}
