/*
 * Checks the purchased-books list against StandInServer. The list is reset and a user ID is stored
 * before the screen is built; then the second row is downloaded and opened. Rows are taken from
 * the list's children, so waiting for two children waits for both the load and the layout.
 */
package com.bellelio.android.xf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.PurchasedBooksManager;
import com.nordaren.util.Wait;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PurchasedTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Test
	public void purchasedBookDownloadsFromTheListThenReads() throws Exception {
		// Reset first, so the two rows below come from this screen's own load.
		PurchasedBooksManager.resetBookList();
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("userID", "u1").commit();
		PurchasedActivity purchased = Robolectric.buildActivity(PurchasedActivity.class).setup().get();
		ListView list = (ListView) purchased.findViewById(R.id.lv_item_list);
		Wait.until(() -> list.getChildCount() == 2);
		View row = list.getChildAt(1);
		assertEquals("围城", ((TextView) row.findViewById(R.id.tv_title_book_item)).getText().toString());
		assertEquals("购买日期：2014-03-05", ((TextView) row.findViewById(R.id.tv_purchase_date)).getText().toString());
		// Before the download only the download button shows; the read button is GONE.
		assertEquals(View.GONE, row.findViewById(R.id.ibtn_read).getVisibility());

		row.findViewById(R.id.ibtn_download).performClick();
		Wait.until(() -> list.getChildAt(1).findViewById(R.id.ibtn_read).getVisibility() == View.VISIBLE); // refreshed when the download ends
		// The row is fetched again with getChildAt because the refresh may rebind or replace the
		// view held in row.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ibtn_download).getVisibility());
		list.getChildAt(1).findViewById(R.id.ibtn_read).performClick();
		assertEquals(FBReader.class.getName(), shadowOf(purchased).getNextStartedActivity().getComponent().getClassName());
		// A purchased book opens with probationRate 0, whereas the trial test in BookActionsTest
		// expects 15.
		assertEquals(0, FBReader.probationRate);
		assertEquals(true, FBReader.bookPath.endsWith("/102/book/book.txt"));
	}
}
