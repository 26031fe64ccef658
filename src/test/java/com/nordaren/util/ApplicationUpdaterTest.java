/*
 * Robolectric tests of ApplicationUpdater's version check against StandInServer. check() builds an
 * updater on a LogoActivity, registers that activity as the after-update listener and starts the
 * check. From there, either a dialog offering the update or a toast appears. The first test
 * accepts the dialog, so the APK is downloaded into the app folder and the app moves on to
 * LoginActivity without starting an installer. The second test makes the installed version name
 * equal to the offered one and expects only the up-to-date toast.
 */
package com.nordaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nordaren.meetingfeedback.LoginActivity;
import com.nordaren.meetingfeedback.LogoActivity;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUpdaterTest {
	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	static ApplicationUpdater check(LogoActivity logo) {
		ApplicationUpdater updater = new ApplicationUpdater(logo, null);
		updater.setOnAfterUpdateListener(logo);
		updater.getUpdateInfo();
		return updater;
	}

	@Test
	public void newerVersionIsDownloadedButAnUnsignedApkIsNotInstalled() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		ApplicationUpdater updater = check(logo);
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新内容：\n修正若干问题，提升稳定性。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// "下载失败" appears even though the whole file arrives, as the length check below shows. It
		// follows the failed install step, not a broken transfer.
		Wait.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		File apk = new File(updater.apkPath);
		assertTrue(apk.getPath().endsWith("/meetingback/apks/学用反馈.apk"));
		// updateInfo.size comes from the update info, and a matching file length shows the whole
		// archive was written.
		assertEquals(updater.updateInfo.size, apk.length());
		// The archive is this app's package but carries no signer, so no installer is started.
		assertEquals(logo.getPackageName(), logo.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName);
		// After the refused install the app still continues to LoginActivity. The null that
		// follows proves no installer intent was started after it.
		assertEquals(LoginActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(logo).getNextStartedActivity());
	}

	@Test
	public void sameVersionIsReportedAsLatest() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// The package's versionName is changed in Robolectric's package manager so that it equals
		// the offered version before the check runs.
		shadowOf(logo.getPackageManager()).getInternalMutablePackageInfo(logo.getPackageName()).versionName = "1.1";
		check(logo);
		Wait.until(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
