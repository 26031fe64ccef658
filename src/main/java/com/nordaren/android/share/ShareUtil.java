/*
 * Wraps the share SDK for one context: the constructor starts the SDK, share fills and shows a
 * one-key share dialog, and the shareToSina, shareToWx and shareToYx methods post straight to one
 * platform from a parameter map that initParams can build. Sina results reach
 * platformActionListener, which turns them into MSG_SHOW_NOTIFY messages on handler; handleMessage
 * then shows a status notification and schedules a MSG_CANCEL_NOTIFY that clears it. The
 * OnekeyShare in oks is shared state: setCustomerLogo and setTag add to it, and the next share
 * call consumes and clears it.
 */
package com.nordaren.android.share;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.WeixinAcessAction;
import cn.sharesdk.onekeyshare.YxAccessAction;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.nordaren.androidshare.R;

import java.util.HashMap;

/**
 * 配置：
 * 
 * 1、在res/values添加string资源
 * 
 * <string name="appKey">YOUR_WEIXIN_APP_ID</string>
 * 
 * <string name="appKey_yx">YOUR_YIXIN_APP_ID</string>
 * 
 * 2、在调用分享的类中添加
 * 
 * void onCreate(Bundle saveInstance){
 * ShareUtil util = ShareUtil.getInstance(this);
 * }
 * 
 */

public class ShareUtil implements Handler.Callback {
	/**
	 * The Sina confirmation dialog last built; each dialog call of shareToSina dismisses an open
	 * one before replacing it.
	 */
	private Dialog dialog;
	public Context context;
	/**
	 * Pending one-key share, created lazily by setCustomerLogo, setTag or share and reset to null
	 * once share has shown it, so settings apply only to the next share.
	 */
	OnekeyShare oks = null;

	/**
	 * Attached to the Sina dialog's cancel button; the dialog's share button gets its own listener
	 * when the dialog is built.
	 */
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.share_to_cancell) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} else if (id == R.id.share_to_share) {

			}
		}
	};

	/**
	 * Returns this so logo and tag calls can be chained before share; they stay attached only
	 * until that share call.
	 */
	public ShareUtil setCustomerLogo(Bitmap logo, String label, View.OnClickListener ocListener) {
		if (oks == null) {
			oks = new OnekeyShare();
		}
		oks.setCustomerLogo(logo, label, ocListener);
		return this;
	}

	public ShareUtil setTag(String key, String value) {
		if (oks == null) {
			oks = new OnekeyShare();
		}
		oks.setTag(key, value);
		return this;
	}

	/**
	 * Defaults to the application icon; share uses iconResId and showNotification uses notifyIcon,
	 * so the two can be changed separately.
	 */
	public int iconResId;
	public int notifyIcon;
	public String notifyTitle;

	/**
	 * Every construction calls ShareSDK.initSDK, which stop or ShareSDK.stopSDK undoes when the
	 * owner is destroyed.
	 */
	public ShareUtil(Context context) {
		this.context = context;
		iconResId = context.getApplicationInfo().icon;
		notifyIcon = iconResId;
		notifyTitle = context.getString(R.string.app_name);
		initSDK();
	}

	public void initSDK() {
		ShareSDK.initSDK(context);
	}

	/**
	 * Returns a new instance on each call, so each call initializes the SDK again; nothing is
	 * cached.
	 */
	public static ShareUtil getInstance(Context context) {
		return new ShareUtil(context);
	}

	public void stop() {
		ShareSDK.stopSDK(context);
	}

	public void shareToYx(HashMap<String, Object> reqData, boolean pengyouquan, Handler.Callback callback) {
		YxAccessAction action = new YxAccessAction();
		action.shareWeb(context, context.getResources().getString(R.string.appKey_yx), reqData, pengyouquan, callback);
	}

	/**
	 * Same as the overload above, but this object's handler is passed instead of a caller's
	 * callback.
	 */
	public void shareToYx(HashMap<String, Object> reqData, boolean pengyouquan) {
		YxAccessAction action = new YxAccessAction();
		action.shareWeb(context, context.getResources().getString(R.string.appKey_yx), reqData, pengyouquan, handler);
	}

	/**
	 * Sends through the Weixin action with the app id from the appKey string resource; pengyouquan
	 * is passed through unchanged.
	 */
	public void shareToWx(HashMap<String, Object> reqData, boolean pengyouquan, Handler.Callback callback) {
		WeixinAcessAction action = new WeixinAcessAction();
		action.shareImage(context, context.getResources().getString(R.string.appKey), reqData, pengyouquan, callback);
	}

	public void shareToWx(HashMap<String, Object> reqData, boolean pengyouquan) {
		WeixinAcessAction action = new WeixinAcessAction();
		action.shareImage(context, context.getResources().getString(R.string.appKey), reqData, pengyouquan, handler);
	}

	/**
	 * Turns Sina results into handler messages: arg1 is 1 for success and 2 for error or cancel,
	 * and only arg1 decides what handleMessage shows.
	 */
	PlatformActionListener platformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Message msg = new Message();
			msg.what = MSG_SHOW_NOTIFY;
			msg.arg1 = 2;
			msg.arg2 = 1;
			msg.obj = new IllegalAccessException("分享失败");
			handler.sendMessage(msg);
			System.out.println("success:false");
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// 转换成自定义的事件
			Message msg = new Message();
			msg.what = MSG_SHOW_NOTIFY;
			msg.arg1 = 1;
			msg.arg2 = 1;
			msg.obj = ShareSDK.getPlatform("SinaWeibo");
			handler.sendMessage(msg);

		}

		@Override
		public void onCancel(Platform platform, int action) {
			// 转换成自定义的事件
			Message msg = new Message();
			msg.what = MSG_SHOW_NOTIFY;
			msg.arg1 = 2;
			msg.arg2 = 1;
			msg.obj = new IllegalAccessException("分享失败");
			handler.sendMessage(msg);
			System.out.println("success:false");
		}
	};

	/**
	 * Copies each non-null argument into reqData under its key, with siteName stored as "site";
	 * null arguments leave existing entries untouched. A null map is replaced by a new one, so
	 * callers must use the returned map.
	 */
	public HashMap<String, Object> initParams(HashMap<String, Object> reqData, String title, String titleUrl,
			String text, String imagePath, String imageUrl, String url, String comment, String siteName, String siteUrl) {
		if (reqData == null) {
			reqData = new HashMap<String, Object>();
		}
		if (title != null) {
			reqData.put("title", title);
		}
		if (titleUrl != null) {
			reqData.put("titleUrl", titleUrl);
		}
		if (text != null) {
			reqData.put("text", text);
		}
		if (imagePath != null) {
			reqData.put("imagePath", imagePath);
		}
		if (imageUrl != null) {
			reqData.put("imageUrl", imageUrl);
		}
		if (url != null) {
			reqData.put("url", url);
		}
		if (comment != null) {
			reqData.put("comment", comment);
		}
		if (siteName != null) {
			reqData.put("site", siteName);
		}
		if (siteUrl != null) {
			reqData.put("siteUrl", siteUrl);
		}
		return reqData;
	}

	/**
	 * With isShowDialog false this behaves like shareToSina(reqData). Otherwise the text is
	 * trimmed and shown in a dialog, and the post is sent only when its share button is tapped.
	 * The map must hold a "text" entry, or text.length() throws.
	 */
	public void shareToSina(HashMap<String, Object> reqData, boolean isShowDialog) {
		if (!isShowDialog) {
			shareToSina(reqData);
		} else {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			String text = (String) reqData.get("text");
			String url = (String) reqData.get("url");

			int lengthUrl = url == null ? 0 : url.length();
			reqData.remove("imageUrl");
			String imageUrl = (String) reqData.get("imageUrl");
			int imageUrlLength = imageUrl == null ? 0 : imageUrl.length();
			// The dialog budget is 115 characters, and imageUrlLength is 0 because the entry was
			// just removed. Example: a 130-character text with a 20-character url is cut to 95,
			// then the url is appended to give 115.
			if (text.length() > 115 - imageUrlLength) {
				if (115 - imageUrlLength > 0) {
					text = text.substring(0, 115 - imageUrlLength - lengthUrl);
				}
			}
			if (url != null) {
				text = text + url;
			}
			reqData.put("text", text);

			// A new dialog each time; back, outside touches and the cancel button dismiss it
			// without posting.
			dialog = new Dialog(context, R.style.dialog_mine);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			View contentView = LayoutInflater.from(context).inflate(R.layout.activity_sina, null);

			ImageView sinaIconview = (ImageView) contentView.findViewById(R.id.sina_icon);

			View view = contentView.findViewById(R.id.share_to_cancell);
			view.setOnClickListener(viewOnClickListener);
			view = contentView.findViewById(R.id.share_to_share);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					// Reads the text back from the dialog view, so whatever the view holds at tap
					// time is posted and written back into reqData.
					String text = "" + ((TextView) dialog.findViewById(R.id.sina_text)).getText();
					reqData.put("text", text);

					SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
					sp.setText(text);
					sp.setUrl("" + reqData.get("url"));
					sp.setImagePath("" + reqData.get("imagePath"));

					Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
					// Results go to platformActionListener, so the outcome appears as a status
					// notification.
					sina.setPlatformActionListener(platformActionListener);
					sina.share(sp);

				}
			});

			TextView tv = (TextView) contentView.findViewById(R.id.sina_text);
			tv.setText(text);
			sinaIconview.setImageDrawable(BitmapDrawable.createFromPath("" + reqData.get("imagePath")));
			dialog.setContentView(contentView);
			dialog.show();
		}
	}

	/**
	 * Same trimming and posting as shareToSina(reqData), but results go to the caller's listener
	 * instead of the notification flow.
	 */
	public void shareToSina(HashMap<String, Object> reqData, PlatformActionListener platformActionListener) {
		String text = (String) reqData.get("text");
		String url = (String) reqData.get("url");

		int lengthUrl = url == null ? 0 : url.length();
		reqData.remove("imageUrl");
		String imageUrl = (String) reqData.get("imageUrl");
		int imageUrlLength = imageUrl == null ? 0 : imageUrl.length();
		if (text.length() > 140 - imageUrlLength - lengthUrl) {
			text = text.substring(0, 140 - imageUrlLength - lengthUrl);
		}
		if (url != null) {
			text = text + url;
		}
		reqData.put("text", text);

		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(text);

		sp.setImagePath("" + reqData.get("imagePath"));

		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		sina.setPlatformActionListener(platformActionListener);
		sina.share(sp);
	}

	public void shareToSina(HashMap<String, Object> reqData) {
		String text = (String) reqData.get("text");
		String url = (String) reqData.get("url");

		int lengthUrl = url == null ? 0 : url.length();
		reqData.remove("imageUrl");
		String imageUrl = (String) reqData.get("imageUrl");
		int imageUrlLength = imageUrl == null ? 0 : imageUrl.length();
		// The budget is 140 minus the url length, imageUrlLength being 0 after the removal.
		// Example: a 150-character text with a 20-character url is cut to 120, then the url is
		// appended to give 140.
		if (text.length() > 140 - imageUrlLength - lengthUrl) {
			text = text.substring(0, 140 - imageUrlLength - lengthUrl);
		}
		if (url != null) {
			text = text + url;
		}
		reqData.put("text", text);

		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		// The url reaches Sina only inside the text; it is not set separately on the params.
		sp.setText(text);
		sp.setImagePath("" + reqData.get("imagePath"));

		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		sina.setPlatformActionListener(platformActionListener);
		sina.share(sp);
	}

	public void toast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created along with the object, so it binds to the constructing thread's Looper, and messages
	 * are handled on that thread by the handleMessage below.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ShareUtil.this.handleMessage(msg);
		}
	};

	private static final int MSG_SHOW_NOTIFY = 2;

	private static final int MSG_CANCEL_NOTIFY = 3;

	/**
	 * Fixed id, so each new status notification replaces the previous one and the delayed cancel
	 * targets it.
	 */
	private static final int NOTIFICATION_ID = 165191050;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_NOTIFY:
			if (msg.arg1 == 1) {
				showNotification(5000, "分享成功");
			} else if (msg.arg1 == 2) {
				showNotification(5000, "分享失败");
			}
			break;
		case MSG_CANCEL_NOTIFY: {
			final NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 用于显示轻量级的提示
	 */
	private void showNotification(long during, String msg) {
		try {
			Context appContext = context.getApplicationContext();
			NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// Clears any earlier status first so only one is visible at a time.
			nm.cancel(NOTIFICATION_ID);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(notifyIcon, msg, when);
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, new Intent(), 0);
			notification.setLatestEventInfo(appContext, notifyTitle, msg, pendingIntent);
			// FLAG_AUTO_CANCEL removes the notification when tapped; its PendingIntent wraps an
			// empty Intent.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(NOTIFICATION_ID, notification);
			// Callers here always pass 5000, so a delayed MSG_CANCEL_NOTIFY removes the
			// notification after five seconds unless it was tapped first.
			if (during > 0) {
				Message message = new Message();
				message.what = MSG_CANCEL_NOTIFY;
				message.obj = nm;
				message.arg1 = NOTIFICATION_ID;
				handler.sendMessageDelayed(message, during);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the pending OnekeyShare, including any logo or tag added earlier, and shows it in
	 * dialog mode with SSO disabled during authorization. Null fields stay unset except text,
	 * which becomes empty.
	 */
	public void share(String title, String titleUrl, String text, String imagePath, String imageUrl, String url,
			String comment, String siteName, String siteUrl) {
		if (oks == null) {
			oks = new OnekeyShare();
		}
		oks.disableSSOWhenAuthorize();

		oks.setNotification(iconResId, context.getString(R.string.app_name));
		if (title != null) {
			oks.setTitle(title);
		}
		if (titleUrl != null) {
			oks.setTitleUrl(titleUrl);
		}
		if (text != null) {
			oks.setText(text);
		} else {
			oks.setText("");
		}
		if (imagePath != null) {
			oks.setImagePath(imagePath);
		}

		oks.setDialogMode();
		if (url != null) {
			oks.setUrl(url);
		}
		if (imageUrl != null) {
			oks.setImageUrl(imageUrl);
		}
		if (comment != null) {
			oks.setComment(comment);
		}
		if (siteName != null) {
			oks.setSite(siteName);
		}
		if (siteUrl != null) {
			oks.setSiteUrl(siteUrl);
		}

		oks.show(context);
		// Clearing oks means the next setCustomerLogo, setTag or share call starts a new, empty
		// OnekeyShare.
		oks = null;
	}
}
