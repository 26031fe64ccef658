/*
 * Walks the share module's screens and entry points by intent, reading each result from
 * Robolectric's shadows. The demo MainActivity's share button opens the one-key panel, and picking
 * the Sina Weibo item must post a success notification and log the shared text. The Sina confirm
 * screen is built on its own. Both Yixin entry activities must close after handling their intent.
 * The receiver the manifest lists for the Yixin refresh action must register the app when it gets
 * that broadcast.
 */
package com.nordaren.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordaren.androidshare.R;
import com.nordaren.util.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareModuleScreensTest {

	@Test
	public void moduleScreensAndHooksStartByIntent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the demo screen's button opens the one-key panel; picking Sina Weibo shares and notifies
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		main.findViewById(R.id.share).performClick();
		ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The panel's first item must be SinaWeibo, so clickOnItem(0) below picks that platform.
		assertEquals("SinaWeibo", panel.getItems()[0].toString());
		panel.clickOnItem(0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted off the main flow, so the test waits until at least one
		// exists before reading the first.
		Wait.until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals("分享成功", shadowOf(nm).getAllNotifications().get(0).tickerText);
		// Only the start of the logged message is fixed, namely the share text beginning with the
		// app name and a space.
		assertTrue(ShadowLog.getLogsForTag("SinaWeibo").get(0).msg.startsWith("share text=江苏先锋 "));

		Activity confirm = Robolectric.buildActivity(SinaWeibConfirmActivity.class).setup().get();
		assertNotNull(confirm.findViewById(R.id.sina_text));

		// the Yixin client's callbacks: each entry screen handles its intent and closes
		Intent fromYixin = new Intent().putExtra("title", "标题").putExtra("description", "内容");
		// isFinishing is true only if the entry activity called finish while handling the intent
		// during setup.
		assertTrue(Robolectric.buildActivity(com.eltavel.Activity.yxapi.YXEntryActivity.class, fromYixin).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(com.eltavel.Activity.yxapi.YxZxsEntryActivity.class).setup().get().isFinishing());

		// the Yixin client's start broadcast reaches YxReciever through the manifest and registers the app
		ShadowLog.clear();
		Intent refresh = new Intent("im.yixin.sdk.api.Intent.ACTION_REFRESH_YXAPI");
		// The receiver class is found through the package manager, so this fails if the manifest
		// stops declaring a receiver for the action. The instance is then created and called
		// directly.
		String receiver = app.getPackageManager().queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, refresh);
		assertTrue(ShadowLog.getLogsForTag("Yixin").get(0).msg.startsWith("registerApp YOUR_YIXIN_APP_ID true"));
	}
}
