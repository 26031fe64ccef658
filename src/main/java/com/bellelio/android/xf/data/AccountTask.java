/*
 * Registers or logs in a user in the background while a modal progress dialog is shown. The
 * constructor chooses the labels, URL, result messages and password form field name from the type.
 * execute takes the email and password, plus a nickname when registering. The XML response is
 * parsed into a User. onPostExecute then either saves the account fields to the "config"
 * preferences and broadcasts "account_success", or shows a toast.
 */
package com.bellelio.android.xf.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.bellelio.android.xf.R;
import com.bellelio.app.common.HttpManager;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class AccountTask extends AsyncTask<String, Void, Void> {

	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_LOG_IN = 2;
	private int type;
	private ProgressDialog progressDialog;
	private Context mContext;
	private String titleString, messageString;
	private String url;
	private String passwordParamName;
	private int tipFail, tipSuccess;
	private String email;
	private String password;
	private String nickname;

	public AccountTask(Context context, int type) {
		this.type = type;
		this.mContext = context;
		Resources resources = mContext.getResources();
		// Any other type leaves url, the strings and the tip IDs unset.
		switch (type) {
		case TYPE_REGISTER:
			titleString = resources.getString(R.string.register);
			messageString = resources.getString(R.string.being_register);
			url = Constants.REGISTER_URL;
			tipFail = R.string.register_failed;
			tipSuccess = R.string.register_success;
			// The two endpoints use different form field names for the password: "password" to
			// register and "userPassword" to log in.
			passwordParamName = "password";
			break;
		case TYPE_LOG_IN:
			titleString = resources.getString(R.string.log_in);
			messageString = resources.getString(R.string.being_log_in);
			url = Constants.LOGIN_URL;
			tipFail = R.string.log_in_failed;
			tipSuccess = R.string.log_in_success;
			passwordParamName = "userPassword";
			break;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The last argument makes the dialog non-cancelable, so it stays until onPostExecute
		// dismisses it.
		progressDialog = ProgressDialog.show(mContext, titleString,
				messageString, false, false);
	}

	private User user;

	@Override
	protected Void doInBackground(String... params) {

		HashMap<String, String> formData = new HashMap<String, String>(3);
		email = params[0];
		password = params[1];
		System.out.println(email);
		formData.put("userName", email);
		formData.put(passwordParamName, password);

		// Registering requires a third parameter; with only two, params[2] throws
		// ArrayIndexOutOfBoundsException.
		if (type == TYPE_REGISTER) {
			nickname = params[2];
			formData.put("nickName", nickname);
		}

		String result = HttpManager.postDataToUrl(url, formData);
		System.out.println("result      " + result);
		// A null or empty response leaves user null, and onPostExecute then shows the
		// network-status toast.
		if (!TextUtils.isEmpty(result)) {
			 ByteArrayInputStream is ;
			try {
				is = new ByteArrayInputStream(result.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				// This also returns before user is created, which leads to the same network toast.
				return null;
			}

			user = new User();
			// The handler fills the User fields in place from the XML stream.
			DataManager.decodeModel(is, new UserModelXMLHandler(user));
		}
		return null;
	}

	private static final int USER_NAME_EXIST = 1, USER_NAME_NOT_EXIST = 2,
			PASSWORD_WRONG = 3;

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		progressDialog =null ;
		// Here user is null only when the request gave no usable body.
		if (user == null) {
			Toast.makeText(mContext, "请查看网络状况", Toast.LENGTH_SHORT).show();
			return;
		}

		// A null status with a non-null ID counts as success. A null status with no ID shows the
		// failure message for this type.
		if(user.getStatus() == null){
			if (user.getId() != null) {
				SharedPreferences.Editor editor = mContext.getSharedPreferences(
						"config", Context.MODE_PRIVATE).edit();
				editor.putString("userID", user.getId());
				editor.putString("userName", email);
				editor.putString("nickname", user.getNickName());
				editor.putString("password", password);
				editor.putString("phone", user.getPhone());
				editor.putString("shelfid", user.getShelfId());
				editor.putString("officeid", user.getOfficeId());
				editor.putString("userrealname", user.getUserRealname());
				// commit writes synchronously, so receivers of the broadcast below can already
				// read the new values.
				editor.commit();
				mContext.sendBroadcast(new Intent("account_success"));
			}else{
				Toast.makeText(mContext, tipFail, Toast.LENGTH_SHORT).show();
			}
		}else {
			// A non-numeric status makes parseInt throw NumberFormatException on the UI thread.
			int status = Integer.parseInt(user.getStatus());
			System.out.println("status```````````"+status+" user.getStatus()  "+user.getStatus());
			switch (status) {
			case USER_NAME_EXIST:
				break;
			case USER_NAME_NOT_EXIST:
				break;
			case PASSWORD_WRONG:
				break;
			}
		}
	}
}
