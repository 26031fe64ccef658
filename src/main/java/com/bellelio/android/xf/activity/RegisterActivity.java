/*
 * Registration screen shown as a panel four fifths of the screen wide. register checks the fields
 * in a fixed order and marks only the first failing field with a red hint. When every check
 * passes, it hands email, password and nickname to AccountTask. Success comes back as an
 * "account_success" broadcast, handled only between onStart and onStop, which resets the purchased
 * book list and closes the screen.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.AccountTask;
import com.bellelio.android.xf.data.PurchasedBooksManager;
import com.bellelio.android.xf.util.DisplayUtil;
import com.bellelio.android.xf.util.InputValidationUtil;
import com.bellelio.android.xf.util.Utils;

public class RegisterActivity extends Activity {

	/**
	 * Boolean intent extra. When it is true the return button is made visible; when it is absent
	 * or false the button keeps its layout visibility.
	 */
	public static final String EXTRA_NEED_RETURN_BUTTON = "needReturnButton";

	private EditText emailEditText;
	private EditText nicknameEditText;
	private EditText passwordEditText;
	private EditText confirmPasswordEditText;

	private BroadcastReceiver receiver;
	private IntentFilter filter = new IntentFilter(
			"account_success");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		FrameLayout fl = (FrameLayout) findViewById(android.R.id.content);
		int screenWidth = DisplayUtil.getScreenWidth(this);
		// On a 1080-pixel-wide screen this gives 1080 * 4 / 5 = 864. Multiplying before dividing
		// avoids losing precision to integer division.
		fl.setLayoutParams(new FrameLayout.LayoutParams(screenWidth * 4 / 5,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		setTopBarTitle();

		boolean needReturnButton = this.getIntent().getBooleanExtra(
				EXTRA_NEED_RETURN_BUTTON, false);
		if (needReturnButton) {
			View ibtnReturn = findViewById(R.id.ibtn_return);
			ibtnReturn.setVisibility(View.VISIBLE);
		}

		emailEditText = (EditText) findViewById(R.id.et_email);
		nicknameEditText = (EditText) findViewById(R.id.et_nickname);
		passwordEditText = (EditText) findViewById(R.id.et_password);
		confirmPasswordEditText = (EditText) findViewById(R.id.et_confirm_password);
	}

	private void setTopBarTitle() {
		TextView tv = (TextView) findViewById(R.id.tv_title_top_bar);
		tv.setText(R.string.register_dajia_user);
	}

	@Override
	protected void onStart() {
		super.onStart();
		receiver = new RegisterSuccessReceiver();
		// The filter uses the same action as LogInActivity's, so both screens react if both are
		// started.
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

	public void goBack(View view) {
		// Leaves this screen and then opens the login screen again, because LogInActivity finished
		// itself when it opened registration.
		super.onBackPressed();
		Intent intent = new Intent(this, LogInActivity.class);
		startActivity(intent);
	}

	public void register(View view) {
		String email = emailEditText.getText().toString();
		String nickname = nicknameEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String confirmPassword = confirmPasswordEditText.getText().toString();
		final int red = getResources().getColor(R.color.red);
		// Checks run email, nickname, password, then confirmation. For each field an empty value
		// is reported before a malformed one.
		if (TextUtils.isEmpty(email)) {
			Utils.setHint(emailEditText, R.string.email_empty, red);
		} else if (!InputValidationUtil.isEmailValid(email)) {
			Utils.setHint(emailEditText, R.string.email_invalid, red);
		} else if (TextUtils.isEmpty(nickname)) {
			Utils.setHint(nicknameEditText, R.string.nickname_empty, red);
		} else if (!InputValidationUtil.isNicknameValid(nickname)) {
			Utils.setHint(nicknameEditText, R.string.nickname_invalid, red);
		} else if (TextUtils.isEmpty(password)) {
			Utils.setHint(passwordEditText, R.string.password_empty, red);
		} else if (!InputValidationUtil.isPasswordValid(password)) {
			Utils.setHint(passwordEditText, R.string.password_invalid, red);
		} else if (TextUtils.isEmpty(confirmPassword)) {
			Utils.setHint(confirmPasswordEditText,
					R.string.confirm_password_empty, red);
		} else if (!password.equals(confirmPassword)) {
			Utils.setHint(confirmPasswordEditText, R.string.password_not_same,
					red);
		} else {
			// Arguments go in as email, password, nickname, which differs from the order of the
			// fields on screen.
			new AccountTask(this, AccountTask.TYPE_REGISTER).execute(
					email, password, nickname);
		}
	}

	private class RegisterSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			PurchasedBooksManager.resetBookList();
			finish();
		}
	}
}
