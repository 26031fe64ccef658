/*
 * Builds a WeChat web-page share from a map holding url, title, text and imageUrl, and hands it to
 * the installed client through the SDK. Both public shareImage overloads start a new thread,
 * because send downloads the thumbnail with a ten-second timeout. They differ only in how the
 * finished Message reaches the caller: a direct Callback call on that worker thread, or a post to
 * a Handler. send registers the app key before each request, so callers need no setup call first.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * WeChat counterpart of YxAccessAction: sends the map's url as a web page with its title, text
 * and the imageUrl thumbnail, to Moments when pengyouquan is set, else to a chat. The result goes
 * back as what = 2, arg1 = 1 (ok) or 2 (failed), arg2 = 1.
 */
public class WeixinAcessAction {

	public void shareImage(final Context context, final String appKey, final HashMap<String, Object> reqData,
			final boolean pengyouquan, final Handler.Callback call) {
		new Thread() {
			public void run() {
				// handleMessage runs here on the worker thread, so a callback that touches views
				// must switch to the UI thread itself.
				call.handleMessage(send(context, appKey, reqData, pengyouquan));
			}
		}.start();
	}

	public void shareImage(final Context context, final String appKey, final HashMap<String, Object> reqData,
			final boolean pengyouquan, final Handler call) {
		new Thread() {
			public void run() {
				// Handler.sendMessage delivers the result on the handler's own thread, so this
				// overload suits callers that update views.
				call.sendMessage(send(context, appKey, reqData, pengyouquan));
			}
		}.start();
	}

	private Message send(Context context, String appKey, HashMap<String, Object> reqData, boolean pengyouquan) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, appKey);
		api.registerApp(appKey);
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = (String) reqData.get("url");
		WXMediaMessage msg = new WXMediaMessage(webPage);
		// 标题最长512字节，描述最长1024字节
		msg.title = getLimitByteString((String) reqData.get("title"), 128 * 4);
		msg.description = getLimitByteString((String) reqData.get("text"), 128 * 8);
		// A missing imageUrl or a failed download leaves thumbData null; the request is still
		// built and sent without it.
		msg.thumbData = HttpUtil.getHttpFile((String) reqData.get("imageUrl"), 10000);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current millisecond count gives each request its transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = pengyouquan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		Message sharemsg = new Message();
		sharemsg.what = 2;
		sharemsg.arg2 = 1;
		// arg1 follows only sendReq's return value; arg2 is always 1 and what is always 2,
		// whichever branch runs.
		if (api.sendReq(req)) {
			sharemsg.arg1 = 1;// 分享成功
		} else {
			sharemsg.arg1 = 2;// 分享失败
			sharemsg.obj = new IllegalAccessException("分享失败");
		}
		return sharemsg;
	}

	/** Returns data whole when it is under byteLength UTF-8 bytes, else its first byteLength / 6 characters. */
	private String getLimitByteString(String data, int byteLength) {
		if (byteLength < 1 || data == null || data.length() < 1) {
			return "";
		}
		try {
			// With a limit of 512, a 600-character ASCII title is cut to 512 characters here.
			// Those are 512 bytes, which is not under 512, so it falls to byteLength / 6 and
			// returns the first 85 characters.
			if (data.length() > byteLength) {
				data = data.substring(0, byteLength);
			}
			if (data.getBytes("utf-8").length < byteLength) {
				return data;
			}
			// Dividing by 6 leaves room for the widest UTF-8 characters. For example, 200 Chinese
			// characters take 600 bytes, which is at least 512, so they also come out as 85
			// characters.
			return data.substring(0, byteLength / 6);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
}
