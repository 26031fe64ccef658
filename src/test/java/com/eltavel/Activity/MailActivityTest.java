/*
 * Checks that the feedback screen passes the subject and body to a send-mail chooser, and that the
 * video tab icon opens MainSpActivity with the weather string the screen was given.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.nordaren.util.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailActivityTest {

	@Test
	public void sendsTheFeedbackMailAndOpensTheVideoTab() throws Exception {
		final MailActivity a = Robolectric.buildActivity(MailActivity.class, new Intent().putExtra("jsonWeatherStr", "晴")).setup().get();
		((EditText) a.findViewById(R.id.etZt)).setText("建议");
		((EditText) a.findViewById(R.id.etNr1)).setText("视频再多一些");
		a.findViewById(R.id.bntFs1).performClick();
		// The started intent is a chooser, and the mail intent itself is held in its EXTRA_INTENT.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("建议", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("视频再多一些", mail.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.ivSp).performClick();
		// The tab switch finishes this screen and forwards the jsonWeatherStr extra unchanged.
		Wait.until(() -> a.isFinishing());
		Intent tab = shadowOf(a).getNextStartedActivity();
		assertEquals(MainSpActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals("晴", tab.getStringExtra("jsonWeatherStr"));
	}
}
