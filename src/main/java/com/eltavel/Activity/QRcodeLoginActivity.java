/*
 * Confirms a QR-code login for a TV device using the credentials saved on this phone. initViews
 * finds the views, and initData then reads the scanned code from the intent and the stored user
 * from shared preferences to build the request URL. Tapping the confirm area sends that URL
 * through getJson, and onAfterRequest reads the JSON reply to report success or failure.
 */
package com.eltavel.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaren.meetingfeedback.BackQueryActivity;
import com.nordaren.meetingfeedback.info.UserInfo;
import com.nordaren.util.BaseSharedPreferences;
import com.nordaren.util.HttpActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class QRcodeLoginActivity extends HttpActivity implements View.OnClickListener{

	private ImageView iv;
	private LinearLayout loginLayout;
	private Button bt_unlogin; 
	private ImageView mImageView;
	private TextView mTextView;
	private String qrcode;
	private String url;
	private UserInfo userInfo;
	private String username;
	private String userpwd;
	/**
	 * Request code passed to getJson and checked in onAfterRequest, so only this request's reply
	 * is handled there.
	 */
	private int R_CODE=1;
	/**
	 * Called from initView after all views are found, because it attaches listeners to them.
	 */
	private void initData(){
		mTextView.setText("江苏先锋智能TV登录确认");
		mImageView.setImageResource(R.drawable.tv);
		loginLayout.setOnClickListener(this);
		bt_unlogin.setOnClickListener(this);
		iv.setOnClickListener(this);
	    qrcode=getIntent().getStringExtra("qrcode");
	    userInfo = new BaseSharedPreferences(this).getInfo(TAG_SHAREDPREFERENCES_LOGIN, UserInfo.class);
		// Missing stored fields become empty strings, so the query always carries the username and
		// password keys.
		username=userInfo.userId==null? "":userInfo.userId;
		userpwd=userInfo.pwd==null? "":userInfo.pwd;
		// Each value is URL-encoded, so "a b&c" is sent as "a+b%26c" and cannot break the query. A
		// null qrcode would be appended as the text "null", but onClick never sends the request in
		// that case.
		url=getString(R.string.qrcode_login_url)+"?username="
				+encodeParam(username)+"&randnumber="+encodeParam(qrcode)+"&password="+encodeParam(userpwd);
	}
	/**
	 * Null passes through unchanged. UTF-8 is always available on the platform, so the checked
	 * exception is rethrown unchecked instead of being declared.
	 */
	private static String encodeParam(String value){
		if(value==null){
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	private void initView(){
		mImageView=(ImageView)findViewById(R.id.qr_iv);
		mTextView=(TextView) findViewById(R.id.qr_tv);
		iv=(ImageView) findViewById(R.id.iv);
		loginLayout=(LinearLayout)findViewById(R.id.ll_btn);
		bt_unlogin=(Button)findViewById(R.id.qr_btunlogin);
		
		initData();
	}
	@Override
	protected void initViews() {
		initView();
	}

	@Override
	protected void setViewData() {
		
	}

	
	@Override
	public void onAfterRequest(Object result, int resultType, int requestCode, Serializable tag, int... progressParams) {
		// A null result is treated as a network failure. A "result" of "1" means the login was
		// granted and the screen closes; any other reply shows the server's "message" or a default
		// failure text.
		if(requestCode==R_CODE){
			JSONObject obj = (JSONObject) result;
			if (obj == null) {
				toast("网络连接失败");
			} else if ("1".equals(obj.optString("result"))) {
				toast("授权成功");
				onBackPressed();
			} else {
				toast(obj.optString("message", "授权失败"));
			}
		}
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_qrcodelogin;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_btn:// 登录
			// Without a scanned code, the tap does nothing.
			if(qrcode!=null){
			getJson(url, R_CODE, 1);
			}
			break;
		case R.id.qr_btunlogin://重新登录
			// Opens BackQueryActivity and then leaves this screen, so returning does not come back
			// to the confirmation.
			Intent intent=new Intent(this,BackQueryActivity.class);
			startActivity(intent);
			onBackPressed();
			break;
			
		case R.id.iv:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Shared-preferences key under which the logged-in UserInfo is read.
	 */
	public static final String TAG_SHAREDPREFERENCES_LOGIN = "tag_sharedpreferences_login";
}
