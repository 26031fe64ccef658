/*
 * Checks the log-sending path. SenderService, started with an intent carrying action, ip, port and
 * data, must deliver the line to the listener StartShell runs on SENDER_PORT. ThreadPool must
 * never run more tasks at once than the size it was created with. SenderTask must send each line
 * on its own connection and drop one whose connection is refused without stopping the next.
 * StandInServer is started once for the whole class, before any test.
 */
package com.eltavel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import com.nordaren.util.Wait;
import com.nordaren.util.threadpool.BaseTask;
import com.nordaren.util.threadpool.ThreadPool;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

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
		// The line is a type word followed by an address built from StandInServer.BASE; the test
		// only needs it to arrive unchanged in StartShell.LINES.
		final String line = "video" + StandInServer.BASE + "/video/file/v01.mp4";
		Intent send = new Intent(RuntimeEnvironment.getApplication(), SenderService.class).putExtra("action", SenderService.ACTION_SEND_LOG)
				.putExtra("ip", "127.0.0.1").putExtra("port", StartShell.SENDER_PORT).putExtra("data", line);
		Robolectric.buildService(SenderService.class, send).create().startCommand(0, 1);
		// Sending happens off the test thread, so the check waits for the line to appear rather
		// than asserting at once.
		Wait.until(() -> StartShell.LINES.contains(line));
	}

	@Test
	public void poolRunsNoMoreTasksAtOnceThanItsSize() throws Exception {
		final AtomicInteger started = new AtomicInteger(), ended = new AtomicInteger();
		final CountDownLatch release = new CountDownLatch(1);
		// Seven tasks go to a pool of five, and each one blocks on the latch. Exactly five should
		// start, and the other two stay queued until the latch opens.
		for (int i = 0; i < 7; i++)
			ThreadPool.getInstance(5).addTask(new BaseTask() {
				public String getTaskName() {
					return "held";
				}

				public void work() {
					started.incrementAndGet();
					try {
						release.await();
					} catch (InterruptedException e) {
					}
					ended.incrementAndGet();
				}
			});
		Wait.until(() -> started.get() >= 5);
		// The sleep gives a sixth task room to start if the pool let it, so the equality check
		// below would then catch a sixth start.
		Thread.sleep(300); // room for a sixth to start if the pool let it
		assertEquals(5, started.get());
		// Opening the latch lets the five running tasks finish and the two queued ones run.
		// Without it, ended would stop at zero and the wait would never end.
		release.countDown();
		Wait.until(() -> ended.get() == 7);
	}

	@Test
	public void eachQueuedSendGoesOutOnItsOwnConnection() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SenderTask first = new SenderTask("127.0.0.1", StartShell.SENDER_PORT, "video first", app);
		SenderTask second = new SenderTask("127.0.0.1", StartShell.SENDER_PORT, "video second", app);
		// start() runs each task on its own thread, so both lines must arrive, each over a
		// separate connection.
		first.start();
		second.start();
		Wait.until(() -> StartShell.LINES.contains("video first") && StartShell.LINES.contains("video second"));

		// Nothing listens on port 1: that send is dropped and the good one still reaches its peer.
		SenderTask good = new SenderTask("127.0.0.1", StartShell.SENDER_PORT, "video good", app);
		SenderTask refused = new SenderTask("127.0.0.1", 1, "video refused", app);
		// run() executes on this thread in order. The refused send must fail without throwing, or
		// the good send on the next line would never run.
		refused.run();
		good.run();
		Wait.until(() -> StartShell.LINES.contains("video good"));
		assertFalse(StartShell.LINES.contains("video refused"));
	}
}
