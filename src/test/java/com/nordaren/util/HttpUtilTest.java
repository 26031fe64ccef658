/*
 * Robolectric tests of the app's network and image helpers against StandInServer: HttpUtil SOAP
 * calls, GET, file download, AsyncImageLoader, AsyncImageLoaderBitmap, FileUtil picture scaling,
 * AdapterViewUtil, parseUrl and ImageLoader with its file cache. util() builds an HttpUtil with no
 * progress dialog whose listener appends every report to results as {obj, resultType, params[0],
 * params[1]}. last() pumps the main looper until at least count reports have arrived and returns
 * the newest. JUnit makes a new instance per test, so results always starts empty.
 */
package com.nordaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.HomeActivity;
import com.nordaren.util.widget.AdapterViewUtil;
import com.nordaren.util.widget.IAdapterInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LogService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	final List<Object[]> results = new ArrayList<Object[]>();

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	HttpUtil util() {
		HttpUtil util = new HttpUtil(RuntimeEnvironment.getApplication());
		util.setShowProgress(false);
		util.setOnAfterRequestListener(new HttpUtil.OnAfterRequestListener() {
			@Override
			public void onAfterRequest(Object obj, int resultType, int requestCode, Serializable tag, int... params) {
				// The listener reads params[0] and params[1], so every report HttpUtil makes must
				// carry at least two ints. In a progress report, params[1] (index 3 here) is the
				// total length, as fileDownloadReportsProgress checks.
				results.add(new Object[] { obj, resultType, params[0], params[1] });
			}
		});
		return util;
	}

	Object[] last(final int count) throws Exception {
		Wait.until(() -> results.size() >= count);
		// This returns the newest report, which is the count-th only when no later one has come
		// in.
		return results.get(results.size() - 1);
	}

	@Test
	public void soapCallIsAnsweredFromWhatItSent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ArrayList<HttpUtil.BaseParam> params = new ArrayList<HttpUtil.BaseParam>();
		params.add(new HttpUtil.BaseParam("logType", "4"));
		// "<", ">" and "&" must arrive unchanged, so they have to be escaped in the SOAP body and
		// unescaped by the service.
		params.add(new HttpUtil.BaseParam("logContent", "a <b> & c"));
		// A null value still reaches the service as a key with a null value, as the last two
		// assertions check.
		params.add(new HttpUtil.BaseParam("logDesc", null));
		// Counting first lets the test pass however many logs earlier tests recorded: one call
		// raises the count by exactly one.
		int before = LogService.LOGS.size();
		util().callWebService(app.getString(R.string.app_log_url), app.getString(R.string.app_log_namespace),
				"recordTerminalLog", params, 7, HttpUtil.REQUEST_TYPE_JSON, null);
		JSONObject reply = (JSONObject) last(1)[0];
		assertEquals(HttpUtil.RESULT_SUCCESS, last(1)[1]);
		assertEquals(before + 1, reply.getInt("count"));
		assertEquals("a <b> & c", LogService.LOGS.get(before).get("logContent"));
		assertTrue(LogService.LOGS.get(before).containsKey("logDesc"));
		assertNull(LogService.LOGS.get(before).get("logDesc"));
	}

	@Test
	public void unknownSoapMethodGivesNoResult() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		util().callWebService(app.getString(R.string.app_log_url), app.getString(R.string.app_log_namespace),
				"noSuchMethod", null, 1, HttpUtil.REQUEST_TYPE_JSON, null);
		// An unknown SOAP method reports a null object rather than throwing.
		assertNull(last(1)[0]);
	}

	@Test
	public void textGetIsTrimmed() throws Exception {
		util().getRequest(StandInServer.BASE + "/iplookup", 1, HttpUtil.REQUEST_TYPE_TEXT, null);
		String text = (String) last(1)[0];
		assertEquals(HttpUtil.RESULT_SUCCESS, last(1)[1]);
		// Field 5 of the whitespace-split text is the city. startsWith("1\t") shows that no
		// leading whitespace is left.
		assertEquals("南京", text.split("[ \t]+")[5]);
		assertTrue(text.startsWith("1\t"));
	}

	@Test
	public void fileDownloadReportsProgress() throws Exception {
		File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl.png");
		util().httpRequest(true, StandInServer.BASE + "/image/download.png", null, 3, HttpUtil.REQUEST_TYPE_FILE, null, dest.getPath());
		// Progress reports come before the success report, so the wait is on the newest report
		// being RESULT_SUCCESS.
		Wait.until(() -> !results.isEmpty() && (Integer) results.get(results.size() - 1)[1] == HttpUtil.RESULT_SUCCESS);
		Object[] progress = results.get(0);
		assertEquals(HttpUtil.RESULT_TYPE_PROGRESS, progress[1]);
		assertEquals(dest.length(), ((Integer) progress[3]).longValue());
		// A successful download reports the destination path as its object.
		assertEquals(dest.getPath(), results.get(results.size() - 1)[0]);
	}

	@Test
	public void failedDownloadGivesNoPath() throws Exception {
		util().getNetFile(StandInServer.BASE + "/files/missing.bin", 3, null);
		// A missing file reports a null path with RESULT_ERROR.
		assertNull(last(1)[0]);
		assertEquals(HttpUtil.RESULT_ERROR, last(1)[1]);
	}

	@Test
	public void twoStageImageLoadReportsBothStagesOnTheMainThread() throws Exception {
		final List<Object[]> seen = new CopyOnWriteArrayList<Object[]>();
		// Each callback records the drawable, the clear flag and the calling thread.
		AsyncImageLoader.ImageCallback callback = (drawable, url, clear) -> seen.add(new Object[] { drawable, clear, Thread.currentThread() });
		new AsyncImageLoader().loadDrawable(RuntimeEnvironment.getApplication(), StandInServer.BASE + "/image/blur18.png",
				StandInServer.BASE + "/image/clear18.png", callback);
		Wait.until(() -> seen.size() == 2);
		// The test runs on Robolectric's main thread, so equal threads prove both stages were
		// delivered on the main thread.
		assertEquals(Thread.currentThread(), seen.get(0)[2]);
		assertEquals(Thread.currentThread(), seen.get(1)[2]);
		// The second report is the clear stage.
		assertEquals(true, seen.get(1)[1]);
		// Without a blurred image the clear one still arrives.
		new AsyncImageLoader().loadDrawable(RuntimeEnvironment.getApplication(), null, StandInServer.BASE + "/image/clear49.png", callback);
		Wait.until(() -> seen.size() == 4);
		assertNotNull(seen.get(3)[0]);
		assertEquals(true, seen.get(3)[1]);
	}

	@Test
	public void bitmapLoaderTellsApartImagesOfTheSameName() throws Exception {
		AsyncImageLoaderBitmap loader = new AsyncImageLoaderBitmap();
		Application app = RuntimeEnvironment.getApplication();
		// Both URLs end in "icon.png". Different pixels show that the loader tells them apart by
		// more than the file name.
		int first = loader.loadImageFromUrl(app, StandInServer.BASE + "/image/news/icon.png").getPixel(0, 0);
		int second = loader.loadImageFromUrl(app, StandInServer.BASE + "/image/video/icon.png").getPixel(0, 0);
		assertNotEquals(first, second);
	}

	@Test
	public void squarePictureIsScaledForUpload() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "square.png");
		// A 2048×2048 picture is scaled down to a JPEG no wider than 1024.
		ImageIO.write(new BufferedImage(2048, 2048, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] jpeg = new FileUtil().getImageSize(png.getPath());
		assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() <= 1024);
	}

	@Test
	public void adapterViewUtilShowsItsList() throws Exception {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		IAdapterInfo item = new IAdapterInfo() {
			public int getResLayout(int requestCode) {
				return R.layout.dialog_progress;
			}

			public HashMap<Integer, String> getResMap(int requestCode) {
				return new HashMap<Integer, String>();
			}
		};
		// The same item appears twice, and both rows are kept: the count is 2.
		new AdapterViewUtil<IAdapterInfo>(1, list).setData(new ArrayList<IAdapterInfo>(Arrays.asList(item, item)));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void activityParseUrlReplacesColonsAndSlashes() {
		assertEquals("http___host_a_b.png", new HomeActivity().parseUrl("http://host/a/b.png"));
	}

	@Test
	public void imageLoaderShowsTheDownloadedImage() throws Exception {
		final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
		loader.setGetDefaultImage(null);
		loader.addTask(StandInServer.BASE + "/image/poster.png", view);
		Wait.until(() -> view.getDrawable() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// 160 is the width of the served poster, showing the downloaded bitmap itself reached the
		// view.
		assertEquals(160, bitmap.getWidth());
		// The image is also kept in ImageFileCache under the loader's app folder, keyed by its
		// URL.
		assertNotNull(new com.nordaren.ImageFileCache(ImageLoader.getInstance(null).getAppdir()).getImage(StandInServer.BASE + "/image/poster.png"));
	}
}
