// Stands in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: the API takes a share request and logs it as the WeChat client would take it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private boolean registered;

			public boolean registerApp(String appId) {
				registered = appId != null && appId.length() > 0;
				return registered;
			}

			/** Refused when the app is not registered, the message has no web page address or the thumbnail passes 32 KB. */
			public boolean sendReq(BaseReq req) {
				if (!registered || !(req instanceof SendMessageToWX.Req))
					return false;
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				WXMediaMessage msg = send.message;
				if (msg == null || msg.mediaObject == null || msg.mediaObject.webpageUrl == null
						|| msg.mediaObject.webpageUrl.length() == 0 || (msg.thumbData != null && msg.thumbData.length > 32 * 1024))
					return false;
				Log.i("WeChat", "scene=" + send.scene + " title=" + msg.title + " description=" + msg.description + " url="
						+ msg.mediaObject.webpageUrl + " thumb=" + (msg.thumbData == null ? 0 : msg.thumbData.length));
				return true;
			}
		};
	}
}
