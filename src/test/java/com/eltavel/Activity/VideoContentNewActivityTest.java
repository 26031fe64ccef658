/*
 * Tests VideoContentNewActivity, the detail screen for one video. It covers the size and text
 * shown, online play, download to external storage for local play, and how a download ends on
 * cancel, a lost connection, a missing length or too little room. storage() registers free space
 * before each test, so the space check passes unless a test registers less. download() taps the
 * button, confirms the alert and returns the progress dialog. Files are saved in jsxf_tv under
 * external storage, named by FileUtil.convertUrlToFileName.
 */
package com.eltavel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.eltavel.Util.FileUtil;
import com.nordaren.util.Wait;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoContentNewActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/** Room on the external storage: 50,000 free blocks of 4 KB. */
	@Before
	public void storage() {
		// 100000 blocks in total, 50000 free and 50000 available; tooLittleRoomRefusesTheDownload
		// registers far fewer to force a refusal.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	static Intent nextStarted(android.app.Activity a) throws Exception {
		// Intents are started from callbacks, so the test peeks until one is queued and only then
		// takes it.
		Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps download and confirms; returns the progress dialog. */
	static ProgressDialog download(VideoContentNewActivity v) {
		v.findViewById(R.id.ivXzsp).performClick();
		// The confirm dialog's positive button starts the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling first runs the posted step that shows the progress dialog, so it is the latest
		// dialog when fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void detailShowsSizePlaysOnlineAndDownloadsForLocalPlay() throws Exception {
		// Reaches the detail through the list, so the extras are exactly the ones MainSpActivity
		// sends.
		final MainSpActivity list = MainSpActivityTest.start();
		Wait.until(() -> MainSpActivityTest.titles(list).equals(MainSpActivityTest.HOT));
		// Row 1 of the hot list is a single video, so tapping it opens the detail screen directly.
		MainSpActivityTest.tapRow(list, 1);
		Intent detail = nextStarted(list);
		String videoUrl = StandInServer.BASE + "/video/file/v06.mp4";
		assertEquals(VideoContentNewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(videoUrl, detail.getStringExtra("videoUrl"));

		final VideoContentNewActivity v = Robolectric.buildActivity(VideoContentNewActivity.class, detail).setup().get();
		final TextView size = v.findViewById(R.id.tvFileSize);
		// The size is fetched asynchronously; 1.0MB matches the 1024 * 1024 bytes checked after
		// the download.
		Wait.until(() -> "文件大小:1.0MB".equals(size.getText().toString()));
		assertEquals("优秀共产党员事迹。", ((TextView) v.findViewById(R.id.tvContent)).getText().toString().trim());

		v.findViewById(R.id.video_play_online_layout).performClick();
		Intent play = nextStarted(v);
		assertEquals(VideoNewActivity.class.getName(), play.getComponent().getClassName());
		// The player receives the video URL under imgUrl.
		assertEquals(videoUrl, play.getStringExtra("imgUrl"));
		VideoNewActivity player = Robolectric.buildActivity(VideoNewActivity.class, play).setup().get();
		assertEquals("学习身边的榜样", ((TextView) player.findViewById(R.id.video_player_title)).getText().toString());
		// Online play hands the URL to VideoView as a URI.
		assertEquals(videoUrl, shadowOf((VideoView) player.findViewById(R.id.video_player_view)).getVideoURIString());

		final ProgressDialog progress = download(v);
		final View local = v.findViewById(R.id.ivBdbf);
		// The local-play button appears when the download completes, and the online button is then
		// hidden.
		Wait.until(() -> local.getVisibility() == View.VISIBLE);
		assertEquals(100, progress.getProgress());
		assertEquals(View.GONE, v.findViewById(R.id.ivZxbf).getVisibility());
		File saved = new File(Environment.getExternalStorageDirectory(), "jsxf_tv/" + FileUtil.convertUrlToFileName(videoUrl));
		// The whole file must be written: exactly 1024 * 1024 bytes.
		assertEquals(1024 * 1024, saved.length());

		local.performClick();
		Intent playLocal = nextStarted(v);
		assertEquals(saved.getPath(), playLocal.getStringExtra("imgUrl"));
		player = Robolectric.buildActivity(VideoNewActivity.class, playLocal).setup().get();
		// Local play gives VideoView a file path, not a URI.
		assertEquals(saved.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_player_view)).getVideoPath());
	}

	static VideoContentNewActivity open(String videoUrl) {
		// The minimum extras needed to open the detail screen directly; imgUrl1 is left empty.
		Intent intent = new Intent().putExtra("videoUrl", videoUrl).putExtra("title", "基层党建工作经验交流")
				.putExtra("imgInfo", "简介").putExtra("imgUrl1", "").putExtra("contentUrl", StandInServer.BASE + "/video/detail/v01.html");
		return Robolectric.buildActivity(VideoContentNewActivity.class, intent).setup().get();
	}

	@Test
	public void cancelStopsTheDownloadAndRemovesThePartFile() throws Exception {
		String videoUrl = StandInServer.BASE + "/video/file/v01.mp4";
		VideoContentNewActivity v = open(videoUrl);
		ProgressDialog progress = download(v);
		// On the progress dialog, the positive button cancels the download.
		progress.getButton(ProgressDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Wait.until(() -> "下载已停止，可以进行其他操作。".equals(ShadowToast.getTextOfLatestToast()));
		// Cancelling must delete the partial file and offer online play again.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "jsxf_tv/" + FileUtil.convertUrlToFileName(videoUrl)).exists());
		assertEquals(View.VISIBLE, v.findViewById(R.id.ivZxbf).getVisibility());
		// Progress below 100 shows the cancel came in mid-download.
		assertTrue(progress.getProgress() < 100);
	}

	@Test
	public void aFileSentWithoutItsLengthDownloadsWhole() throws Exception {
		// This file is served without a length, yet all 1024 * 1024 bytes must still be saved.
		String videoUrl = StandInServer.BASE + "/video/file/v90.mp4";
		VideoContentNewActivity v = open(videoUrl);
		download(v);
		final View local = v.findViewById(R.id.ivBdbf);
		Wait.until(() -> local.getVisibility() == View.VISIBLE);
		assertEquals(1024 * 1024, new File(Environment.getExternalStorageDirectory(), "jsxf_tv/" + FileUtil.convertUrlToFileName(videoUrl)).length());
	}

	@Test
	public void aConnectionLostMidwaySaysSoAndRemovesThePartFile() throws Exception {
		String videoUrl = StandInServer.BASE + "/video/file/v90.mp4";
		final File part = new File(Environment.getExternalStorageDirectory(), "jsxf_tv/" + FileUtil.convertUrlToFileName(videoUrl));
		// Deleted first, so the length check below sees only bytes from this download.
		part.delete();
		VideoContentNewActivity v = open(videoUrl);
		ProgressDialog progress = download(v);
		try {
			// The server is stopped only once some bytes are on disk, so the failure comes
			// mid-transfer.
			Wait.until(() -> part.length() > 0);
			StandInServer.stop();
			Wait.until(() -> "下载过程中出现异常错误，可能是您的网络连接中断，请重新下载。".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Always restarted, so the tests that follow still reach the server even if the wait
			// fails.
			StandInServer.start();
		}
		// After the failure the dialog is closed, the part file is gone and online play is offered
		// again.
		assertFalse(progress.isShowing());
		assertFalse(part.exists());
		assertEquals(View.VISIBLE, v.findViewById(R.id.ivZxbf).getVisibility());
	}

	@Test
	public void tooLittleRoomRefusesTheDownload() throws Exception {
		String videoUrl = StandInServer.BASE + "/video/file/v01.mp4";
		// Only 100 free blocks, so the download must be refused before any file is created.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
		VideoContentNewActivity v = open(videoUrl);
		download(v);
		Wait.until(() -> "磁盘空间不足，不能进行下载！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "jsxf_tv/" + FileUtil.convertUrlToFileName(videoUrl)).exists());
	}
}
