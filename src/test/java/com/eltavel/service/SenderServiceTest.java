package com.eltavel.service;

import android.content.Intent;

import com.nordaren.util.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.StartShell;

@RunWith(RobolectricTestRunner.class)
public class SenderServiceTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Test
	public void sendsTheLineToTheAddressItIsGiven() throws Exception {
		final String line = "video" + StandInServer.BASE + "/video/file/v01.mp4";
		Intent send = new Intent(RuntimeEnvironment.getApplication(), SenderService.class).putExtra("action", SenderService.ACTION_SEND_LOG)
				.putExtra("ip", "127.0.0.1").putExtra("port", StartShell.SENDER_PORT).putExtra("data", line);
		Robolectric.buildService(SenderService.class, send).create().startCommand(0, 1);
		Wait.until(() -> StartShell.LINES.contains(line));
	}
}
