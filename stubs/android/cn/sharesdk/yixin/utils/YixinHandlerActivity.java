// Stands in for ShareSDK's Yixin plug-in screen (cn.sharesdk.yixin.utils.YixinHandlerActivity): hands the message the Yixin client sent to onReceiveMessageFromYX.
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class YixinHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.hasExtra("title")) {
			YXMessage msg = new YXMessage();
			msg.title = intent.getStringExtra("title");
			msg.description = intent.getStringExtra("description");
			onReceiveMessageFromYX(msg);
		}
		finish();
	}

	public void onReceiveMessageFromYX(YXMessage msg) {
	}
}
