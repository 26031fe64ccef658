/*
 * Drives MainSpActivity under Robolectric against StandInServer and checks four things: the video
 * list and its poster pager, drilling into albums and coming back out, the failure path for an
 * empty album, and loading more rows after going back. Each test builds the activity with start()
 * and then polls with Wait.until, because rows arrive only after a background fetch posts back to
 * the main thread. titles and tapRow reach the items through the list's HeaderViewListAdapter, so
 * item i sits at list position i + 1. The server starts once per class, and Wait.settled runs
 * after each test.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaren.util.Wait;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainSpActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the whole class and never stopped in this file, so every test here
		// shares the same server content.
		StandInServer.start();
	}

	@After
	public void settle() throws Exception {
		Wait.settled(); // nothing started here reports into the next test
	}

	/** Started as the shell starts its tabs: with an empty Bundle. */
	static MainSpActivity start() {
		// setup() runs create, start and resume, so the first fetch is already under way when this
		// returns; callers must still wait for rows.
		return Robolectric.buildActivity(MainSpActivity.class, new Intent().putExtras(new Bundle())).setup().get();
	}

	/** The titles the list shows, in order. */
	@SuppressWarnings("unchecked")
	static List<String> titles(MainSpActivity a) {
		List<String> titles = new ArrayList<String>();
		ListView lv = a.findViewById(R.id.listView1);
		// Before the first fetch lands the list may have no adapter, so this returns an empty list
		// and the caller's Wait.until polls again.
		if (lv != null && lv.getAdapter() != null) {
			// The cast assumes the header wrapper; getWrappedAdapter leaves the header out, so
			// index 0 is the first real item.
			ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
			// Each row is a map, and its imgInfo value is taken as the shown title.
			for (int i = 0; i < rows.getCount(); i++)
				titles.add(((Map<String, String>) rows.getItem(i)).get("imgInfo"));
		}
		return titles;
	}

	/** Taps the list's row i (the list has a header row before the items). */
	static void tapRow(MainSpActivity a, int i) {
		ListView lv = a.findViewById(R.id.listView1);
		// The view, the position and the id all use i + 1 to step over the header, so tapRow(a, 0)
		// clicks list position 1.
		lv.performItemClick(lv.getAdapter().getView(i + 1, null, lv), i + 1, lv.getItemIdAtPosition(i + 1));
	}

	/**
	 * Titles expected on the first screen and in the album opened from its first row, in the order
	 * the server sends them.
	 */
	static final List<String> HOT = Arrays.asList("党课系列专辑", "学习身边的榜样", "农技课堂：水稻育秧");
	static final List<String> ALBUM = Arrays.asList("第一讲：党的基本知识", "第二讲：党员的权利和义务", "专题讲座");

	@Test
	public void hotListOpensAlbumsAndBackReturns() throws Exception {
		final MainSpActivity a = start();
		Wait.until(() -> titles(a).equals(HOT));
		View poster = a.findViewById(R.id.video_poster);
		assertEquals(View.VISIBLE, poster.getVisibility());
		// The poster pager must hold 5 pages and show the first page's title before any tap.
		assertEquals(5, ((ViewPager) a.findViewById(R.id.video_poster_pager)).getAdapter().getCount());
		assertEquals("基层党建工作经验交流", ((TextView) a.findViewById(R.id.tdxx_sp_poster_title)).getText().toString());

		tapRow(a, 0);
		Wait.until(() -> titles(a).equals(ALBUM));
		// The poster is hidden inside an album and must be visible again once back at the top
		// level.
		assertEquals(View.GONE, poster.getVisibility());
		tapRow(a, 2);
		Wait.until(() -> titles(a).equals(Arrays.asList("专题讲座：基层治理")));

		// Each back press pops one level synchronously: the titles are asserted without waiting,
		// so they must come from the kept lists, not from a new fetch.
		a.onBackPressed();
		assertEquals(ALBUM, titles(a));
		a.onBackPressed();
		assertEquals(HOT, titles(a));
		assertEquals(View.VISIBLE, poster.getVisibility());
	}

	@Test
	public void emptyAlbumKeepsTheListAndSaysLoadingFailed() throws Exception {
		final MainSpActivity a = start();
		Wait.until(() -> titles(a).equals(HOT));
		// ivLm switches to a second list, whose second row is an album with no items.
		a.findViewById(R.id.ivLm).performClick();
		final List<String> lanmu = Arrays.asList("先锋访谈", "筹备中的专辑");
		Wait.until(() -> titles(a).equals(lanmu));
		assertEquals(View.GONE, a.findViewById(R.id.video_poster).getVisibility());

		// Cleared so that an earlier toast cannot satisfy the wait below.
		ShadowToast.reset();
		tapRow(a, 1);
		Wait.until(() -> "数据加载失败，请检查网络。".equals(ShadowToast.getTextOfLatestToast()));
		// The failed load leaves the two rows in place rather than emptying the list.
		assertEquals(lanmu, titles(a));
		// Nothing was pushed: back is the first press of the quit gesture.
		a.onBackPressed();
		assertEquals(a.getString(R.string.toast_quit_jsxf_hint), ShadowToast.getTextOfLatestToast());
		// The first press only shows the hint; the activity must not finish.
		assertFalse(a.isFinishing());
	}

	@Test
	public void loadMoreGoesOnFromTheListShownAfterBack() throws Exception {
		final MainSpActivity a = start();
		Wait.until(() -> titles(a).equals(HOT));
		// ivKj opens a list whose first page holds 15 rows, starting with 课件合集.
		a.findViewById(R.id.ivKj).performClick();
		Wait.until(() -> titles(a).size() == 15 && "课件合集".equals(titles(a).get(0)));
		tapRow(a, 0);
		Wait.until(() -> titles(a).equals(Arrays.asList("合集：导学")));
		a.onBackPressed();

		ListView lv = a.findViewById(R.id.listView1);
		// Lets all pending work finish, so the footer tap below is the only fetch in flight.
		Wait.settled();
		// The last adapter position is the load-more footer; clicking its view starts fetching the
		// next page.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		// until the main thread runs, the list keeps the rows it was told of
		for (long end = System.currentTimeMillis() + 10000; shadowOf(getMainLooper()).isIdle() && System.currentTimeMillis() < end;)
			Thread.sleep(5);
		// Still 15, because the posted result has not yet run on the main thread.
		assertEquals(15, titles(a).size());
		Wait.until(() -> titles(a).size() == 17);
		// The slice holds the last old row followed by the two appended ones, so paging continued
		// from the list shown after back.
		assertEquals(Arrays.asList("课件：第14课", "课件：第15课", "课件：第16课"), titles(a).subList(14, 17));
	}

	@Test
	public void posterOpensItsVideoDetail() throws Exception {
		final MainSpActivity a = start();
		Wait.until(() -> titles(a).equals(HOT));
		final ViewPager pager = a.findViewById(R.id.video_poster_pager);
		// The pager adds its page views only after layout, so the first child may not exist yet.
		Wait.until(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).findViewById(R.id.tdxx_sp_poster_layout).performClick();
		// The detail screen is started from a callback, so the test peeks at the queue until an
		// intent is there and only then takes it.
		Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoContentNewActivity.class.getName(), detail.getComponent().getClassName());
		// The extras carry absolute URLs built on StandInServer.BASE for the first poster item.
		assertEquals(StandInServer.BASE + "/video/file/v01.mp4", detail.getStringExtra("videoUrl"));
		assertEquals("基层党建工作经验交流", detail.getStringExtra("title"));
		assertEquals(StandInServer.BASE + "/image/v01_3.png", detail.getStringExtra("imgUrl3"));
	}
}
