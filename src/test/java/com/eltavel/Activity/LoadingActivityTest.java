/*
 * Checks the start-up screen. It opens the tab shell and finishes, stores the claim switch as a
 * FlowParamsInfo under flow_param, and starts two TaskService commands: the heartbeat first, then
 * the login log.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eltavel.info.FlowParamsInfo;
import com.eltavel.service.HearBeat;
import com.eltavel.service.LogTask;
import com.eltavel.service.TaskService;
import com.nordaren.util.ShareUtils;
import com.nordaren.util.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Test
	public void startsHeartbeatAndLoginStoresTheClaimSwitchAndOpensTheShell() throws Exception {
		final LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The shell is started after an asynchronous step, so the test waits for an intent before
		// reading it.
		Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(JsxfActivityGroup.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The stored result is 0, the value that makes the shell show the claim entry.
		assertEquals("0", new ShareUtils(a).getObject("flow_param", FlowParamsInfo.class).result);

		// Started services are consumed in launch order, so the heartbeat must come before the
		// login call.
		Intent beat = shadowOf(a).getNextStartedService();
		assertEquals(TaskService.class.getName(), beat.getComponent().getClassName());
		assertEquals(HearBeat.class.getName(), beat.getStringExtra("class"));
		assertEquals("5", beat.getStringExtra("type"));
		Intent login = shadowOf(a).getNextStartedService();
		assertEquals(LogTask.class.getName() + "#login", login.getStringExtra("key"));
		assertEquals("4", login.getStringExtra("type"));
	}
}
