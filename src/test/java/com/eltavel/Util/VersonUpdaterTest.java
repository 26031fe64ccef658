/*
 * Tests the version update flow in the JsxfActivityGroup shell: accepting the offered update
 * downloads the APK and starts its installer, cancelling the progress dialog stops the download,
 * and each screen's refresh menu item asks the server again. ShadowLocalActivityManager lets the
 * group host its tabs. StartShell.verCode sets the version the server reports; the last test
 * changes it and sets it back to 1.1 in finally, the value the other tests rely on, as the
 * jsxf_1.1.apk name shows.
 */
package com.eltavel.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.eltavel.Activity.JsxfActivityGroup;
import com.eltavel.Activity.MailActivity;
import com.eltavel.Activity.R;
import com.eltavel.Activity.ShadowLocalActivityManager;
import com.nordaren.util.Wait;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StartShell;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class VersonUpdaterTest {
	/**
	 * Byte size the server sends for the APK; a finished file must match it, and a cancelled one
	 * must be shorter.
	 */
	static final int APK_SIZE = 256 * 1024;

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/** Opens the shell and accepts the update it offers. */
	private static JsxfActivityGroup acceptUpdate() throws Exception {
		JsxfActivityGroup g = Robolectric.buildActivity(JsxfActivityGroup.class, new Intent()).setup().get();
		// The offer arrives after a background check, so the test waits for a dialog with the
		// upgrade title.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "软件升级".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return g;
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
		final JsxfActivityGroup g = acceptUpdate();
		// The installer intent is started once the file is complete.
		Wait.until(() -> shadowOf(g).peekNextStartedActivity() != null);
		Intent install = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// MIME type for Android package archives.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("jsxf_1.1.apk", apk.getName());
		assertEquals(APK_SIZE, apk.length());
		// The shell finishes after handing off to the installer.
		assertTrue(g.isFinishing());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		JsxfActivityGroup g = acceptUpdate();
		// The cancel is pressed only after progress passes zero, so the file has already begun.
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() > 0);
		Dialog bar = ShadowDialog.getLatestDialog();
		((ProgressDialog) bar).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1500); // longer than the whole download takes
		shadowOf(Looper.getMainLooper()).idle();
		// No installer was started after the cancel, and the file is left shorter than APK_SIZE.
		assertNull(shadowOf(g).getNextStartedActivity());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "download/jsxf_1.1.apk").length() < APK_SIZE);
	}

	@Test
	public void theMenusRefreshReadsTheServersCurrentVersion() throws Exception {
		// Set to 1.0 before the shell is built, so its startup check finds no update.
		StartShell.verCode = "1.0";
		try {
			final JsxfActivityGroup g = Robolectric.buildActivity(JsxfActivityGroup.class, new Intent()).setup().get();
			// Polls until VersonUpdater reports a version, which happens once the startup check
			// has finished.
			Wait.until(() -> new VersonUpdater(g).getVersion() != null);
			// The release changes before each 刷新, so a reply cached by the check before it gives the wrong answer.
			String[] releases = { "1.2", "1.0", "1.2", "1.0" };
			// Three tabs are clicked in turn; 0 marks the last pass, where a MailActivity is built
			// on its own.
			int[] tabs = { R.id.tdxx_group_left_news, R.id.tdxx_group_left_video, R.id.tdxx_group_left_pictures, 0 };
			for (int i = 0; i < tabs.length; i++) {
				StartShell.verCode = releases[i];
				if (tabs[i] != 0)
					g.findViewById(tabs[i]).performClick();
				Activity shown = tabs[i] != 0 ? g.getCurrentActivity()
						: Robolectric.buildActivity(MailActivity.class, new Intent().putExtra("jsonWeatherStr", "晴")).setup().get();
				// The current dialog and toast count are kept, so only something new can satisfy
				// the wait.
				AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
				int toasts = ShadowToast.shownToastCount();
				shadowOf(shown).clickMenuItem(R.id.menuRefresh);
				// A 1.2 release must bring a fresh upgrade dialog; a 1.0 release must bring a new
				// toast and no new dialog.
				if ("1.2".equals(releases[i])) {
					Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before
							&& "软件升级".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
				} else {
					Wait.until(() -> ShadowToast.shownToastCount() > toasts && "已经是最新版本。".equals(ShadowToast.getTextOfLatestToast()));
					assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
				}
			}
			// Lets the last check finish before verCode is reset.
			Wait.settled();
		} finally {
			StartShell.verCode = "1.1";
		}
	}
}
