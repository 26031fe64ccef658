/*
 * Shows the message text passed in the "content" intent extra and finishes when the close button
 * is tapped.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.bellelio.android.xf.R;

public class Activity_XiaoxiDetail extends Activity{
	TextView msgtxt;
	Button close;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaoxidetail);
		msgtxt = (TextView) findViewById(R.id.xiaoxitxt);
		close=(Button)findViewById(R.id.close);
		Intent it = getIntent();
		// getStringExtra returns null when the extra is absent, so the caller must supply
		// "content" for any text to appear.
		msgtxt.setText(it.getStringExtra("content"));
		setLis();
	}
	
	public void setLis(){
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
