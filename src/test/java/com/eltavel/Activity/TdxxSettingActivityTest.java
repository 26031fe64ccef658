/*
 * Checks that TdxxSettingActivity's save button stores the typed server address in shared
 * preferences under STAG_IP.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.nordaren.util.BaseSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TdxxSettingActivityTest {

	@Test
	public void savesTheServerAddress() throws Exception {
		TdxxSettingActivity a = Robolectric.buildActivity(TdxxSettingActivity.class).setup().get();
		((EditText) a.findViewById(R.id.setting_address_edit)).setText(" 127.0.0.1:8089 ");
		a.findViewById(R.id.setting_save).performClick();
		// The spaces typed around the address must be gone from the stored value.
		assertEquals("127.0.0.1:8089", new BaseSharedPreferences(a).getString(TdxxSettingActivity.STAG_IP));
	}
}
