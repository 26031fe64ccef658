/*
 * Checks MainTpActivity's picture list: a grid whose cells each open PicActivity with that set's
 * extras, and the failure toast when the list cannot be fetched. The failure test stops the shared
 * server and restarts it in finally, so later tests still reach it even when the wait fails.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.nordaren.util.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainTpActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Test
	public void gridCellOpensThePictureSet() throws Exception {
		final MainTpActivity a = Robolectric.buildActivity(MainTpActivity.class, new Intent()).setup().get();
		final LinearLayout lin = a.findViewById(R.id.linList);
		// The list arrives asynchronously and is added as a single row, whose first child is the
		// GridView.
		Wait.until(() -> lin.getChildCount() == 1);
		GridView grid = (GridView) ((LinearLayout) lin.getChildAt(0)).getChildAt(0);
		assertEquals(4, grid.getAdapter().getCount());

		// A fresh view for position 1, the second picture set, is built from the adapter and
		// clicked.
		View cell = grid.getAdapter().getView(1, null, grid);
		grid.performItemClick(cell, 1, grid.getItemIdAtPosition(1));
		Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent pic = shadowOf(a).getNextStartedActivity();
		assertEquals(PicActivity.class.getName(), pic.getComponent().getClassName());
		assertEquals("党员活动日", pic.getStringExtra("imageInfo"));
		assertEquals(StandInServer.BASE + "/picture/detail/p02.html", pic.getStringExtra("contentUrl"));
		assertEquals(StandInServer.BASE + "/image/p02_2.png", pic.getStringExtra("imgUrl2"));
		assertEquals(StandInServer.BASE + "/image/p02_2_320.png", pic.getStringExtra("imgUrl2_320"));
		// Image slots the set lacks are sent as an empty string rather than left out.
		assertEquals("", pic.getStringExtra("imgUrl3"));
	}

	@Test
	public void aListThatCannotBeFetchedSaysSo() throws Exception {
		StandInServer.stop();
		try {
			Robolectric.buildActivity(MainTpActivity.class, new Intent()).setup();
			Wait.until(() -> "数据加载失败，请检查网络。".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StandInServer.start();
		}
		// After the failure the loading dialog must be dismissed, not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
