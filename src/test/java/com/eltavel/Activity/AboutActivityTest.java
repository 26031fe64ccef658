/*
 * Checks, under Robolectric, that the about screen shows the expected name and version labels and
 * that its back button finishes the activity.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsTheNameAndVersionAndGoesBack() throws Exception {
		// setup() takes the activity through create, start and resume, so the layout is inflated
		// before the labels are read.
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("江苏先锋", ((TextView) a.findViewById(R.id.about_name)).getText().toString());
		assertEquals("版本 1.0", ((TextView) a.findViewById(R.id.about_version)).getText().toString());
		a.findViewById(R.id.app_back_btn).performClick();
		assertTrue(a.isFinishing());
	}
}
