/*
 * Shows the Weibo binding screen: a title, a status text and a button. refreshBindInfo sets these
 * to the "not bound" and "bind" strings. The bind click handler is empty. tryToUnbind asks for
 * confirmation and, on the positive button, resets the texts. MyHandler shows a toast for every
 * message it receives.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelio.android.xf.R;

import java.lang.ref.WeakReference;

public class BindWeiboActivity extends Activity
{
	/**
	 * MyHandler is static and holds the activity only through a WeakReference, so a queued message
	 * does not keep a finished activity from being collected.
	 */
	private Handler handler = new MyHandler(this);

	private TextView textView;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_weibo);
		setTopBarTitle();
		textView = (TextView) findViewById(R.id.tv_bind_weibo);
		button = (Button) findViewById(R.id.btn_bind_weibo);
		refreshBindInfo();
	}

	private void setTopBarTitle() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title_top_bar);
		titleTextView.setText(R.string.bind_weibo);
	}

	public void goBack(View view) {
		super.onBackPressed();
	}

	private void refreshBindInfo() {
		textView.setText(R.string.not_bound);
		button.setText(R.string.bind);
	}

	public void bind(View view) {
	}

	private void tryToUnbind() {
		// The negative button has no listener and only dismisses the dialog; only the positive
		// button calls refreshBindInfo.
		new AlertDialog.Builder(this).setTitle(R.string.unbind).setMessage(R.string.confirm_to_unbind)
				.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.unbind, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						refreshBindInfo();
					}
				}).show();
	}

	static class MyHandler extends Handler {
		private WeakReference<BindWeiboActivity> mActivity;

		MyHandler(BindWeiboActivity activity) {
			mActivity = new WeakReference<BindWeiboActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			int toastResId = 0;
			Toast.makeText(mActivity.get(), toastResId, Toast.LENGTH_SHORT).show();
			super.handleMessage(msg);
		}
	}

}
