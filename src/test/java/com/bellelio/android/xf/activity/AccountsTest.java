/*
 * Drives the account screens end to end against the server StandInServer starts: registering,
 * logging in with and without a remembered password, logging out, recovering a password, editing
 * nickname and password, and rejecting invalid or refused input. Each test builds its activities
 * itself, fills fields with fill(), and calls the screen's handler. Where a request goes out, it
 * waits with Wait.until for the screen to finish or show its result. Outcomes are read back from
 * the config and rmpass shared preferences, which loggedOut() clears before every test so each one
 * starts with no stored user.
 */
package com.bellelio.android.xf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.app.common.HttpManager;
import com.nordaren.util.Wait;

import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Before
	public void loggedOut() {
		// commit() writes synchronously, so the cleared state is in place before any activity
		// reads it.
		prefs("config").edit().clear().commit();
		prefs("rmpass").edit().clear().commit();
	}

	@Test
	public void registerStoresTheNewUserAndClosesTheForm() throws Exception {
		register("new1@example.com", "新读者", "secret9");
		// A successful registration leaves the name, the nickname and a non-empty user id in
		// config.
		assertEquals("new1@example.com", prefs("config").getString("userName", ""));
		assertEquals("新读者", prefs("config").getString("nickname", ""));
		assertTrue(prefs("config").getString("userID", "").length() > 0);
	}

	@Test
	public void logInRemembersTheUserAndLogsInByItselfNextTime() throws Exception {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		// Checking rmpass asks the screen to save the name and password for the next start.
		fill(login, R.id.et_email, "reader@example.com", R.id.et_password, "secret1");
		((CheckBox) login.findViewById(R.id.rmpass)).setChecked(true);
		login.logIn(null);
		Wait.until(login::isFinishing);
		// A successful login opens ActivityMainbook and stores the nickname and office id from the
		// server's reply.
		assertEquals(ActivityMainbook.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("读者甲", prefs("config").getString("nickname", ""));
		assertEquals("10", prefs("config").getString("officeid", ""));

		// Clearing only config keeps rmpass, so the next login screen finds the remembered name
		// and password and logs in by itself, restoring userID u1.
		prefs("config").edit().clear().commit();
		LogInActivity again = Robolectric.buildActivity(LogInActivity.class).setup().get();
		assertEquals("reader@example.com", text(again, R.id.et_email));
		Wait.until(again::isFinishing); // logged in from the remembered name and password
		assertEquals("u1", prefs("config").getString("userID", ""));
	}

	@Test
	public void anInvalidPasswordIsNotRemembered() {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		// A two-character password fails the screen's own check before any request is sent.
		fill(login, R.id.et_email, "reader@example.com", R.id.et_password, "12");
		((CheckBox) login.findViewById(R.id.rmpass)).setChecked(true);
		login.logIn(null);
		// The failure is reported through the password field's hint, and nothing is written to
		// rmpass.
		assertEquals(login.getString(R.string.password_invalid), ((EditText) login.findViewById(R.id.et_password)).getHint().toString());
		assertEquals("", prefs("rmpass").getString("upass", ""));
	}

	@Test
	public void accountScreenLogsInAndOut() throws Exception {
		AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		// The status label shows the logged-out text until the login reply replaces it with the
		// nickname.
		assertEquals("未登录", text(account, R.id.tv_state_log));
		fill(account, R.id.et_email, "friend@example.com", R.id.et_password, "secret2");
		account.logIn(null);
		Wait.until(() -> "书友乙".equals(text(account, R.id.tv_state_log)));
		account.logOut(null);
		// Logging out asks for confirmation, so the positive button is clicked and the main looper
		// idled to let its handler run before the assertions.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未登录", text(account, R.id.tv_state_log));
		// After this logout userID is gone entirely, so the null default comes back.
		assertNull(prefs("config").getString("userID", null));
	}

	@Test
	public void forgottenPasswordIsSentForAKnownEmailOnly() throws Exception {
		Forgetpass forget = Robolectric.buildActivity(Forgetpass.class).setup().get();
		// A known address gets the sent toast; an unknown one gets the failure toast.
		fill(forget, R.id.email, "friend@example.com");
		forget.findViewById(R.id.submit).performClick();
		Wait.until(() -> "已发送至您的邮箱".equals(ShadowToast.getTextOfLatestToast()));
		fill(forget, R.id.email, "nobody@example.com");
		forget.findViewById(R.id.submit).performClick();
		Wait.until(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void userCentreShowsTheUserAndChangesNicknameAndPassword() throws Exception {
		// Registering stores the user, so the hub and the user centre open as that user.
		register("centre@example.com", "中心用户", "secret5");
		ActivityMainbook hub = Robolectric.buildActivity(ActivityMainbook.class).setup().get();
		hub.findViewById(R.id.img_dl).performClick();
		// Each screen is built from the intent the previous click started, following the
		// navigation from hub to centre to user info and then to each edit screen.
		Activity_UserDetail centre = Robolectric.buildActivity(Activity_UserDetail.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		centre.findViewById(R.id.lly1).performClick();
		Activity_Usermsg info = Robolectric.buildActivity(Activity_Usermsg.class, shadowOf(centre).getNextStartedActivity()).setup().get();
		assertEquals("中心用户", text(info, R.id.unickname));
		assertEquals("centre@example.com", text(info, R.id.uname));

		info.findViewById(R.id.llytonick).performClick();
		UpdateNick nick = Robolectric.buildActivity(UpdateNick.class, shadowOf(info).getNextStartedActivity()).setup().get();
		fill(nick, R.id.nick, "改名读者");
		nick.submit(null);
		// Waiting for the nickname screen to finish means the nickname change is stored before the
		// password change starts.
		Wait.until(nick::isFinishing);
		info.findViewById(R.id.toupdate).performClick();
		UpdatePasswordActivity password = Robolectric.buildActivity(UpdatePasswordActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		fill(password, R.id.pass1, "secret6", R.id.pass2, "secret6");
		password.submit(null);
		Wait.until(password::isFinishing);
		assertEquals("改名读者", prefs("config").getString("nickname", ""));
		// the store now knows the new password and nickname
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("userName", "centre@example.com");
		form.put("userPassword", "secret6");
		assertTrue(HttpManager.postDataToUrl(Constants.LOGIN_URL, form).contains("<nickName>改名读者</nickName>"));
	}

	@Test
	public void logOutClearsTheUserAndReturnsToLogIn() throws Exception {
		// Seeds a logged-in user and a remembered password without any request.
		prefs("config").edit().putString("userID", "u2").putString("nickname", "书友乙").commit();
		prefs("rmpass").edit().putString("uname", "friend@example.com").putString("upass", "secret2").commit();
		ActivityMainbook hub = Robolectric.buildActivity(ActivityMainbook.class).setup().get();
		hub.findViewById(R.id.img_dl).performClick();
		Activity_UserDetail centre = Robolectric.buildActivity(Activity_UserDetail.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		centre.findViewById(R.id.zhuxiao).performClick();
		// Logging out from the user centre opens LogInActivity and finishes both the centre and
		// the hub behind it.
		assertEquals(LogInActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		assertTrue(centre.isFinishing() && hub.isFinishing());
		// userID and the remembered password both read as empty afterwards.
		assertEquals("", prefs("config").getString("userID", ""));
		assertEquals("", prefs("rmpass").getString("upass", ""));
		// the account screen reads the blanked user as logged out
		assertEquals("未登录", text(Robolectric.buildActivity(AccountInfoActivity.class).setup().get(), R.id.tv_state_log));
	}

	@Test
	public void eachInvalidFieldShowsItsOwnMessageAndNothingIsSent() {
		RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row is one invalid case, in the order email, nickname, password, confirmation.
		// fields and messages give, at the same index, the field whose hint must show the matching
		// message. Example: row 1 has the email abc, so et_email must show email_invalid.
		String[][] cases = { { "", "新读者", "secret9", "secret9" }, { "abc", "新读者", "secret9", "secret9" }, { "a@b.cn", "", "secret9", "secret9" },
				{ "a@b.cn", "新!", "secret9", "secret9" }, { "a@b.cn", "新读者", "", "secret9" }, { "a@b.cn", "新读者", "12", "12" },
				{ "a@b.cn", "新读者", "secret9", "" }, { "a@b.cn", "新读者", "secret9", "secret8" } };
		int[] fields = { R.id.et_email, R.id.et_email, R.id.et_nickname, R.id.et_nickname, R.id.et_password, R.id.et_password,
				R.id.et_confirm_password, R.id.et_confirm_password };
		int[] messages = { R.string.email_empty, R.string.email_invalid, R.string.nickname_empty, R.string.nickname_invalid,
				R.string.password_empty, R.string.password_invalid, R.string.confirm_password_empty, R.string.password_not_same };
		for (int i = 0; i < cases.length; i++) {
			// All four fields are refilled each round, so one case's text never carries into the
			// next.
			fill(form, R.id.et_email, cases[i][0], R.id.et_nickname, cases[i][1], R.id.et_password, cases[i][2], R.id.et_confirm_password, cases[i][3]);
			form.register(null);
			EditText field = (EditText) form.findViewById(fields[i]);
			assertEquals(form.getString(messages[i]), field.getHint().toString());
		}
		assertNull(ShadowDialog.getLatestDialog()); // no request was started
	}

	@Test
	public void refusedLogInAndRegistrationStoreNothing() throws Exception {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		fill(login, R.id.et_email, "reader@example.com", R.id.et_password, "wrong11");
		login.logIn(null);
		// The progress dialog shown for the request is captured, and its closing marks the refusal
		// as handled.
		Dialog progress = ShadowDialog.getLatestDialog();
		Wait.until(() -> !progress.isShowing());
		RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(form, R.id.et_email, "friend@example.com", R.id.et_nickname, "重名", R.id.et_password, "secret9", R.id.et_confirm_password, "secret9");
		form.register(null);
		Dialog progress2 = ShadowDialog.getLatestDialog();
		Wait.until(() -> !progress2.isShowing());
		// After a refusal neither screen closes and no user id is stored.
		assertFalse(login.isFinishing() || form.isFinishing());
		assertEquals("", prefs("config").getString("userID", ""));
	}

	/** Registers through the form; it closes once the user is stored. */
	private static void register(String email, String nickname, String password) throws Exception {
		RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(form, R.id.et_email, email, R.id.et_nickname, nickname, R.id.et_password, password, R.id.et_confirm_password, password);
		form.register(null);
		Wait.until(form::isFinishing);
	}

	/**
	 * Opens the same named SharedPreferences file the app uses, in private mode.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Sets text fields: id, text, id, text, ... */
	private static void fill(Activity activity, Object... idsAndTexts) {
		// Arguments must come in id-text pairs, with Integer ids and String texts.
		for (int i = 0; i < idsAndTexts.length; i += 2)
			((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
