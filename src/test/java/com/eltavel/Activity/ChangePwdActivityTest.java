/*
 * Drives the password change screen against StandInServer, which is started once for the class.
 * fill types the four form fields and presses OK. One test reaches the change screen from the
 * login link, changes the password and then logs in with the new one. The other checks that a
 * mismatched repeat is refused on the device and wrong credentials are refused by the server.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.nordaren.meetingfeedback.BackQueryActivity;
import com.nordaren.meetingfeedback.LoginActivity;
import com.nordaren.util.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/**
	 * Fields are filled in the order user, old, new, repeat, and the OK click submits at once;
	 * callers read the toast after it returns.
	 */
	static void fill(ChangePwdActivity a, String user, String old, String pwd, String again) {
		((EditText) a.findViewById(R.id.changepwd_user_edit)).setText(user);
		((EditText) a.findViewById(R.id.changepwd_old_edit)).setText(old);
		((EditText) a.findViewById(R.id.changepwd_new_edit)).setText(pwd);
		((EditText) a.findViewById(R.id.changepwd_new_again_edit)).setText(again);
		a.findViewById(R.id.changepwd_ok_btn).performClick();
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.tv_changepwd)).performClick();
		// The change screen is built from the intent that the login screen's link started, so it
		// runs as if launched from there.
		final ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		fill(change, "wangwu", "111111", "wang2014", "wang2014");
		// The reply comes asynchronously and a successful change finishes the screen, so the test
		// waits on that instead of a fixed delay.
		Wait.until(() -> change.isFinishing());
		assertEquals("密码修改成功，请用新密码登录", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.login_user_edit)).setText("wangwu");
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText("wang2014");
		login.findViewById(R.id.login_login_btn).performClick();
		Wait.until(() -> login.isFinishing());
		assertEquals(BackQueryActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void formAndServerRefuseBadInput() throws Exception {
		final ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		fill(change, "lisi", "654321", "abc", "abd");
		// The mismatch is caught before any request, because the toast is already set right after
		// the click with no waiting.
		assertEquals("两次输入的新密码不一致！", ShadowToast.getTextOfLatestToast());
		fill(change, "lisi", "wrong", "abc", "abc");
		Wait.until(() -> "用户名或原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused change leaves the screen open so the user can retry.
		assertFalse(change.isFinishing());
	}
}
