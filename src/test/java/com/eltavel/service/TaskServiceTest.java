/*
 * Drives TaskService with the two service intents LoadingActivity starts: the heartbeat first,
 * then the login log. It checks the fields the server records in LogService.LOGS for the login
 * log. It also checks that the heartbeat asks for itself to be started again, with its class name
 * and the replace flag.
 */
package com.eltavel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eltavel.Activity.LoadingActivity;
import com.nordaren.util.Wait;

import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LogService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@After
	public void settle() throws Exception {
		Wait.settled(); // nothing started here reports into the next test
	}

	/**
	 * Returns the first recorded log whose logType matches, or null while none has arrived yet;
	 * the waits below poll on that null.
	 */
	private static Map<String, String> logOfType(String type) {
		for (Map<String, String> log : LogService.LOGS)
			if (type.equals(log.get("logType")))
				return log;
		return null;
	}

	@Test
	public void runsTheLoginLogAndTheHeartbeatWhichQueuesItselfAgain() throws Exception {
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The order of the two calls matters: the first service LoadingActivity starts is taken as
		// the heartbeat and the second as the login log.
		Intent beat = shadowOf(a).getNextStartedService(), login = shadowOf(a).getNextStartedService();
		// Logs are cleared after LoadingActivity's setup, so only what this service sends is
		// counted.
		LogService.LOGS.clear();
		TaskService service = Robolectric.buildService(TaskService.class, login).create().startCommand(0, 1).get();
		// The heartbeat intent goes to the same service instance as a second start, with start id
		// 2.
		service.onStartCommand(beat, 0, 2);
		Wait.until(() -> logOfType("4") != null && logOfType("5") != null);
		Map<String, String> log = logOfType("4");
		assertEquals("南京", log.get("cityNm"));
		assertEquals("4", log.get("clientType"));
		assertEquals("1", log.get("rom"));
		// Requiring exactly nine fields makes any extra or missing parameter in the login log fail
		// here.
		assertEquals(9, log.size());

		// The re-queue is a new service start made by TaskService itself, so it is read from the
		// service's shadow rather than the activity's.
		Wait.until(() -> shadowOf(service).peekNextStartedService() != null);
		Intent again = shadowOf(service).getNextStartedService();
		assertEquals(HearBeat.class.getName(), again.getStringExtra("class"));
		assertTrue(again.getBooleanExtra("replace", false));
	}
}
