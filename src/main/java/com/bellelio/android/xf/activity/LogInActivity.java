/*
 * Login screen that can remember the email and password in the private "rmpass" preferences and
 * logs in automatically when both are stored. Automatic and manual logins both go through
 * AccountTask. Success arrives as an "account_success" broadcast, which opens ActivityMainbook and
 * closes this screen. The receiver exists only between onStart and onStop, so a broadcast sent
 * while the screen is stopped is not seen here.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.AccountTask;
import com.bellelio.android.xf.util.InputValidationUtil;
import com.bellelio.android.xf.util.Utils;

public class LogInActivity extends Activity {
	private EditText emailEditText;
	private EditText passwordEditText;
	private BroadcastReceiver receiver;
	/**
	 * Same action that RegisterActivity listens for.
	 */
	private IntentFilter filter = new IntentFilter(
			"account_success");

	private CheckBox rmpass;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	TextView forgetPasswordText;
	ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginitem);

		prefs = this.getSharedPreferences("rmpass", MODE_PRIVATE);
		editor = prefs.edit();
		emailEditText = (EditText) findViewById(R.id.et_email);
		passwordEditText = (EditText) findViewById(R.id.et_password);
		rmpass = (CheckBox) findViewById(R.id.rmpass);
		backButton = (ImageView) findViewById(R.id.fanhui);
		forgetPasswordText = (TextView) findViewById(R.id.wjmm);
		// rmPass needs prefs, editor and the looked-up views, so it has to follow them.
		rmPass();
		setForgetPassListener();

		String uname = prefs.getString("uname", "");
		String upass = prefs.getString("upass", "");
		// Auto-login uses the stored values directly. By this point rmPass has already filled the
		// fields with the same values.
		if (!"".equals(uname) && !"".equals(upass)) {
			// 自动登陆
			new AccountTask(this, AccountTask.TYPE_LOG_IN).execute(
					uname, upass);

		}
	}

	private void setTopBarTitle() {
		TextView tv = (TextView) findViewById(R.id.tv_title_top_bar);
		tv.setText(R.string.log_in);
	}

	@Override
	protected void onStart() {
		super.onStart();
		receiver = new LogInSuccessReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public void setForgetPassListener() {
		forgetPasswordText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LogInActivity.this, Forgetpass.class);
				startActivity(intent);
			}
		});

	}

	public void logIn(View view) {
		String email = emailEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		final int red = getResources().getColor(R.color.red);
		// Only a name and a password that pass the checks below are remembered.
		if (rmpass.isChecked() && !TextUtils.isEmpty(email) && InputValidationUtil.isPasswordValid(password)) {
			editor.putString("uname", email);
			editor.putString("upass", password);
			editor.commit();
		} else if (!rmpass.isChecked()) {
			editor.putString("uname", "");
			editor.putString("upass", "");
			editor.commit();
		}

		// If the box is checked but the input fails the checks above, neither branch runs, so
		// previously stored values are kept. Validation stops at the first problem and paints a
		// red hint on that field.
		if (TextUtils.isEmpty(email)) {
			Utils.setHint(emailEditText, R.string.email_empty, red);
		} else if (TextUtils.isEmpty(password)) {
			Utils.setHint(passwordEditText, R.string.password_empty, red);
		} else if (!InputValidationUtil.isPasswordValid(password)) {
			Utils.setHint(passwordEditText, R.string.password_invalid, red);
		} else {
			// Arguments go in as email, then password, the same order as the auto-login call.
			new AccountTask(this, AccountTask.TYPE_LOG_IN).execute(
					email, password);
		}
	}

	public void register(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra(RegisterActivity.EXTRA_NEED_RETURN_BUTTON, true);
		startActivity(intent);
		// This screen finishes here, which is why RegisterActivity's goBack starts a fresh
		// LogInActivity.
		finish();
	}

	private class LogInSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intent2 = new Intent(LogInActivity.this,
					ActivityMainbook.class);
			startActivity(intent2);
			finish();
		}
	}

	public void fanHui(View v) {
		finish();
	}

	public void rmPass() {

		String uname = prefs.getString("uname", "");
		String upass = prefs.getString("upass", "");
		if (!"".equals(uname) && !"".equals(upass)) {
			System.out.println("记住密码");
			// The box is checked before the listener below is attached, so restoring it does not
			// trigger a write back.
			rmpass.setChecked(true);
			emailEditText.setText(uname);
			passwordEditText.setText(upass);
		}

		rmpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				String email = emailEditText.getText().toString();
				String password = passwordEditText.getText().toString();
				// Same rule as in logIn: checking the box with incomplete input stores nothing and
				// keeps any earlier values, and unchecking always clears both.
				if (isChecked && !TextUtils.isEmpty(email) && InputValidationUtil.isPasswordValid(password)) {
					editor.putString("uname", email);
					editor.putString("upass", password);
					editor.commit();
				} else if (!isChecked) {
					editor.putString("uname", "");
					editor.putString("upass", "");
					editor.commit();
				}
			}
		});

	}
}
