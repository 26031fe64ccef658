/*
 * Yixin SDK broadcast receiver whose only addition is the app id it returns.
 */
package cn.sharesdk.onekeyshare;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;

public class YxReciever extends YXAPIBaseBroadcastReceiver {

	@Override
	protected String getAppId() {
		return "YOUR_YIXIN_APP_ID";
	}

}
