/*
 * Runs the QR scanning path from BackQueryActivity's menu to whatever each scanned text opens: a
 * login confirmation screen, a VIEW intent for a link, or a toast with plain text. scan() renders
 * a real QR image with ZXing into the file that CaptureActivity reads, so the capture screen
 * decodes it and finishes with a result that is handed back to the list. Login details are stored
 * in shared preferences before the confirmation screen is built, and the server records accepted
 * logins in Feedback.QR_LOGINS.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nordaren.meetingfeedback.BackQueryActivity;
import com.nordaren.meetingfeedback.info.UserInfo;
import com.nordaren.util.BaseSharedPreferences;
import com.nordaren.util.Wait;
import com.zxing.activity.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Feedback;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QRcodeLoginActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/** Puts a QR code of text in front of the camera, scans it from the feedback list's menu and returns what the list starts next. */
	static Intent scan(BackQueryActivity query, String text) throws Exception {
		// The UTF-8 hint keeps non-ASCII text intact, as needed for the plain-text case.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		// Each matrix cell becomes one pixel: set cells are black (0) and clear cells white,
		// matching the 200 x 200 size passed to encode.
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		// CaptureActivity takes its frame from this file, so the image must exist before the
		// capture screen is built.
		File file = CaptureActivity.imageFile();
		file.getParentFile().mkdirs();
		ImageIO.write(img, "png", file);
		query.findViewById(R.id.xy_feedback_main_right_qrcode_bnt).performClick();
		// The intent is kept so that the result below is answered against the same request.
		Intent capture = shadowOf(query).getNextStartedActivity();
		Activity camera = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
		// The capture screen decodes the file during setup and finishes at once.
		assertTrue(camera.isFinishing());
		// Passes the capture's result code and data back to the list, which then decides what to
		// start.
		shadowOf(query).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		// Null when the scanned text starts nothing.
		return shadowOf(query).getNextStartedActivity();
	}

	@Test
	public void scannedCodesConfirmTvLoginOpenLinksOrShowText() throws Exception {
		UserInfo user = new UserInfo();
		user.userId = "zhangsan";
		user.pwd = "123456";
		// The confirmation screen reads the stored account under this key.
		new BaseSharedPreferences(RuntimeEnvironment.getApplication()).setInfo(QRcodeLoginActivity.TAG_SHAREDPREFERENCES_LOGIN, user);
		BackQueryActivity query = Robolectric.buildActivity(BackQueryActivity.class).setup().get();

		Intent tv = scan(query, "JSXF8c41a7");
		// This code makes the list open the login confirmation screen.
		assertEquals(QRcodeLoginActivity.class.getName(), tv.getComponent().getClassName());
		final QRcodeLoginActivity confirm = Robolectric.buildActivity(QRcodeLoginActivity.class, tv).setup().get();
		confirm.findViewById(R.id.ll_btn).performClick();
		// The screen finishes only after the server replies, so the test polls.
		Wait.until(() -> confirm.isFinishing());
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		// The server records the user id and the code joined by a space.
		assertTrue(Feedback.QR_LOGINS.contains("zhangsan JSXF8c41a7"));

		// a stored password the server no longer takes: refused, and the screen stays
		user.pwd = "654321";
		new BaseSharedPreferences(RuntimeEnvironment.getApplication()).setInfo(QRcodeLoginActivity.TAG_SHAREDPREFERENCES_LOGIN, user);
		final QRcodeLoginActivity refused = Robolectric.buildActivity(QRcodeLoginActivity.class, scan(query, "JSXF77d0e2")).setup().get();
		refused.findViewById(R.id.ll_btn).performClick();
		Wait.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login leaves the screen open and adds no record.
		assertFalse(refused.isFinishing());
		assertFalse(Feedback.QR_LOGINS.contains("zhangsan JSXF77d0e2"));

		Intent link = scan(query, "http://127.0.0.1:8089/news/shouye.html");
		// Link text is opened with a VIEW intent whose data is exactly the scanned text.
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1:8089/news/shouye.html", link.getDataString());

		// Plain text starts no activity and is shown in a toast with a prefix.
		assertEquals(null, scan(query, "会议室302"));
		assertEquals("解析结果：会议室302", ShadowToast.getTextOfLatestToast());
	}
}
