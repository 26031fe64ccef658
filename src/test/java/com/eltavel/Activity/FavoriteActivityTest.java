/*
 * Tests the favourites screen end to end. Two news items are favourited through the detail screen,
 * the list shows them newest first, a row reopens its item, and edit mode deletes rows and is left
 * by back. news builds the extras a detail screen expects for an id. favourite stores one item
 * through the detail screen's button, and titles reads the list's FavoriteInfo rows in order.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavel.info.FavoriteInfo;
import com.nordaren.util.Wait;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/** The extras the news list gives the detail screen for an item of the stand-in. */
	static Intent news(String id, String title, String content) {
		String base = StandInServer.BASE;
		// contentUrl and imgUrl1 come from the id; for example, ya01 gives
		// BASE/news/detail/ya01.html and BASE/image/news_ya01.png. imgUrl2 and imgUrl3 are left
		// empty.
		return new Intent().putExtra("contentUrl", base + "/news/detail/" + id + ".html").putExtra("title", title)
				.putExtra("createDate", "2014-06-18").putExtra("content", content)
				.putExtra("imgUrl1", base + "/image/news_" + id + ".png").putExtra("imgUrl2", "").putExtra("imgUrl3", "");
	}

	static void favourite(Intent intent) {
		DetailContentActivity d = Robolectric.buildActivity(DetailContentActivity.class, intent).setup().get();
		d.findViewById(R.id.more_favorite_btn).performClick();
		// The click sets the toast synchronously, so no wait is needed before the check.
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	static List<String> titles(FavoriteActivity a) {
		List<String> titles = new ArrayList<String>();
		ListView lv = a.findViewById(R.id.favorite_listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			titles.add(((FavoriteInfo) lv.getAdapter().getItem(i)).title);
		return titles;
	}

	@Test
	public void favouritesListNewestFirstReopenAndDeleteInEditMode() throws Exception {
		favourite(news("ya01", "省委常委会召开会议", "会议研究部署了近期重点工作。"));
		// The 5 ms pause makes the second save strictly later than the first, so the newest-first
		// order cannot tie.
		Thread.sleep(5);
		favourite(news("sa02", "土地流转规范有序", "各地建立土地流转服务平台。"));

		final FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		// The list fills asynchronously, so the test waits for both rows before checking their
		// order.
		Wait.until(() -> titles(a).size() == 2);
		assertEquals("土地流转规范有序", titles(a).get(0));
		assertEquals("省委常委会召开会议", titles(a).get(1));
		assertEquals(View.GONE, a.findViewById(R.id.favorite_no_date).getVisibility());

		// a row reopens the news item, still a favourite
		ListView lv = a.findViewById(R.id.favorite_listview);
		// Position 1 is the older item, ya01, because the list is newest first.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent intent = shadowOf(a).getNextStartedActivity();
		DetailContentActivity d = Robolectric.buildActivity(DetailContentActivity.class, intent).setup().get();
		assertEquals("省委常委会召开会议", ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("会议研究部署了近期重点工作。", ((TextView) d.findViewById(R.id.tvContent)).getText().toString());
		assertEquals("取消收藏", ((TextView) d.findViewById(R.id.more_favorite_lbl)).getText().toString());

		// edit mode shows the delete control; deleting reloads the list
		a.findViewById(R.id.favorite_edit_btn).performClick();
		// The row is built after edit mode is switched on, so it is expected to show the delete
		// control.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.favorite_item_delete_layout).getVisibility());
		row.findViewById(R.id.favorite_item_delete_layout).performClick();
		Wait.until(() -> titles(a).size() == 1);
		assertEquals("省委常委会召开会议", titles(a).get(0));
		// back leaves edit mode first
		a.onBackPressed();
		assertFalse(a.isFinishing());
		// A freshly built row confirms that edit mode is off, because its delete control is gone.
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.favorite_item_delete_layout).getVisibility());
	}
}
