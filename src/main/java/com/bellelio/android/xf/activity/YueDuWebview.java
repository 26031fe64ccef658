/*
 * Shows the page given in the url extra in a web view with JavaScript on.
 */
package com.bellelio.android.xf.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellelio.android.xf.R;

/**
 * Shows a reading article's page (extra url).
 */
public class YueDuWebview extends Activity {
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yueduwebview);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link taps inside this view instead of handing them to a
		// browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// The back key walks the page history first and leaves only at its start, whereas the
		// goBack button always leaves at once.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	public void goBack(View view) {
		super.onBackPressed();
	}
}
