/*
 * Tests ShareUtil's sharing to WeChat, Yixin and Sina, plus FileUtil's move. Each share test
 * builds a parameter map as a detail screen does, after downloading an icon into the cache. It
 * then calls a share method and reads the outcome from the notification under NOTIFICATION_ID and
 * from the newest ShadowLog entry under the platform's tag. Sina goes through a confirm dialog
 * whose buttons the tests press, while WeChat and Yixin send straight away.
 */
package com.nordaren.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaren.androidshare.R;
import com.nordaren.util.Wait;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.sharesdk.onekeyshare.FileUtil;
import cn.sharesdk.onekeyshare.HttpUtil;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
	/**
	 * This is the id the result notification is read under; notified() waits for it and one test
	 * checks it is later removed.
	 */
	static final int NOTIFICATION_ID = 165191050;

	/**
	 * activity, util, nm and iconUrl are rebuilt in setUp before each test, so no test sees
	 * another's activity or notifications.
	 */
	Activity activity;
	ShareUtil util;
	NotificationManager nm;
	String iconUrl;

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		util = ShareUtil.getInstance(activity);
		nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The icon address comes from the share_base_url string resource, so the download in
		// params() goes to whatever base that resource names.
		iconUrl = activity.getString(com.eltavel.Activity.R.string.share_base_url) + "/test_share/ic_launcher.png";
	}

	/** The map a detail screen builds once its icon is downloaded to a file. */
	HashMap<String, Object> params(String title, String url) throws Exception {
		// The icon bytes are fetched and written to icon.cach in the cache directory, so the map
		// carries both a local file path and the remote iconUrl.
		byte[] icon = HttpUtil.getHttpFile(iconUrl, 15000);
		File file = new File(activity.getCacheDir(), "icon.cach");
		FileOutputStream out = new FileOutputStream(file);
		out.write(icon);
		out.close();
		// The same title and url are passed into several slots of initParams. Later tests read
		// back the map's imagePath and imageUrl entries and see the title in both title and
		// description.
		return util.initParams(null, title, url, title, file.getPath(), iconUrl, url, null, "江苏先锋", url);
	}

	CharSequence notified() throws Exception {
		// Waits until the notification exists, then returns its ticker text, which carries the
		// success or failure message.
		Wait.until(() -> shadowOf(nm).getNotification(NOTIFICATION_ID) != null);
		return shadowOf(nm).getNotification(NOTIFICATION_ID).tickerText;
	}

	String log(String tag) throws Exception {
		Wait.until(() -> !ShadowLog.getLogsForTag(tag).isEmpty());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// The newest entry is returned because one test reads the same tag twice and earlier
		// entries may remain.
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void shareToWeChatMomentsSendsPageWithIconAndNotifies() throws Exception {
		util.shareToWx(params("党建新闻", "http://127.0.0.1:8089/news/1"), true);
		assertEquals("分享成功", notified());
		String sent = log("WeChat");
		// The true argument shows in the log as scene=1; calls with false log scene=0.
		assertTrue(sent, sent.startsWith("scene=1 title=党建新闻 description=党建新闻 url=http://127.0.0.1:8089/news/1 thumb="));
		// A message ending in thumb=0 means no thumbnail was attached, so here the downloaded icon
		// must have produced one.
		assertFalse(sent.endsWith(" thumb=0"));
		// the notification goes away after 5 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(nm).getNotification(NOTIFICATION_ID));
	}

	@Test
	public void shareToYixinMomentsSendsPageAndNotifies() throws Exception {
		util.shareToYx(params("党建新闻", "http://127.0.0.1:8089/news/2"), true);
		assertEquals("分享成功", notified());
		String sent = log("Yixin");
		assertTrue(sent, sent.startsWith("scene=1 title=党建新闻 description=党建新闻 url=http://127.0.0.1:8089/news/2 thumb="));
		assertFalse(sent.endsWith(" thumb=0"));
	}

	@Test
	public void shareToSinaThroughConfirmDialog() throws Exception {
		HashMap<String, Object> map = params("党建新闻", "http://127.0.0.1:8089/news/3");
		util.shareToSina(map, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog pre-fills the title followed directly by the url, with no separator.
		assertEquals("党建新闻http://127.0.0.1:8089/news/3", ((TextView) dialog.findViewById(R.id.sina_text)).getText().toString());
		assertNotNull(((ImageView) dialog.findViewById(R.id.sina_icon)).getDrawable());
		((TextView) dialog.findViewById(R.id.sina_text)).setText("好文推荐 http://127.0.0.1:8089/news/3");
		dialog.findViewById(R.id.share_to_share).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("分享成功", notified());
		// The image logged is the map's imagePath, meaning the cached icon file.
		assertEquals("share text=好文推荐 http://127.0.0.1:8089/news/3 url=http://127.0.0.1:8089/news/3 image=" + map.get("imagePath"),
				log("SinaWeibo"));
	}

	@Test
	public void sinaDialogCutsLongTextBeforeTheAddressAndCancelSharesNothing() throws Exception {
		// This builds a title of 130 copies of one character, longer than the dialog allows.
		String title = new String(new char[130]).replace('\0', '字');
		String url = "http://127.0.0.1:8089/news/4";
		util.shareToSina(params(title, url), true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.sina_text)).getText().toString();
		// The url is 28 characters long, so 115 − 28 = 87 title characters are kept and the url is
		// appended, giving 115 characters in all.
		assertEquals(title.substring(0, 115 - url.length()) + url, text);
		dialog.findViewById(R.id.share_to_cancell).performClick();
		assertFalse(dialog.isShowing());
		// Idling the main looper runs anything still queued, so the empty log and missing
		// notification show that cancel shared nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("SinaWeibo").isEmpty());
		assertNull(shadowOf(nm).getNotification(NOTIFICATION_ID));
	}

	@Test
	public void sinaRefusesEmptyTextAndFailureIsNotified() throws Exception {
		// The url is null here, and the dialog text is then cleared, so nothing is left to share.
		util.shareToSina(params("党建新闻", null), true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.sina_text)).setText("");
		dialog.findViewById(R.id.share_to_share).performClick();
		assertEquals("分享失败", notified());
	}

	@Test
	public void yixinRefusesPageWithoutAddressAndFailureIsNotified() throws Exception {
		HashMap<String, Object> map = params("党建新闻", null);
		// Yixin gets no page address, and the call must end in a failure notification rather than
		// a send.
		util.shareToYx(map, false);
		assertEquals("分享失败", notified());
	}

	@Test
	public void yixinCutsLongTitleAndSendsWithoutMissingIcon() throws Exception {
		String title = new String(new char[200]).replace('\0', '党');
		HashMap<String, Object> map = params(title, "http://127.0.0.1:8089/news/5");
		// The image url is pointed at a file the server does not have. The share must still
		// succeed, with thumb=0 in the log.
		map.put("imageUrl", iconUrl.replace("ic_launcher", "missing"));
		util.shareToYx(map, false);
		assertEquals("分享成功", notified());
		// A title of 200 characters is cut to its first 85.
		assertTrue(log("Yixin").startsWith("scene=0 title=" + title.substring(0, 85) + " description="));
		assertTrue(log("Yixin").endsWith(" thumb=0"));
	}

	@Test
	public void yixinWithCallbackCutsLongTitle() throws Exception {
		String title = new String(new char[200]).replace('\0', '党');
		// This overload takes a callback that returns true. No notification is awaited for it, so
		// the test waits for background work to settle before reading the log.
		util.shareToYx(params(title, "http://127.0.0.1:8089/news/6"), false, msg -> true);
		Wait.settled();
		assertTrue(log("Yixin").startsWith("scene=0 title=" + title.substring(0, 85) + " description="));
	}

	@Test
	public void moveKeepsSourceWhenDestinationCannotBeWritten() throws Exception {
		File source = new File(activity.getCacheDir(), "note.txt");
		FileUtil.write(source.getPath(), "党建新闻");
		File notAFolder = new File(activity.getCacheDir(), "dest");
		FileUtil.write(notAFolder.getPath(), "a file");
		// The destination is an existing plain file rather than a folder, so the move cannot write
		// there and the source keeps its text.
		FileUtil.copyFile(notAFolder.getPath(), source.getPath(), true);
		assertEquals("党建新闻", FileUtil.readTxtFile(source.getPath()));
		File folder = new File(activity.getCacheDir(), "saved");
		// The folder does not exist yet. After the move the source is gone and its text sits under
		// the same name inside the folder.
		FileUtil.copyFile(folder.getPath(), source.getPath(), true);
		assertFalse(source.exists());
		assertEquals("党建新闻", FileUtil.readTxtFile(new File(folder, "note.txt").getPath()));
	}
}
