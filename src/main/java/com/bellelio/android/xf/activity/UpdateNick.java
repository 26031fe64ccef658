/*
 * Edits the nickname kept under "nickname" in the "config" preferences. The field starts with that
 * stored value, submit checks the input locally, and UpdateTask posts it with the userid extra to
 * UPDATE_NICK_URL. Only a reply status of "1" writes the new name back and closes the screen. Any
 * other status, or none at all, leaves the stored name unchanged and shows a failure toast.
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
 * Changes the user's nickname (extra userid) on the store server and in the stored account.
 */
public class UpdateNick extends Activity {
	private EditText nickEditText;
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatanick);
		// Null when the extra is missing, in which case the form carries a null userId.
		userID = getIntent().getStringExtra("userid");
		nickEditText = (EditText) findViewById(R.id.nick);
		nickEditText.setText(getSharedPreferences("config", MODE_PRIVATE).getString("nickname", ""));
	}

	public void goBack(View view) {
		super.onBackPressed();
	}

	public void submit(View view) {
		String nickname = nickEditText.getText().toString();
		int red = getResources().getColor(R.color.red);
		// Empty or invalid input stays on screen with a red hint; only valid input starts a
		// request.
		if (TextUtils.isEmpty(nickname))
			Utils.setHint(nickEditText, R.string.nickname_empty, red);
		else if (!InputValidationUtil.isNicknameValid(nickname))
			Utils.setHint(nickEditText, R.string.nickname_invalid, red);
		else
			new UpdateTask().execute(userID, nickname);
	}

	/**
	 * Params are the userID, then the nickname. The name is kept in a field so onPostExecute,
	 * which sees only the status, can store it.
	 */
	class UpdateTask extends AsyncTask<String, Void, String> {
		private String nickname;

		@Override
		protected String doInBackground(String... params) {
			nickname = params[1];
			HashMap<String, String> form = new HashMap<String, String>();
			form.put("userId", params[0]);
			form.put("nickName", nickname);
			return DataManager.postForStatus(Constants.UPDATE_NICK_URL, form);
		}

		@Override
		protected void onPostExecute(String status) {
			// postForStatus gives null when the network or the parse fails, and that also falls to
			// the failure branch.
			if ("1".equals(status)) {
				SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
				editor.putString("nickname", nickname);
				editor.commit();
				Toast.makeText(UpdateNick.this, "昵称已修改", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(UpdateNick.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
