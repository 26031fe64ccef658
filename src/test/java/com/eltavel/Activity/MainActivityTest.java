/*
 * Tests the first news tab. It covers the poster pager and the list from the first page, loading
 * more, and a pull-to-refresh that falls back to the cached page when StandInServer is stopped. It
 * also covers the extra claim poster when the claim switch is on. start, titles and pull are
 * shared with DetailContentActivityTest.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavel.info.FlowParamsInfo;
import com.nordaren.util.ShareUtils;
import com.nordaren.util.Wait;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/** Started as the shell starts its tabs: with an empty Bundle. */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtras(new Bundle())).setup().get();
	}

	/** The titles the list shows, in order. */
	@SuppressWarnings("unchecked")
	static List<String> titles(MainActivity a) {
		List<String> titles = new ArrayList<String>();
		ListView lv = a.findViewById(R.id.listView1);
		// Returns an empty list while the list or its adapter is not yet set, so Wait.until can
		// poll it from the start.
		if (lv != null && lv.getAdapter() != null) {
			// The list's adapter wraps the row adapter with header and footer views, and reading
			// the wrapped adapter keeps those out of the count.
			ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
			for (int i = 0; i < rows.getCount(); i++)
				titles.add(((Map<String, String>) rows.getItem(i)).get("title"));
		}
		return titles;
	}

	/** Pulls the list down past the refresh threshold and lets go. */
	static void pull(View lv) {
		long t = SystemClock.uptimeMillis();
		// The gesture drags 190 pixels, from y 10 to y 200 at x 50, with down, move and up 50 ms
		// apart.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200, 0));
	}

	@Test
	public void firstTabPagesRefreshesAndFallsBackToTheCachedPage() throws Exception {
		final MainActivity a = start();
		// items 1-5 are the posters, the list shows items 6-20
		Wait.until(() -> titles(a).size() == 15);
		assertEquals("村级组织换届圆满完成", titles(a).get(0));
		assertEquals(5, ((ViewPager) a.findViewById(R.id.video_poster_pager)).getAdapter().getCount());
		assertEquals("基层党建工作推进会召开", ((TextView) a.findViewById(R.id.tdxx_sp_poster_title)).getText().toString());

		// load more: the last two of the 22 items
		ListView lv = a.findViewById(R.id.listView1);
		// Lets background work finish, so the click below starts the only pending load.
		Wait.settled();
		// The last position of the wrapping adapter, footers included, is the load-more row.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		// until the main thread runs, the list keeps the rows it was told of
		for (long end = System.currentTimeMillis() + 10000; shadowOf(getMainLooper()).isIdle() && System.currentTimeMillis() < end;)
			Thread.sleep(5);
		// The wait just before this spins for at most 10 s while the main looper has nothing
		// queued. Once the reply is posted the looper is no longer idle, but the posted work has
		// not run yet, so the count must still be 15.
		assertEquals(15, titles(a).size());
		Wait.until(() -> "已经是最后的消息。".equals(ShadowToast.getTextOfLatestToast()));
		// 22 items minus 5 posters gives 15 rows, and the last two items bring it to 17, so the
		// final row is index 16.
		assertEquals(17, titles(a).size());
		assertEquals("网格化治理经验交流", titles(a).get(16));

		// Stopping the server makes every request fail; finally restarts it so later tests in the
		// class still reach it.
		StandInServer.stop();
		try {
			// refresh with the server gone: the cached page comes back, no failure
			ShadowToast.reset();
			pull(lv);
			Wait.until(() -> titles(a).size() == 15);
			assertEquals("村级组织换届圆满完成", titles(a).get(0));
			// No toast at all shows that the cached page hid the failed refresh.
			assertEquals(0, ShadowToast.shownToastCount());
			// a tab never loaded has no cache
			a.findViewById(R.id.ivYw).performClick();
			Wait.until(() -> "数据加载失败，请检查网络。".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void dataClaimPosterLeadsToTheClaimScreen() throws Exception {
		// With the claim switch at result 0, the pager gains a sixth poster, placed first.
		new ShareUtils(RuntimeEnvironment.getApplication()).setName(FlowParamsInfo.STAG_FLOW_PARAM, new FlowParamsInfo(new JSONObject("{\"result\":\"0\"}")));
		final MainActivity a = start();
		Wait.until(() -> titles(a).size() == 15);
		ViewPager pager = a.findViewById(R.id.video_poster_pager);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals("流量领取", ((TextView) a.findViewById(R.id.tdxx_sp_poster_title)).getText().toString());
		assertNotEquals(View.GONE, a.findViewById(R.id.tdxx_icon_6).getVisibility());

		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		assertEquals(FlowGetterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
