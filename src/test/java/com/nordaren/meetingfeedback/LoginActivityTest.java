/*
 * Tests LoginActivity against StandInServer. A correct login stores the user under
 * TAG_SHAREDPREFERENCES_LOGIN, finishes the screen and opens BackQueryActivity. Pressing Go on the
 * password keyboard also logs in. A wrong password shows a toast, keeps the screen open and stores
 * nothing. The loggedIn and login helpers are shared with the other feedback tests, which start
 * either from a stored user or from a fresh login.
 */
package com.nordaren.meetingfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.info.UserInfo;
import com.nordaren.util.BaseSharedPreferences;
import com.nordaren.util.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/** Stores a logged-in user as LoginActivity does. */
	static void loggedIn(String userId, String cityName) {
		// Only userId and cityName are set; every other UserInfo field keeps its default.
		UserInfo user = new UserInfo();
		user.userId = userId;
		user.cityName = cityName;
		new BaseSharedPreferences(RuntimeEnvironment.getApplication()).setInfo(LoginActivity.TAG_SHAREDPREFERENCES_LOGIN, user);
	}

	static LoginActivity login(String userId, String pwd) {
		// The login helper sets the fromJsxf extra, while the keyboard test opens the screen
		// without it.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("fromJsxf", true)).setup().get();
		((EditText) activity.findViewById(R.id.login_user_edit)).setText(userId);
		((EditText) activity.findViewById(R.id.login_pwd_edit)).setText(pwd);
		// The click only starts the request, and the method returns straight away, so callers wait
		// for the outcome.
		activity.findViewById(R.id.login_login_btn).performClick();
		return activity;
	}

	@Test
	public void logInStoresTheUserAndOpensTheFeedbackList() throws Exception {
		final LoginActivity activity = login("zhangsan", "123456");
		// The screen finishes only after the server's answer arrives.
		Wait.until(() -> activity.isFinishing());
		assertEquals(BackQueryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The stored user holds the name sent back by the server and the password as it was typed.
		UserInfo user = new BaseSharedPreferences(activity).getInfo(LoginActivity.TAG_SHAREDPREFERENCES_LOGIN, UserInfo.class);
		assertEquals("张三", user.name);
		assertEquals("玄武区", user.cityName);
		assertEquals("123456", user.pwd);
	}

	@Test
	public void goOnTheKeyboardLogsIn() throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_user_edit)).setText("lisi");
		((EditText) activity.findViewById(R.id.login_pwd_edit)).setText("654321");
		((EditText) activity.findViewById(R.id.login_pwd_edit)).onEditorAction(EditorInfo.IME_ACTION_GO);
		Wait.until(() -> activity.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		final LoginActivity activity = login("zhangsan", "000000");
		Wait.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// After a refused login nothing is stored, so reading the preference returns null.
		assertNull(new BaseSharedPreferences(activity).getInfo(LoginActivity.TAG_SHAREDPREFERENCES_LOGIN, UserInfo.class));
	}
}
