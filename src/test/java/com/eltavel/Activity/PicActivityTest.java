/*
 * Exercises PicActivity, the viewer for one picture set. The tests cover paging by swipe, refusing
 * a set with no pictures, and the favourite and share panel. set(n) builds the extras
 * MainTpActivity would send, and swipe feeds the viewer a down, move, up sequence. Wait.settled
 * after each test keeps late image loads from reporting into the next test.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nordaren.util.Wait;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PicActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@After
	public void settle() throws Exception {
		Wait.settled(); // nothing started here reports into the next test
	}

	/** The extras MainTpActivity gives for a set of n pictures. */
	static Intent set(int n) {
		Intent intent = new Intent().putExtra("contentUrl", StandInServer.BASE + "/picture/detail/p01.html").putExtra("imageInfo", "乡村新貌");
		// There are always six slots; for set(2), imgUrl1 and imgUrl2 point at p01_1.png and
		// p01_2.png, and imgUrl3 to imgUrl6 are empty strings.
		for (int i = 1; i <= 6; i++)
			intent.putExtra("imgUrl" + i, i <= n ? StandInServer.BASE + "/image/p01_" + i + ".png" : "");
		return intent;
	}

	static void swipe(View view, float fromX, float toX) {
		// All three events share one down time, and their event times step 50 ms apart so the
		// gesture has a duration.
		long t = SystemClock.uptimeMillis();
		// y stays at 50 and only x changes, so the gesture is horizontal; going from 200 to 20
		// moves left and shows the next picture.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void viewerPagesThroughTheSet() throws Exception {
		PicActivity a = Robolectric.buildActivity(PicActivity.class, set(3)).setup().get();
		TextView page = a.findViewById(R.id.tvPage);
		View flow = a.findViewById(R.id.viewflow);
		assertEquals("(1/3) 乡村新貌", page.getText().toString());
		swipe(flow, 200, 20);
		assertEquals("(2/3) 乡村新貌", page.getText().toString());
		swipe(flow, 200, 20);
		// The second of these swipes happens on the last picture, so the page stays at 3/3 rather
		// than wrapping.
		swipe(flow, 200, 20);
		assertEquals("(3/3) 乡村新貌", page.getText().toString());
		swipe(flow, 20, 200);
		assertEquals("(2/3) 乡村新貌", page.getText().toString());
		// The spinner lives inside the flow and is hidden once the shown picture has loaded.
		final View spinner = flow.findViewById(R.id.tdxx_pic_progress);
		Wait.until(() -> spinner.getVisibility() == View.GONE);
	}

	@Test
	public void setWithoutPicturesSaysSoAndCloses() {
		PicActivity a = Robolectric.buildActivity(PicActivity.class, set(0)).setup().get();
		// With no filled slot, the viewer shows the toast and finishes during setup.
		assertEquals("没有图片", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void favouriteAndShareFromTheViewer() throws Exception {
		PicActivity a = Robolectric.buildActivity(PicActivity.class, set(2)).setup().get();
		a.findViewById(R.id.app_favorite_btn).performClick();
		final View more = a.findViewById(R.id.more_layout);
		// app_favorite_btn opens the panel that holds the favourite and share buttons.
		assertEquals(View.VISIBLE, more.getVisibility());
		a.findViewById(R.id.more_favorite_btn).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		// Reopened, the set is still a favourite.
		a = Robolectric.buildActivity(PicActivity.class, set(2)).setup().get();
		// A new instance reads the favourite state saved by the first one, so the label now offers
		// to remove it.
		TextView label = a.findViewById(R.id.more_favorite_lbl);
		assertEquals("取消收藏", label.getText().toString());
		a.findViewById(R.id.more_favorite_btn).performClick();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		// The label flips back as soon as the favourite is removed.
		assertEquals("收藏", label.getText().toString());

		a.findViewById(R.id.app_favorite_btn).performClick();
		final View panel = a.findViewById(R.id.more_layout);
		// Tapping more_wx_btn closes the panel; the test then checks that the share icon was saved
		// as a non-empty file.
		a.findViewById(R.id.more_wx_btn).performClick();
		Wait.until(() -> panel.getVisibility() == View.GONE);
		String icon = a.getString(R.string.share_base_url) + "/test_for_demo/ic_launcher.png";
		// The icon is stored in jsxf/<package name>/ under external storage, using the name conver
		// gives for its URL.
		assertTrue(new File(Environment.getExternalStorageDirectory() + "/jsxf/" + a.getPackageName() + "/" + a.conver(icon)).length() > 0);
	}
}
