/*
 * Receives messages through the inherited ShareSDK handler activity and prints each title and
 * description, joined by '#'.
 */
package com.eltavel.Activity.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

/**
 *易信回调
 */
public class YXEntryActivity extends YixinHandlerActivity {
	@Override
	public void onReceiveMessageFromYX(YXMessage msg) {
		System.out.println("msg:"+msg.title+"#"+msg.description);
	}
}
