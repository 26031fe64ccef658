package com.nordaren.meetingfeedback;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.eltavel.Activity.ChangePwdActivity;
import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.info.UserInfo;
import com.nordaren.util.BaseSharedPreferences;
import com.nordaren.util.HttpActivity;
import com.nordaren.util.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Login screen. It checks the user ID and password, then calls the getLoginInfo web service. A
 * loginFlag of 1 saves the user record, including the typed password, to BaseSharedPreferences and
 * opens BackQueryActivity. setViewData fills both fields from that saved record, so the last
 * successful login is remembered. The keyboard's NEXT action moves from ID to password, and GO on
 * the password field logs in. What back does depends on the fromJsxf extra.
 */
public class LoginActivity extends HttpActivity {

	private EditText userIdEdit, pwdEdit;
	private TextView tv_changepwd;
	/**
	 * Reused across attempts. onAfterRequest copies the password from here into the saved record,
	 * so it must hold the value that was sent.
	 */
	private UserInfo user;
	/**
	 * The same key is used both to save the record and to read it back for prefilling.
	 */
	public static final String TAG_SHAREDPREFERENCES_LOGIN = "tag_sharedpreferences_login";
	final int REQUESTCODE_LOGIN = 1;
	/**
	 * Read from the "fromJsxf" intent extra in initViews, and false when the extra is absent.
	 */
	private boolean fromJsxf = false;
	
	private void goMain(){
		goActivity(BackQueryActivity.class);
		// The activity is finished so that going back from the query screen does not return to the
		// login screen.
		finish();
	}

	private void doLogin(){
		if(user == null){
			user = new UserInfo();
		}
		user.userId = userIdEdit.getText().toString().trim();
		user.pwd = pwdEdit.getText().toString().trim();
		// Both values are trimmed, so whitespace-only input counts as empty. The ID is checked
		// before the password.
		if (user.userId.length() == 0) {
			toast("请输入用户名！", false);
		} else if (user.pwd.length() == 0) {
			toast("请输入密码！", false);
		} else {
		
			ArrayList<HttpUtil.BaseParam> baseParams = new ArrayList<>();
			baseParams.add(new HttpUtil.BaseParam("userId",user.userId));
			baseParams.add(new HttpUtil.BaseParam("password",""+user.pwd));
			callWebService(nameSpace, "getLoginInfo", baseParams,REQUESTCODE_LOGIN,REQUEST_TYPE_JSON,null);
		}
	}
	

	@Override
	public void onAfterRequest(Object result, int resultType,
			int requestCode, Serializable tag, int... progressParams) {
		try {
			if (requestCode == REQUESTCODE_LOGIN) {
				if(result != null){
					JSONObject obj = (JSONObject) result;
					// A missing loginFlag defaults to 0, which counts as a failed login.
					int loginFalg =  obj.optInt("loginFlag",0);
					if(loginFalg == 1){
						UserInfo userInfo = new UserInfo(obj);
						userInfo.pwd = user.pwd;
						BaseSharedPreferences sharedPre = new BaseSharedPreferences(
								LoginActivity.this);
						sharedPre.setInfo(TAG_SHAREDPREFERENCES_LOGIN, userInfo);
						goMain();
					}else{
						toast("用户名或密码错误");
					}
				}				
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// When launched with fromJsxf true, back leaves normally. Otherwise back goes through
		// onBack with the quit-hint string.
		if(fromJsxf){
			super.onBackPressed();
		}else{
			onBack(R.string.toast_quit_xyfk_hint);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		case R.id.login_login_btn:
			doLogin();
			break;
		}
	}
	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_login;
	}
	@Override
	protected void initViews() {
		fromJsxf = getIntent().getBooleanExtra("fromJsxf", false);
		userIdEdit = (EditText) findViewById(R.id.login_user_edit);
		pwdEdit = (EditText) findViewById(R.id.login_pwd_edit);
		tv_changepwd = (TextView) findViewById(R.id.tv_changepwd);
	}

	@Override
	protected void setViewData() {
		userIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean fullEvent = false;
				// The same key-event filter as the statistics screen: the action fires on a null
				// event or on key-down only, so key-up does not repeat it.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					if (actionId == EditorInfo.IME_ACTION_NEXT
							|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
						pwdEdit.requestFocus();
						fullEvent =  true;
					}
				}
				return fullEvent;
			}
		});
		pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean fullEvent = false;
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
							|| actionId == EditorInfo.IME_ACTION_GO) {
						doLogin();
						fullEvent =  true;
					}
				}
				return fullEvent;
			}
		});
		//修改密码
		tv_changepwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent;
				intent = new Intent(LoginActivity.this, ChangePwdActivity.class);
				startActivity(intent);
			}
		});	
		
		// 设置自动登入信息
		BaseSharedPreferences sharedPre = new BaseSharedPreferences(
						LoginActivity.this);
		// Nulls in the saved record become empty strings, so the fields never show "null".
		UserInfo userInfo = sharedPre.getInfo(TAG_SHAREDPREFERENCES_LOGIN, UserInfo.class);
		if (userInfo != null) {
			userIdEdit.setText(""+(userInfo.userId==null?"":userInfo.userId));
			pwdEdit.setText(""+(userInfo.pwd==null?"":""+userInfo.pwd));
		}
	}


}
