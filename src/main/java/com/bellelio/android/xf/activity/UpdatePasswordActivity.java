/*
 * Checks the two password fields in order and stops at the first problem, putting a red hint on
 * the field at fault: new password empty, new password invalid, confirmation empty, then a
 * mismatch. When every check passes, UpdateTask posts userID, the stored old password and the new
 * one to UPDATE_PASSWORD_URL. Only status "1" stores the new password, in "config" and, when a
 * remembered password exists, in "rmpass". Otherwise both stores keep the old value.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.android.xf.data.DataManager;
import com.bellelio.android.xf.util.InputValidationUtil;
import com.bellelio.android.xf.util.Utils;

import java.util.HashMap;

/**
 * Changes the logged-in user's password: the new password (pass1) and its confirmation (pass2) go to
 * the store server with the stored one.
 */
public class UpdatePasswordActivity extends Activity {
	private EditText pass1, pass2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepassworditem);
		pass1 = (EditText) findViewById(R.id.pass1);
		pass2 = (EditText) findViewById(R.id.pass2);
	}

	public void goBack(View view) {
		super.onBackPressed();
	}

	public void submit(View view) {
		String password = pass1.getText().toString();
		int red = getResources().getColor(R.color.red);
		if (TextUtils.isEmpty(password))
			Utils.setHint(pass1, R.string.password_empty, red);
		else if (!InputValidationUtil.isPasswordValid(password))
			Utils.setHint(pass1, R.string.password_invalid, red);
		else if (TextUtils.isEmpty(pass2.getText()))
			Utils.setHint(pass2, R.string.confirm_password_empty, red);
		else if (!password.equals(pass2.getText().toString()))
			Utils.setHint(pass2, R.string.password_not_same, red);
		else {
			SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
			// The old password comes from preferences, not from the user; an empty string is sent
			// when none is stored.
			new UpdateTask().execute(sp.getString("userID", ""), sp.getString("password", ""), password);
		}
	}

	/**
	 * Params are userId, old password and new password, in that order; the new one is kept for
	 * onPostExecute.
	 */
	class UpdateTask extends AsyncTask<String, Void, String> {
		private String password;

		@Override
		protected String doInBackground(String... params) {
			password = params[2];
			HashMap<String, String> form = new HashMap<String, String>();
			form.put("userId", params[0]);
			form.put("oldPassword", params[1]);
			form.put("password", password);
			return DataManager.postForStatus(Constants.UPDATE_PASSWORD_URL, form);
		}

		@Override
		protected void onPostExecute(String status) {
			if ("1".equals(status)) {
				SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
				// Updating the stored copy keeps the next change on this screen sending the right
				// old password.
				sp.edit().putString("password", password).commit();
				SharedPreferences rm = getSharedPreferences("rmpass", MODE_PRIVATE);
				// The remembered copy is replaced only when one was saved, so an empty entry stays
				// empty.
				if (!TextUtils.isEmpty(rm.getString("upass", "")))
					rm.edit().putString("upass", password).commit();
				Toast.makeText(UpdatePasswordActivity.this, "密码已修改", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(UpdatePasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
