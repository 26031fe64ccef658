/*
 * Shows the account screen. refreshState reads the "nickname" entry of the "config" preferences
 * and switches between a logged-in view, with the nickname and a log-out button, and a login form.
 * Logging in validates the two fields and hands them to an AccountTask. The screen learns of
 * success only through an "account_success" broadcast, which the receiver registered between
 * onStart and onStop turns into a refresh and cleared fields. Logging out, after a confirmation
 * dialog, removes the stored account entries, resets the purchased book list and refreshes.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.AccountTask;
import com.bellelio.android.xf.data.PurchasedBooksManager;
import com.bellelio.android.xf.util.InputValidationUtil;
import com.bellelio.android.xf.util.Utils;

public class AccountInfoActivity extends Activity{
	
	/**
	 * Mirrors the last refreshState result; logIn uses it to refuse a login while one is already
	 * stored.
	 */
	private boolean isLoggedIn = false;		// 是否登录了
	private TextView stateTextView;
	private View logOutIbtn;
	private EditText emailEditText;
	private EditText passwordEditText;
	private View logInView;
	private View logInButton;
	
	private BroadcastReceiver receiver;
	/**
	 * Matches only the action string "account_success", so no other broadcast reaches the
	 * receiver.
	 */
	private IntentFilter filter = new IntentFilter("account_success");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or those lookups return
		// null.
		setContentView(R.layout.account_info);
		setTopBarTitle();
		stateTextView = (TextView)findViewById(R.id.tv_state_log);
		logOutIbtn = findViewById(R.id.ibtn_log_out);
		
		emailEditText = (EditText)findViewById(R.id.et_email);
		passwordEditText = (EditText)findViewById(R.id.et_password);
		logInView = findViewById(R.id.ll_log_in);
		logInButton = findViewById(R.id.ibtn_log_in);
	}
	
	private void setTopBarTitle() {
		TextView titleTextView = (TextView)findViewById(R.id.tv_title_top_bar);
		titleTextView.setText(R.string.account_info);
	}
	
	public void goBack(View view) {
		super.onBackPressed();
	}
	
	public void register(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Asks for confirmation first. Only the positive button clears the account; the negative
	 * button just dismisses the dialog.
	 */
	public void logOut(View view) {
		new AlertDialog.Builder(this)
			.setTitle(R.string.log_out)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(R.string.log_out_dialog_message)
			.setPositiveButton(getResources().getString(R.string.log_out), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logOutInternal();
				}
			})
			.setNegativeButton(getResources().getString(R.string.cancel), null)
			.show();
	}
	
	/**
	 * Putting null removes the key. refreshState() treats a missing or blank "nickname" as logged out, so
	 * that key must be cleared for the screen to switch back.
	 */
	private void logOutInternal() {
		SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
		editor.putString("userID", null);
		editor.putString("userName", null);
		editor.putString("nickname", null);
		editor.putString("password", null);
		editor.commit();
		PurchasedBooksManager.resetBookList();
		refreshState();
	}
	
	public void logIn(View v) {
		// The checks run in a fixed order and stop at the first failure, which is shown as a red
		// hint on that field: empty email, malformed email, empty password, then invalid password.
		// Only when all four pass does the task start, with email then password as its arguments.
		if (isLoggedIn)
			Toast.makeText(this, R.string.please_log_out, Toast.LENGTH_SHORT).show();
		else {
			String email = emailEditText.getText().toString();
			String password = passwordEditText.getText().toString();
			int color = getResources().getColor(R.color.red);
			if (TextUtils.isEmpty(email))
				Utils.setHint(emailEditText, R.string.email_empty, color);
			else if (!InputValidationUtil.isEmailValid(email))
				Utils.setHint(emailEditText, R.string.email_invalid, color);
			else if (TextUtils.isEmpty(password))
				Utils.setHint(passwordEditText, R.string.password_empty, color);
			else if (!InputValidationUtil.isPasswordValid(password)) {
				Utils.setHint(passwordEditText, R.string.password_invalid, color);
			} else
				new AccountTask(this, AccountTask.TYPE_LOG_IN).execute(email, password);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Refreshing here rather than in onCreate also picks up a login or logout made while
		// another screen was in front.
		refreshState();
		receiver = new LogInSuccessReceiver();
		// The receiver is registered only while the screen is started, so a broadcast sent while
		// it is stopped is missed. The next onStart refresh still reads the preferences directly.
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The null check and reset keep a second onStop from unregistering the same receiver
		// again, which would throw an IllegalArgumentException.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	/**
	 * A missing or empty nickname counts as logged out. Any non-empty value is shown as the state
	 * text and hides both the login form and the login button.
	 */
	private void refreshState() {
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String nickname = sp.getString("nickname", null);
		if (TextUtils.isEmpty(nickname)) {				// 未登录
			isLoggedIn = false;
			stateTextView.setText(R.string.not_logged_in);
			logOutIbtn.setVisibility(View.GONE);
			logInView.setVisibility(View.VISIBLE);
			logInButton.setVisibility(View.VISIBLE);
		} else {
			isLoggedIn = true;
			stateTextView.setText(nickname);
			logOutIbtn.setVisibility(View.VISIBLE);
			logInView.setVisibility(View.GONE);
			logInButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on the main thread, so it can change views directly. Clearing both fields removes the
	 * entered email and password from the form once the refresh has hidden it.
	 */
	private class LogInSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshState();
			emailEditText.setText("");
			passwordEditText.setText("");
		}
	}
}
