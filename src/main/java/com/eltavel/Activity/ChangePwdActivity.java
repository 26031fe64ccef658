/*
 * Checks the password form locally, then sends updatePassword through the inherited web service
 * call. onAfterRequest reads the JSON reply under the same request code. setViewData prefills the
 * user field from the stored login info, and both it and doChange rely on initViews having found
 * the fields.
 */
package com.eltavel.Activity;

import android.view.View;
import android.widget.EditText;

import com.nordaren.meetingfeedback.LoginActivity;
import com.nordaren.meetingfeedback.info.UserInfo;
import com.nordaren.util.BaseSharedPreferences;
import com.nordaren.util.HttpActivity;
import com.nordaren.util.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 修改密码: user id, old password and the new one twice, sent to updatePassword.
 */
public class ChangePwdActivity extends HttpActivity {

	private EditText userIdEdit, oldPwdEdit, newPwdEdit, newPwdAgainEdit;
	final int REQUESTCODE_CHANGEPWD = 1;

	private void doChange() {
		String userId = userIdEdit.getText().toString().trim();
		String oldPwd = oldPwdEdit.getText().toString().trim();
		String newPwd = newPwdEdit.getText().toString().trim();
		// All four values are trimmed, so surrounding spaces neither count as input nor take part
		// in the comparisons.
		String newPwdAgain = newPwdAgainEdit.getText().toString().trim();
		// Checks run in order and only the first failure is shown; nothing is sent until all of
		// them pass.
		if (userId.length() == 0) {
			toast("请输入用户名！", false);
		} else if (oldPwd.length() == 0) {
			toast("请输入原密码！", false);
		} else if (newPwd.length() == 0) {
			toast("请输入新密码！", false);
		} else if (!newPwd.equals(newPwdAgain)) {
			toast("两次输入的新密码不一致！", false);
		} else if (newPwd.equals(oldPwd)) {
			toast("新密码不能与原密码相同！", false);
		} else {
			ArrayList<HttpUtil.BaseParam> baseParams = new ArrayList<HttpUtil.BaseParam>();
			baseParams.add(new HttpUtil.BaseParam("userId", userId));
			baseParams.add(new HttpUtil.BaseParam("oldPassword", oldPwd));
			baseParams.add(new HttpUtil.BaseParam("newPassword", newPwd));
			callWebService(nameSpace, "updatePassword", baseParams, REQUESTCODE_CHANGEPWD, 1, null);
		}
	}

	@Override
	public void onAfterRequest(Object result, int resultType, int requestCode, Serializable tag, int... progressParams) {
		if (requestCode == REQUESTCODE_CHANGEPWD) {
			JSONObject obj = (JSONObject) result;
			// A null result means the call gave no reply; resultFlag 1 is success, and anything
			// else shows the server's message or a default.
			if (obj == null) {
				toast("网络连接失败");
			} else if (obj.optInt("resultFlag", 0) == 1) {
				toast("密码修改成功，请用新密码登录");
				// The screen closes only on success; on failure the fields stay for another try.
				finish();
			} else {
				toast(obj.optString("message", "密码修改失败"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		case R.id.changepwd_ok_btn:
			doChange();
			break;
		}
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_change_pwd;
	}

	@Override
	protected void initViews() {
		userIdEdit = (EditText) findViewById(R.id.changepwd_user_edit);
		oldPwdEdit = (EditText) findViewById(R.id.changepwd_old_edit);
		newPwdEdit = (EditText) findViewById(R.id.changepwd_new_edit);
		newPwdAgainEdit = (EditText) findViewById(R.id.changepwd_new_again_edit);
	}

	@Override
	protected void setViewData() {
		UserInfo userInfo = new BaseSharedPreferences(this).getInfo(LoginActivity.TAG_SHAREDPREFERENCES_LOGIN, UserInfo.class);
		if (userInfo != null && userInfo.userId != null) {
			userIdEdit.setText(userInfo.userId);
		}
	}
}
