/*
 * Displays the logged-in user's name, nickname and phone from the "config" preferences. It also
 * links to the password-change screen and to UpdateNick, and passes the stored userID to
 * UpdateNick as "userid".
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelio.android.xf.R;

public class Activity_Usermsg extends Activity  {
	TextView birthday,nickName,uName,phone;
	RelativeLayout updatePasswordRow;
	RelativeLayout nickRow;
	
	SharedPreferences sp;
	String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gerenxxactivity);
		// initView must run first because it assigns sp and the row views that setLis and the
		// reads below depend on.
		initView();
		setLis();
		String userName=sp.getString("userName", "");
		String nickname=sp.getString("nickname", "");
		sp.getString("userID", "");
		String phoneNumber=sp.getString("phone", "");
		// userId is kept in a field so the nickname-row listener can send it; it is an empty
		// string if no "userID" is stored.
		userId=sp.getString("userID", "");
		
		// The text is set only in onCreate, so a value changed on another screen appears here only
		// after this activity is created again.
		nickName.setText(nickname);
		uName.setText(userName);
		phone.setText(phoneNumber);
	}
	
	
	public void fanHui(View v){
		finish();
	}

	public void initView(){
		nickName=(TextView)findViewById(R.id.unickname);
		uName=(TextView)findViewById(R.id.uname);
		phone=(TextView)findViewById(R.id.phone);
		updatePasswordRow=(RelativeLayout)findViewById(R.id.toupdate);
		nickRow=(RelativeLayout)findViewById(R.id.llytonick);
		
		sp=getSharedPreferences("config", MODE_PRIVATE);
	}

	public void setLis(){
		updatePasswordRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_Usermsg.this,UpdatePasswordActivity.class));
			}
		});
		nickRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(Activity_Usermsg.this,UpdateNick.class);
				it.putExtra("userid", userId);
				startActivity(it);
			}
		});
	}

}
