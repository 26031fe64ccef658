/*
 * Tests the news detail screen: reaching it from the main list, what it shows from the row's
 * extras, image loading that must not crash on an address without a scheme, and the share panel.
 * openFromList is shared by two tests. It loads the main screen, switches to the ivYw tab, taps a
 * row, and builds the detail activity from the intent the list started. All the expected texts
 * come from StandInServer's fixed news data.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaren.util.Wait;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DetailContentActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/** Opens the 要闻 tab, taps its second row and starts the detail screen the list asks for. */
	static DetailContentActivity openFromList() throws Exception {
		final MainActivity main = MainActivityTest.start();
		// Fifteen rows mark the end of the first tab's initial load, so that load is finished
		// before the tab is switched.
		Wait.until(() -> MainActivityTest.titles(main).size() == 15);
		main.findViewById(R.id.ivYw).performClick();
		// The ivYw tab holds three rows in the server data, so a count of 3 shows the switched tab
		// has loaded.
		Wait.until(() -> MainActivityTest.titles(main).size() == 3);
		ListView lv = main.findViewById(R.id.listView1);
		// The row view for position 2 is built from the adapter only to pass to performItemClick,
		// and the id comes from the list, so the listener gets what a real tap would give.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, lv.getItemIdAtPosition(2));
		// The detail screen is started asynchronously, so the test peeks until an intent exists
		// before consuming it.
		Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailContentActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DetailContentActivity.class, intent).setup().get();
	}

	@Test
	public void listRowOpensTitleDateTextAndPicture() throws Exception {
		DetailContentActivity d = openFromList();
		assertEquals("全省经济运行平稳", ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("2014-06-17", ((TextView) d.findViewById(R.id.tvCreateTime)).getText().toString());
		// <br/> became a line break, digits and commas full width
		assertEquals("上半年全省地区生产总值增长９%， \n主要指标好于预期。  ", ((TextView) d.findViewById(R.id.tvContent)).getText().toString());
		final ImageView img = d.findViewById(R.id.ivContenImg);
		// The picture arrives in the background, and the test waits until the drawable is a
		// BitmapDrawable, which shows the download has finished.
		Wait.until(() -> img.getDrawable() instanceof BitmapDrawable);
		// the row's imgUrl3 is preferred to its imgUrl1
		assertEquals(StandInServer.BASE + "/image/news_ya02_s.png", img.getTag());
	}

	@Test
	public void anImageAddressWithoutAProtocolLoadsNothingAndCrashesNothing() throws Exception {
		DetailContentActivity d = Robolectric.buildActivity(DetailContentActivity.class, new Intent().putExtra("title", "t").putExtra("imgUrl1", "")).setup().get();
		final Throwable[] crash = { null };
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions on any thread are caught into crash[0] instead of ending the run;
		// finally restores the previous handler so later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			// An address with no scheme returns null at once, and after background work settles no
			// exception may have reached the handler.
			assertNull(d.returnBitMap("image/news_ya02.png", (bitmap, url) -> {}));
			Wait.settled();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertNull(crash[0]);
	}

	@Test
	public void shareButtonsSendTheNewsPage() throws Exception {
		DetailContentActivity d = openFromList();
		// The shared page is the configured share base plus the news page path, with the item's
		// contentUrl appended unencoded as the url parameter.
		String page = d.getString(R.string.share_base_url) + "/ZZBWX/tdmob/demos/newsInfo.jsp?url=" + StandInServer.BASE + "/news/detail/ya02.html";
		d.findViewById(R.id.app_favorite_btn).performClick();
		final View more = d.findViewById(R.id.more_layout);
		// On this screen app_favorite_btn opens the more_layout share panel.
		assertEquals(View.VISIBLE, more.getVisibility());

		d.findViewById(R.id.more_wx_btn).performClick();
		// The share is seen only as log output under its tag, so the test waits for the first
		// entry; by then the panel has closed.
		Wait.until(() -> !ShadowLog.getLogsForTag("WeChat").isEmpty());
		assertEquals(View.GONE, more.getVisibility());
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("WeChat");
		// The trailing space in the expected text fixes where the url ends, so a url with anything
		// appended would not match.
		assertTrue(sent.get(0).msg, sent.get(0).msg.contains("title=全省经济运行平稳 description=全省经济运行平稳 url=" + page + " "));
		final NotificationManager nm = (NotificationManager) d.getSystemService(Context.NOTIFICATION_SERVICE);
		Wait.until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		// the shared page opens
		try (InputStream in = new URL(page).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>全省经济运行平稳</h1>"));
		}

		d.findViewById(R.id.app_favorite_btn).performClick();
		d.findViewById(R.id.more_sina_btn).performClick();
		// Waiting on sina_text and not just on any dialog makes sure the dialog read next is the
		// share dialog itself.
		Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(com.nordaren.androidshare.R.id.sina_text) != null);
		Dialog sina = ShadowDialog.getLatestDialog();
		// The share text is the title followed directly by the page address, with no separator.
		assertEquals("全省经济运行平稳" + page, ((TextView) sina.findViewById(com.nordaren.androidshare.R.id.sina_text)).getText().toString());
	}
}
