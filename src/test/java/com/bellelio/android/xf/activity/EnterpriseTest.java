/*
 * Drives the enterprise screens in Robolectric against StandInServer. Each test builds a screen,
 * waits for its list adapter to arrive from the background load, and then checks rows and the
 * intents that clicks start. The @Before writes a logged-in user with office and shelf IDs into
 * the "config" preferences before every test. Several screens are entered through hubItem, which
 * builds the hub, clicks a grid cell and hands the started intent to buildActivity, so each screen
 * gets the extras the hub puts there. Calls and detail pages are checked by reading the next
 * started intent from the shadow of the activity that launched it.
 */
package com.bellelio.android.xf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.nordaren.util.Wait;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseTest {

	/**
	 * Runs once before any test in the class, so every load below has a server to answer it.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/** 张三 of office 10 on shelf 3 is logged in. */
	@Before
	public void login() {
		// commit writes synchronously, so the values are in place before setup() builds a screen;
		// the keys are overwritten between tests, not cleared.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("userID", "u1")
				.putString("officeid", "10").putString("shelfid", "3").putString("userrealname", "张三").commit();
	}

	@Test
	public void addressBookShowsTheOfficeAndCallsAContact() throws Exception {
		Activity_QiyeAddressBook book = Robolectric.buildActivity(Activity_QiyeAddressBook.class, hubItem(0)).setup().get();
		ListView list = (ListView) book.findViewById(R.id.lv_address_book);
		// The adapter is set once the load finishes; reading the count before this wait would
		// throw on a null adapter.
		Wait.until(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row for position 1, so the row can be
		// clicked without being laid out in the list.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("李四", text(row, R.id.txt1));
		// Clicking the phone field starts the call intent that assertCall pops next.
		row.findViewById(R.id.txt3).performClick();
		assertCall(book, "tel:13800000002");
		// Clicking the row area opens the contact card, whose intent is passed to buildActivity so
		// the card gets the same extras.
		row.findViewById(R.id.lly).performClick();
		Activity_AddressDetail card = Robolectric.buildActivity(Activity_AddressDetail.class, shadowOf(book).getNextStartedActivity()).setup().get();
		assertEquals("friend@example.com", text(card.getWindow().getDecorView(), R.id.txt4));
		assertEquals("组织部", text(card.getWindow().getDecorView(), R.id.txt5));
		// The card's own dial button must produce the same tel: URI as the row did.
		card.findViewById(R.id.boda).performClick();
		assertCall(card, "tel:13800000002");
	}

	@Test
	public void fileListShowsTheOfficesFiles() throws Exception {
		Activity_QiyeFileDownload files = Robolectric.buildActivity(Activity_QiyeFileDownload.class, hubItem(1)).setup().get();
		ListView list = (ListView) files.findViewById(R.id.lv_address_book);
		Wait.until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second file; its name sits in txt2.
		assertEquals("读书会通知.txt", text(list.getAdapter().getView(1, null, list), R.id.txt2));
	}

	@Test
	public void readingRankingShowsBooksAndReadingTimeAndWhoReadABook() throws Exception {
		Activity_QiyeReaderQuee rank = Robolectric.buildActivity(Activity_QiyeReaderQuee.class, hubItem(2)).setup().get();
		ListView list = (ListView) rank.findViewById(R.id.lv_address_book);
		Wait.until(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("平凡的世界", text(first, R.id.txt2)); // read by three
		first.performClick();
		// The reader list is built from the intent the row click started, so it shows readers of
		// that same book.
		ReadqeeDetail readers = Robolectric.buildActivity(ReadqeeDetail.class, shadowOf(rank).getNextStartedActivity()).setup().get();
		ListView who = (ListView) readers.findViewById(R.id.listview);
		Wait.until(() -> who.getAdapter() != null);
		assertEquals(3, who.getAdapter().getCount());
		assertEquals("李四", text(who.getAdapter().getView(1, null, who), R.id.txt));

		// Switching to the second tab reloads the same ListView; the wait is on the count because
		// the adapter is already non-null from the first tab.
		rank.findViewById(R.id.rb2).performClick();
		Wait.until(() -> list.getAdapter().getCount() == 3);
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("张三", text(top, R.id.txt2));
		assertEquals("380分钟", text(top, R.id.txt3));
	}

	@Test
	public void messagesShowOfficeAndSystemListsAndOpenOne() throws Exception {
		Activity_bookXiaoxi messages = Robolectric.buildActivity(Activity_bookXiaoxi.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.xxlistview);
		Wait.until(() -> list.getAdapter() != null);
		assertEquals("读书月活动", text(list.getAdapter().getView(0, null, list), R.id.titletxt));
		messages.findViewById(R.id.rb2).performClick();
		// The first row changes only when the second tab's load ends, so the wait compares the
		// title, not the adapter.
		Wait.until(() -> "系统维护通知".equals(text(list.getAdapter().getView(0, null, list), R.id.titletxt)));
		list.getAdapter().getView(1, null, list).performClick();
		Activity_XiaoxiDetail detail = Robolectric.buildActivity(Activity_XiaoxiDetail.class, shadowOf(messages).getNextStartedActivity()).setup().get();
		assertEquals("书城新版本上线，新增评论功能。", text(detail.getWindow().getDecorView(), R.id.xiaoxitxt));
	}

	@Test
	public void messageTabShowsItsOwnListWhenTheOtherTabsLoadEndsLast() throws Exception {
		// Collects each task the executor receives instead of running it.
		List<Runnable> loads = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add); // the loads run when the test runs them
		Activity_bookXiaoxi messages = Robolectric.buildActivity(Activity_bookXiaoxi.class).setup().get();
		messages.findViewById(R.id.rb2).performClick(); // while the office messages still load
		// Index 1 is the load queued by the tab click and index 0 the one queued during setup(),
		// so this runs them in reverse of their start order.
		loads.get(1).run();
		loads.get(0).run(); // the office load ends last
		// Results are posted to the main looper, and idling it delivers both in the order they
		// ran; the test passes only if the late first-tab result does not replace the second tab's
		// list.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) messages.findViewById(R.id.xxlistview);
		assertEquals("系统维护通知", text(list.getAdapter().getView(0, null, list), R.id.titletxt));
	}

	@Test
	public void messageScreensShowTheirListsAndWeiboIsNotBound() {
		// No wait here: the count is read right after setup(), so these lists must be filled
		// during creation.
		Activity_Qiyemsg office = Robolectric.buildActivity(Activity_Qiyemsg.class).setup().get();
		assertEquals(3, ((ListView) office.findViewById(R.id.qymsglistview)).getAdapter().getCount());
		Activity_Sysmsg system = Robolectric.buildActivity(Activity_Sysmsg.class).setup().get();
		assertEquals(3, ((ListView) system.findViewById(R.id.sysmsglistview)).getAdapter().getCount());
		BindWeiboActivity weibo = Robolectric.buildActivity(BindWeiboActivity.class).setup().get();
		assertEquals("未绑定", text(weibo.getWindow().getDecorView(), R.id.tv_bind_weibo));
		assertEquals("绑定", text(weibo.getWindow().getDecorView(), R.id.btn_bind_weibo));
	}

	@Test
	public void hubLeavesOnlyOnASecondBackPress() {
		// Both back presses go to the same instance: the first only shows a toast and keeps the
		// activity, and the second finishes it.
		Activity_bookQiye hub = Robolectric.buildActivity(Activity_bookQiye.class).setup().get();
		hub.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(hub.isFinishing());
		hub.onBackPressed();
		assertTrue(hub.isFinishing());
	}

	/** Clicks an item of the enterprise hub and gives the screen it starts. */
	private static Intent hubItem(int position) {
		// Each call builds its own hub; only the started intent leaves it.
		Activity_bookQiye hub = Robolectric.buildActivity(Activity_bookQiye.class).setup().get();
		GridView grid = (GridView) hub.findViewById(R.id.qiyegridview);
		// Clicking a freshly inflated cell runs its handler. As these tests use it, position 0
		// opens the address book, 1 the files and 2 the reading ranking.
		grid.getAdapter().getView(position, null, grid).performClick();
		// getNextStartedActivity removes the intent, so a second read here would give null.
		return shadowOf(hub).getNextStartedActivity();
	}

	private static void assertCall(Activity activity, String number) {
		// Pops the next intent, so each click is checked against its own call; ACTION_CALL is
		// expected, not a dial intent.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(number, call.getDataString());
	}

	private static String text(View view, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// view lacks it.
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
