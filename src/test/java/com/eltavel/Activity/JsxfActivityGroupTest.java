/*
 * Tests the tab shell, which hosts MainActivity, MainSpActivity and MainTpActivity in one
 * container and runs with ShadowLocalActivityManager as an extra shadow. shell stores the claim
 * switch and then builds the shell. loaded waits out each tab's load and the update dialog, and
 * clickOpens reads which screen a menu item started. The tests cover switching tabs from the left
 * menu, launching screens from both menus, the login gate on the write entry, and hiding the claim
 * entry.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bellelio.android.xf.activity.ActivityMainbook;
import com.eltavel.info.FlowParamsInfo;
import com.nordaren.meetingfeedback.BackQueryActivity;
import com.nordaren.meetingfeedback.LoginActivity;
import com.nordaren.meetingfeedback.info.UserInfo;
import com.nordaren.util.BaseSharedPreferences;
import com.nordaren.util.ShareUtils;
import com.nordaren.util.Wait;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class JsxfActivityGroupTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	private static JsxfActivityGroup shell(String flowResult) throws Exception {
		// The switch is stored under flow_param before the activity exists, because the shell
		// reads it during setup; result 0 shows the claim entry and 1 hides it.
		new ShareUtils(RuntimeEnvironment.getApplication()).setName("flow_param", new FlowParamsInfo(new JSONObject("{\"result\":\"" + flowResult + "\"}")));
		return Robolectric.buildActivity(JsxfActivityGroup.class, new Intent()).setup().get();
	}

	/** Waits for the tab shown to load and for the update offer, so no load outlives the test. */
	private static void loaded(final JsxfActivityGroup g) throws Exception {
		// A tab counts as loaded once linList has a child, and the update offer dialog must also
		// have appeared.
		Wait.until(() -> ((ViewGroup) g.getCurrentActivity().findViewById(R.id.linList)).getChildCount() > 0
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	private static String clickOpens(JsxfActivityGroup g, int id) {
		g.findViewById(id).performClick();
		// getNextStartedActivity consumes the intent, so each call sees only the launch caused by
		// its own click.
		return shadowOf(g).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menusSwitchTabsAndOpenTheOtherScreens() throws Exception {
		JsxfActivityGroup g = shell("0");
		ViewGroup container = g.findViewById(R.id.tdxx_group_container);
		assertTrue(g.getCurrentActivity() instanceof MainActivity);
		// The hosted tab's decor view is the container's first child, so the tab is embedded in
		// the shell rather than started as its own screen.
		assertSame(g.getCurrentActivity().getWindow().getDecorView(), container.getChildAt(0));
		loaded(g);

		g.findViewById(R.id.app_menu_left).performClick();
		// Opening the left menu shows its entries; picking one switches the tab, marks the entry
		// selected and hides the menu.
		assertTrue(g.findViewById(R.id.tdxx_group_left_video).isShown());
		g.findViewById(R.id.tdxx_group_left_video).performClick();
		assertTrue(g.getCurrentActivity() instanceof MainSpActivity);
		loaded(g);
		assertTrue(g.findViewById(R.id.tdxx_group_left_video).isSelected());
		assertFalse(g.findViewById(R.id.tdxx_group_left_video).isShown());
		g.findViewById(R.id.tdxx_group_left_pictures).performClick();
		assertTrue(g.getCurrentActivity() instanceof MainTpActivity);
		loaded(g);
		// The read and write entries start separate screens instead of switching tabs.
		assertEquals(ActivityMainbook.class.getName(), clickOpens(g, R.id.tdxx_group_left_read));
		assertEquals(LoginActivity.class.getName(), clickOpens(g, R.id.tdxx_group_left_write));

		g.findViewById(R.id.app_menu_right).performClick();
		assertTrue(g.findViewById(R.id.tdxx_group_right_flow_getter).isShown());
		assertEquals(AboutActivity.class.getName(), clickOpens(g, R.id.tdxx_group_right_about));
		assertEquals(HelperActivity.class.getName(), clickOpens(g, R.id.tdxx_group_right_help));
		assertEquals(FavoriteActivity.class.getName(), clickOpens(g, R.id.tdxx_group_right_favorite));
		assertEquals(FlowGetterActivity.class.getName(), clickOpens(g, R.id.tdxx_group_right_flow_getter));
	}

	@Test
	public void theWriteEntryOpensTheLoginAgainOnceNoLoginIsStored() throws Exception {
		UserInfo user = new UserInfo();
		user.userId = "zhangsan";
		user.pwd = "123456";
		BaseSharedPreferences prefs = new BaseSharedPreferences(RuntimeEnvironment.getApplication());
		// A login is stored before the shell starts.
		prefs.setInfo(LoginActivity.TAG_SHAREDPREFERENCES_LOGIN, user);
		JsxfActivityGroup g = shell("1");
		loaded(g);
		// The first write tap still opens the login screen although a login is stored; the second
		// goes straight to BackQueryActivity.
		assertEquals(LoginActivity.class.getName(), clickOpens(g, R.id.tdxx_group_left_write));
		assertEquals(BackQueryActivity.class.getName(), clickOpens(g, R.id.tdxx_group_left_write));
		prefs.clear(LoginActivity.TAG_SHAREDPREFERENCES_LOGIN);
		// Once the stored login is cleared, the write entry leads to the login screen again.
		assertEquals(LoginActivity.class.getName(), clickOpens(g, R.id.tdxx_group_left_write));
	}

	@Test
	public void theClaimEntryIsHiddenUnlessTheLogServiceAllowsIt() throws Exception {
		JsxfActivityGroup g = shell("1");
		// The entry is already hidden right after setup, before any load finishes; loaded runs
		// only so that no load outlives the test.
		assertEquals(View.GONE, g.findViewById(R.id.tdxx_group_right_flow_getter).getVisibility());
		loaded(g);
	}
}
