// Stands in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare): a list of platforms; the picked one takes the share and the outcome shows as a notification.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class OnekeyShare {
	private static final String[] PLATFORMS = { SinaWeibo.NAME, "WechatMoments", "YixinMoments" };

	private final Platform.ShareParams params = new Platform.ShareParams();
	private final ArrayList<String> logoLabels = new ArrayList<String>();
	private final ArrayList<View.OnClickListener> logoListeners = new ArrayList<View.OnClickListener>();
	private int notifyIcon;
	private String notifyTitle;

	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener ocListener) {
		// The logo bitmap is ignored; only the label shows as a list item.
		logoLabels.add(label);
		logoListeners.add(ocListener);
	}

	public void setTag(String key, String value) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setDialogMode() {
	}

	public void setNotification(int icon, String title) {
		notifyIcon = icon;
		notifyTitle = title;
	}

	/**
	 * setTitle, setTitleUrl, setImageUrl, setComment, setSite and setSiteUrl keep nothing here,
	 * whereas OnekeyShare puts them into the share.
	 */
	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	/**
	 * Shows a plain list dialog of three fixed platform names plus custom labels, where
	 * OnekeyShare shows its own platform panel.
	 */
	public void show(final Context context) {
		ArrayList<String> items = new ArrayList<String>();
		for (String name : PLATFORMS)
			items.add(name);
		items.addAll(logoLabels);
		new AlertDialog.Builder(context).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which >= PLATFORMS.length) {
					logoListeners.get(which - PLATFORMS.length).onClick(null);
					return;
				}
				Platform platform = ShareSDK.getPlatform(PLATFORMS[which]);
				platform.setPlatformActionListener(new PlatformActionListener() {
					public void onError(Platform p, int action, Throwable t) {
						showNotification(context, "分享失败");
					}

					public void onComplete(Platform p, int action, HashMap<String, Object> res) {
						showNotification(context, "分享成功");
					}

					public void onCancel(Platform p, int action) {
						showNotification(context, "分享已取消");
					}
				});
				platform.share(params);
			}
		}).show();
	}

	private void showNotification(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.notify(1, new Notification.Builder(context).setSmallIcon(notifyIcon).setContentTitle(notifyTitle)
						.setContentText(text).setTicker(text).build());
			}
		});
	}
}
