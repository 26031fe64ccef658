/*
 * Serves as a user settings menu: six rows, a back image and a logout button all route through one
 * onClick that matches the clicked view by identity. Only the first row opens Activity_Usermsg;
 * the back image finishes the screen. Logout blanks the remembered credentials in "rmpass" and the
 * profile keys in "config", then opens LogInActivity and finishes both this screen and the main
 * screen.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellelio.android.xf.R;

public class Activity_UserDetail extends Activity implements OnClickListener {
	RelativeLayout lly1, lly2, lly3, lly4, lly5, lly6;
	Button zhuxiao;
	ImageView fanhui;
	
	SharedPreferences sp;
	Editor prefEditor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userdetail);
		initView();
	}
	public void initView() {
		lly1 = (RelativeLayout) findViewById(R.id.lly1);
		lly2 = (RelativeLayout) findViewById(R.id.lly2);
		lly3 = (RelativeLayout) findViewById(R.id.lly3);
		lly4 = (RelativeLayout) findViewById(R.id.lly4);
		lly5 = (RelativeLayout) findViewById(R.id.lly5);
		lly6 = (RelativeLayout) findViewById(R.id.lly6);
		zhuxiao = (Button) findViewById(R.id.zhuxiao);
		fanhui = (ImageView) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(this);
		lly1.setOnClickListener(this);
		lly2.setOnClickListener(this);
		lly3.setOnClickListener(this);
		lly4.setOnClickListener(this);
		lly5.setOnClickListener(this);
		lly6.setOnClickListener(this);
		zhuxiao.setOnClickListener(this);
		// The editor is created once here and reused by the logout branch in onClick.
		sp=getSharedPreferences("rmpass", MODE_PRIVATE);
		
		prefEditor=sp.edit();
		
	}
	@Override
	public void onClick(View v) {
		// Views are compared by reference against the fields set in initView, so each listener
		// registration must match one branch.
		if (v == lly1) {
			//个人信息
			startActivity(new Intent(this, Activity_Usermsg.class));
		} else if (v == lly2) {
		} else if (v == lly3) {
		} else if (v == lly4) {
		} else if (v == lly5) {
		} else if (v == lly6) {
		} else if (v == fanhui) {
			finish();
		}else if(v==zhuxiao){
			// The keys are overwritten with "" rather than removed, so any reader using
			// getString(key, "") sees the same value either way.
			prefEditor.putString("uname", "");
			prefEditor.putString("upass", "");
			// commit writes synchronously, so the cleared values are stored before LogInActivity
			// starts.
			prefEditor.commit();
			//清空个人信息
			SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
			editor.putString("userID", "");
			editor.putString("userName", "");
			editor.putString("nickname", "");
			editor.putString("password", "");
			editor.putString("phone", "");
			editor.putString("shelfid","");
			editor.putString("officeid","");
			editor.putString("userrealname", "");
			editor.commit();
			Intent it=new Intent(this,LogInActivity.class);
			startActivity(it);
			finish();
			// The main screen is finished through its static instance field, which must be
			// non-null here or this line throws a NullPointerException.
			ActivityMainbook.instance.finish();
		}
	}

}
