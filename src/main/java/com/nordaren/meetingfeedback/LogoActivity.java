package com.nordaren.meetingfeedback;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.eltavel.Activity.R;
import com.nordaren.util.ApplicationUpdater;
import com.nordaren.util.HttpActivity;

import java.io.Serializable;

/**
 * Splash screen. initViews schedules the goLogin runnable on the base handler to run after 3000
 * ms, which opens LoginActivity and finishes this screen. Any activity result, and any failed
 * update reported by ApplicationUpdater, also leads to goLogin.
 */
public class LogoActivity extends HttpActivity implements ApplicationUpdater.OnAfterUpdateListener {
	private final int LOGO_TIME = 1000;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
	}
	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_logo;
	}
	@Override
	protected void initViews() {
		// getHandler must return a non-null handler here, or postDelayed fails.
		getHandler().postDelayed(goLogin,3000);
	}
	private Runnable goLoginThread = new Runnable() {

		@Override
		public void run() {
			
		
		}
	};
	private Runnable goLogin = new Runnable() {

		@Override
		public void run() {
			goLogin();
		}
	};
	
	
	@Override
	protected void setViewData() {
	}	
	
	@Override
	public void onAfterRequest(Object result, int resultType,
			int requestCode, Serializable tag, int... progressParams) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Whatever the request or result code, the app moves on to the login screen.
		goLogin();
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void goLogin(){
		goActivity(LoginActivity.class);
		finish();
	}
	@Override
	public void onAfterUpdate(boolean fail, String msg) {
		// Only a failed update shows the message and moves on; a successful one does nothing here.
		if(fail){
			toast(msg);
			goLogin();
		}
	}
}
