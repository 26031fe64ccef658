/*
 * Checks that the help pager has four pages, that the fourth page's image can be shown, and that
 * back finishes the screen.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperActivityTest {

	@Test
	public void pagesThroughTheFourHelpImagesAndGoesBack() throws Exception {
		HelperActivity a = Robolectric.buildActivity(HelperActivity.class).setup().get();
		ViewPager pager = a.findViewById(R.id.helper_pager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// Runs pending main-thread work so the pager lays out the pages around the new current
		// item.
		shadowOf(Looper.getMainLooper()).idle();
		Set<Integer> shown = new HashSet<Integer>();
		// The pager keeps only some pages as children, so the test collects each child's image
		// resource and requires only that app_help_4 is among them.
		for (int i = 0; i < pager.getChildCount(); i++)
			shown.add(shadowOf(((ImageView) pager.getChildAt(i).findViewById(R.id.tdxx_item_prefile_icon)).getDrawable()).getCreatedFromResId());
		assertTrue(shown.contains(R.drawable.app_help_4));
		a.findViewById(R.id.app_back_btn).performClick();
		assertTrue(a.isFinishing());
	}
}
