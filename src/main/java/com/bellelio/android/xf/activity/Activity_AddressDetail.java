/*
 * Shows one contact's details, passed in as intent extras, and offers a close button and a call
 * button. The seven extras are read in onCreate and copied into txt1 to txt7 as name, sex, phone,
 * email, department, position and nickname.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelio.android.xf.R;

public class Activity_AddressDetail extends Activity {
	ImageView close,boda;
	TextView txt1,txt2,txt3,txt4,txt5,txt6,txt7;
	String username,usernick,useremail,position,department,usersex,phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressdetail);
	
		close=(ImageView) findViewById(R.id.close);
	    boda=(ImageView) findViewById(R.id.boda);
	    txt1=(TextView) findViewById(R.id.txt1);
	  	txt2=(TextView) findViewById(R.id.txt2);
	  	txt3=(TextView) findViewById(R.id.txt3);	
	  	txt4=(TextView) findViewById(R.id.txt4);
	  	txt5=(TextView) findViewById(R.id.txt5);
	  	txt6=(TextView) findViewById(R.id.txt6);
	  	txt7=(TextView) findViewById(R.id.txt7);
	  	// A missing extra gives null, and setting null on a TextView leaves it showing empty text.
	  	Intent it=getIntent();
	    username=it.getStringExtra("username");
	  	usernick=it.getStringExtra("usernick");
	  	useremail=it.getStringExtra("useremail");
	  	position=it.getStringExtra("userposition");
	  	department=it.getStringExtra("userdepart");
	  	usersex=it.getStringExtra("usersex");
	  	phone=it.getStringExtra("userphone");
	  	txt1.setText(username);
	  	txt2.setText(usersex);
	  	txt3.setText(phone);
	  	txt4.setText(useremail);
	  	txt5.setText(department);
	  	txt6.setText(position);
	  	txt7.setText(usernick);
	  	
	  	setLis();
	}
	//关闭
	public void setLis(){
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity_AddressDetail.this.finish();
			}
		});
		
		boda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				// ACTION_CALL places the call directly rather than opening the dialer, and it
				// needs the call permission granted to the app.
				i.setAction(Intent.ACTION_CALL);
				i.setData(Uri.parse("tel:"+phone));
				startActivity(i);
			}
		});
	}
}
