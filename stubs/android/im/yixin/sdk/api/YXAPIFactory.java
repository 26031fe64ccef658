// Stands in for the Yixin SDK's im.yixin.sdk.api.YXAPIFactory: the API takes a share request and logs it as the Yixin client would take it.
package im.yixin.sdk.api;

import android.content.Context;
import android.util.Log;

public class YXAPIFactory {

	public static IYXAPI createYXAPI(Context context, final String appId) {
		return new IYXAPI() {
			private boolean registered;

			public boolean registerApp() {
				registered = appId != null && appId.length() > 0;
				Log.i("Yixin", "registerApp " + appId + " " + registered);
				return registered;
			}

			/** Refused when the app is not registered or the message has no web page address. */
			public boolean sendRequest(BaseReq req) {
				if (!registered || !(req instanceof SendMessageToYX.Req))
					return false;
				SendMessageToYX.Req send = (SendMessageToYX.Req) req;
				YXMessage msg = send.message;
				if (msg == null || msg.messageData == null || msg.messageData.webPageUrl == null
						|| msg.messageData.webPageUrl.length() == 0)
					return false;
				Log.i("Yixin", "scene=" + send.scene + " title=" + msg.title + " description=" + msg.description + " url="
						+ msg.messageData.webPageUrl + " thumb=" + (msg.thumbData == null ? 0 : msg.thumbData.length));
				return true;
			}
		};
	}
}
