/*
 * Shares a web page to Yixin from a new background thread. Each shareWeb overload reads url,
 * title, text and imageUrl from reqData, trims title and text to UTF-8 byte limits, fetches
 * thumbnail bytes through HttpUtil and sends a SendMessageToYX request, with isPyq choosing scene
 * 1 over 0. The overloads run the same steps. Only the Handler overload reports the outcome,
 * posting a what=2 message whose arg1 is 1 for success and 2 for failure.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.sharesdk.framework.ShareSDK;

import com.nordaren.androidshare.R;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class YxAccessAction {

	/**
	 * Returns as soon as the thread starts; the thumbnail fetch and the send run on that thread.
	 */
	public void shareWeb(final Context context, String appKey, final HashMap<String, Object> reqData,
			final boolean isPyq, final Handler.Callback call) {
		Thread thread = new Thread() {

			public String getLimitByteString(String data, int byteLength) {
				// Null or empty text, or a non-positive limit, gives "", so title and description
				// are never null.
				if (byteLength < 1 || data == null || data.length() < 1) {
					return "";
				}
				try {
					// Each char encodes to at least one UTF-8 byte, so cutting to byteLength chars
					// first bounds the work. The text is returned whole when its encoded size is
					// below byteLength, else cut to byteLength / 6 characters.
					if (data.length() > byteLength) {
						data = data.substring(0, byteLength);
					}
					int byteLengthTmp = data.getBytes("utf-8").length;
					// The test is strict, so text encoding to exactly the limit, for example 512
					// bytes for a title, is also cut.
					if (byteLengthTmp < byteLength) {
						return data;
					}
					return data.substring(0, byteLength / 6);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return "";
				}
			}

			public byte[] getUrlBytes(String imageUrlStr) {
				return HttpUtil.getHttpFile(imageUrlStr, 10000);
			}

			public void run() {
				// The key comes from the appKey_yx string resource, and a fresh API object is
				// created and registered for every share.
				IYXAPI api = YXAPIFactory.createYXAPI(context, context.getString(R.string.appKey_yx));
				api.registerApp();
				// Values are cast to String, so a non-String under these keys throws
				// ClassCastException on the worker thread; absent keys give null.
				String imageUrl = (String) reqData.get("imageUrl");
				String url = (String) reqData.get("url");
				String description = (String) reqData.get("text");
				String title = (String) reqData.get("title");
				YXWebPageMessageData webPage = new YXWebPageMessageData();
				webPage.webPageUrl = url;
				YXMessage msg = new YXMessage(webPage);
				// Title limit is 512 bytes and description limit 1024 bytes. A 200-char title of
				// 3-byte characters encodes to 600 bytes and is cut to 85 characters.
				msg.title = getLimitByteString(title, 128 * 4);
				msg.description = getLimitByteString(description, 128 * 8);
				byte[] thumb = getUrlBytes(imageUrl);
				msg.thumbData = thumb;
				SendMessageToYX.Req req = new SendMessageToYX.Req();
				// The transaction label is this thread's CPU time in milliseconds.
				req.transaction = String.valueOf(SystemClock.currentThreadTimeMillis());
				req.message = msg;
				req.scene = isPyq ? 1 : 0;
				api.sendRequest(req);
			}

		};
		thread.start();
	}

	public void shareWeb(final Context context, String appKey, final HashMap<String, Object> reqData,
			final boolean isPyq, final Handler call) {
		Thread thread = new Thread() {

			public String getLimitByteString(String data, int byteLength) {
				if (byteLength < 1 || data == null || data.length() < 1) {
					return "";
				}
				try {
					if (data.length() > byteLength) {
						data = data.substring(0, byteLength);
					}
					int byteLengthTmp = data.getBytes("utf-8").length;
					if (byteLengthTmp < byteLength) {
						return data;
					}
					return data.substring(0, byteLength / 6);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return "";
				}
			}

			public byte[] getUrlBytes(String imageUrlStr) {
				return HttpUtil.getHttpFile(imageUrlStr, 10000);
			}

			public void run() {
				IYXAPI api = YXAPIFactory.createYXAPI(context, context.getString(R.string.appKey_yx));
				api.registerApp();
				String imageUrl = (String) reqData.get("imageUrl");
				String url = (String) reqData.get("url");
				String description = (String) reqData.get("text");
				String title = (String) reqData.get("title");
				YXWebPageMessageData webPage = new YXWebPageMessageData();
				webPage.webPageUrl = url;
				YXMessage msg = new YXMessage(webPage);
				msg.title = getLimitByteString(title, 128 * 4);
				msg.description = getLimitByteString(description, 128 * 8);
				byte[] thumb = getUrlBytes(imageUrl);
				msg.thumbData = thumb;
				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = String.valueOf(SystemClock.currentThreadTimeMillis());
				req.message = msg;
				req.scene = isPyq ? 1 : 0;
				// sendRequest's boolean decides which message is posted to call.
				if (api.sendRequest(req)) {
					// Both outcomes use what=2 and arg2=1, so receivers tell them apart by arg1.
					// On success obj is the platform ShareSDK returns for WechatMoments; on
					// failure it is an IllegalAccessException.
					Message sharemsg = new Message();
					sharemsg.what = 2;
					sharemsg.arg1 = 1;// 分享成功
					sharemsg.arg2 = 1;
					sharemsg.obj = ShareSDK.getPlatform("WechatMoments");

					// Handler.sendMessage queues the message on the handler's looper, so the reply
					// is handled there, not on this worker.
					call.sendMessage(sharemsg);
				} else {
					Message sharemsg = new Message();
					sharemsg.what = 2;
					sharemsg.arg1 = 2;// 分享失败
					sharemsg.arg2 = 1;
					sharemsg.obj = new IllegalAccessException("分享失败");

					call.sendMessage(sharemsg);

					System.out.println("success:false");
				}
			}

		};
		thread.start();
	}

}
