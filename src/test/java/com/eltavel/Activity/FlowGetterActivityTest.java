/*
 * Tests the data claim screen. A claim is stored as waiting, a poll run through TaskService ten
 * seconds later settles it, and the outcome shows on the open screen or, if the screen has closed,
 * when it is reopened. claim is the shared first part of both success tests. stored reads the
 * pending record kept by ShareUtils, and that same record blocks a second claim. Invalid input is
 * refused with a toast before any request.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.eltavel.info.FlowGetterInfo;
import com.eltavel.service.FlowgetterTask;
import com.eltavel.service.TaskService;
import com.nordaren.util.ShareUtils;
import com.nordaren.util.Wait;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FlowGetterActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	private static void submit(FlowGetterActivity a, String mobile) {
		((EditText) a.findViewById(R.id.app_edit_phone)).setText(mobile);
		a.findViewById(R.id.flow_getter_submit).performClick();
	}

	private static boolean dialogSays(String title, String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Title and message are joined to an empty string, so a null value compares as the text
		// "null" instead of throwing.
		return d != null && d.isShowing() && title.equals("" + shadowOf(d).getTitle()) && message.equals("" + shadowOf(d).getMessage());
	}

	private static FlowGetterInfo stored(Context c) {
		return new ShareUtils(c).getObject(FlowGetterInfo.STAG_FlowGetterInfo, FlowGetterInfo.class);
	}

	/** Submits a new number, waits for "waiting" and returns the poll the screen starts 10 s later. */
	private static Intent claim(FlowGetterActivity a, String mobile) throws Exception {
		submit(a, mobile);
		Wait.until(() -> dialogSays("领取提示", "正在处理中..."));
		assertEquals("waiting", stored(a).status);
		// No poll is started before the delay has passed.
		assertNull(shadowOf(a).peekNextStartedService());
		// Advances the main looper's clock by 10 seconds, so the delayed poll is posted without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Intent poll = shadowOf(a).getNextStartedService();
		// The poll names FlowgetterTask in its class extra.
		assertEquals(FlowgetterTask.class.getName(), poll.getStringExtra("class"));
		return poll;
	}

	@Test
	public void aClaimWaitsThenThePollGrantsItOnTheOpenScreen() throws Exception {
		FlowGetterActivity a = Robolectric.buildActivity(FlowGetterActivity.class).setup().get();
		// The number is entered with the +86 prefix and the success message shows it without; for
		// example, +8618912345678 becomes 18912345678.
		Intent poll = claim(a, "+8618912345678");
		// Running the service from the captured intent performs the poll the screen asked for,
		// with flags 0 and start id 1.
		Robolectric.buildService(TaskService.class, poll).create().startCommand(0, 1);
		Wait.until(() -> dialogSays("流量领用成功", "流量已充入18912345678"));
		// A granted claim clears the stored record, so the next number is no longer blocked.
		assertNull(stored(a));
		Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(FlowgetterTask.N_FLOWGETTER);
		// The notification's tap intent opens LoadingActivity.
		assertEquals(LoadingActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aResultReachedWhileTheScreenWasClosedShowsOnReopening() throws Exception {
		ActivityController<FlowGetterActivity> c = Robolectric.buildActivity(FlowGetterActivity.class).setup();
		Intent poll = claim(c.get(), "18912340000");
		// The screen is destroyed before the poll runs, so the result can reach a screen only
		// through storage.
		c.pause().stop().destroy();
		Robolectric.buildService(TaskService.class, poll).create().startCommand(0, 1);
		// With no screen open, the poll leaves the record stored with status 0.
		Wait.until(() -> stored(c.get()) != null && "0".equals(stored(c.get()).status));
		// A new screen reads that record during setup and shows its dialog straight away, with no
		// wait; the title differs from the open-screen case.
		Robolectric.buildActivity(FlowGetterActivity.class).setup();
		assertTrue(dialogSays("领取成功", "流量已充入18912340000"));
	}

	@Test
	public void anAlreadyGrantedNumberIsRefused() throws Exception {
		FlowGetterActivity a = Robolectric.buildActivity(FlowGetterActivity.class).setup().get();
		submit(a, "18900000001");
		Wait.until(() -> dialogSays("领取失败", "18900000001已领取过流量，不能重复领取"));
		// A refused number leaves nothing stored.
		assertNull(stored(a));
	}

	@Test
	public void eachMistakeShowsItsOwnMessageBeforeAnyRequest() throws Exception {
		FlowGetterActivity a = Robolectric.buildActivity(FlowGetterActivity.class).setup().get();
		FlowGetterInfo pending = new FlowGetterInfo();
		pending.mobile = "18900000009";
		pending.status = "waiting";
		// A pending claim for another number is stored first, so the last case can be reached.
		new ShareUtils(a).setName(FlowGetterInfo.STAG_FlowGetterInfo, pending);
		// The cases are: empty input, ten digits, a well-formed number of the wrong kind, and a
		// valid number blocked by the pending claim. Each toast is set synchronously on submit.
		String[][] cases = { { "", "请输入手机号码" }, { "1891234567", "请输入正确的手机号" },
				{ "13812345678", "请输入电信手机号码" }, { "18911112222", "请稍等到18900000009领取结束后，方可领取下一个" } };
		for (String[] c : cases) {
			submit(a, c[0]);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
	}
}
