/*
 * Loads bitmaps into ImageViews. loadImage answers from the memory cache at once; otherwise it
 * records the view's address in pending, shows the placeholder and starts a BitmapWorkerTask on
 * the thread pool. The task waits while work is paused, then reads the disk cache or downloads the
 * bytes, storing them on disk and the scaled bitmap in memory. onPostExecute applies the bitmap
 * only if the view still waits for that same address. setPauseWork and setExitTasksEarly steer
 * running tasks through shared fields, and without addImageCache every load goes to the network.
 */
package com.bellelio.android.xf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * Loads images from their addresses into ImageViews off the UI thread: from the memory cache at
 * once, else from the disk cache or the network in the background, scaled to the fetcher's size
 * when one is set. Instance() is the fetcher shared by the store screens.
 */
public class ImageFetcher {
	private static final String tag = ImageFetcher.class.getSimpleName();
	/**
	 * Created by the first Instance() call with size 0, so shared images keep their decoded size.
	 */
	private static ImageFetcher instance;

	private Context mContext;
	private int mImageWidth, mImageHeight;
	private ImageCache mImageCache;
	/**
	 * A drawable resource id; 0 means the view is cleared instead while it loads.
	 */
	private int mLoadingImage;
	private boolean mExitTasksEarly = false;
	private boolean mPauseWork = false;
	/**
	 * Guards mPauseWork: tasks wait on it, and setPauseWork(false) wakes them.
	 */
	private final Object mPauseWorkLock = new Object();
	/** The address each view waits for; only the latest request of a view is shown. */
	private final WeakHashMap<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	/**
	 * Synchronized so concurrent first calls build only one fetcher; the context passed on later
	 * calls is ignored.
	 */
	public static synchronized ImageFetcher Instance(Context context) {
		if (instance == null)
			instance = new ImageFetcher(context, 0, 0);
		return instance;
	}

	/** width and height 0: images keep their own size. */
	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		// The application context is kept because the shared fetcher outlives any one screen.
		mContext = context.getApplicationContext();
		setImageSize(imageWidth, imageHeight);
	}

	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void loadImage(String url, ImageView imageView) {
		// Forgetting the view here makes a task still loading an older address for it drop its
		// result, so the placeholder stays.
		if (url == null || url.length() == 0) {
			pending.remove(imageView);
			showLoading(imageView);
			return;
		}
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			// Removed so that an older task for this view cannot replace the cached image when it
			// finishes.
			pending.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Set before the task starts; a later call for the same view overwrites it, and only the
		// task whose url still matches at the end shows its bitmap.
		pending.put(imageView, url);
		showLoading(imageView);
		// The thread pool lets several images load at once rather than one after another.
		new BitmapWorkerTask(imageView, url, mImageCache).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showLoading(ImageView imageView) {
		if (mLoadingImage != 0)
			imageView.setImageResource(mLoadingImage);
		else
			imageView.setImageDrawable(null);
	}

	/** true: tasks still running deliver nothing (the screen is going away). */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Unpausing wakes waiting tasks, so they see the exit flag and return null instead of
		// staying blocked.
		setPauseWork(false);
	}

	/** true: background loads wait (e.g. while a list is flung). */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork)
				mPauseWorkLock.notifyAll();
		}
	}

	/** Images are written to disk as they arrive, so nothing is left to write. */
	public void flushCache() {
	}

	public void closeCache() {
		if (mImageCache != null)
			mImageCache.close();
	}

	/** Scales a decoded bitmap down to fit width x height (0: keep its size). */
	static Bitmap decode(Bitmap bitmap, int width, int height) {
		// Only shrinks, keeping the aspect ratio: an 800x600 bitmap with 400x400 gives scale
		// min(0.5, 0.667) = 0.5, so 400x300, while a 300x200 one is returned as it is.
		if (bitmap == null || width <= 0 || height <= 0 || (bitmap.getWidth() <= width && bitmap.getHeight() <= height))
			return bitmap;
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Math.max keeps each side at least 1 pixel, since a very thin image could otherwise round
		// down to 0.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			// Any status but 200 yields null, which the task treats as no image; the finally block
			// disconnects on every path.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final ImageView imageView;
		private final String url;
		private final ImageCache cache;

		BitmapWorkerTask(ImageView imageView, String url, ImageCache cache) {
			this.imageView = imageView;
			this.url = url;
			this.cache = cache;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			synchronized (mPauseWorkLock) {
				// The loop checks again after each wake-up, and a cancelled task stops waiting; an
				// interrupt ends the task with no bitmap.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			// Checked after waiting, since the flag may have been set while the task was paused.
			if (mExitTasksEarly)
				return null;
			Bitmap bitmap = cache == null ? null : cache.decodeFromDisk(url, mImageWidth, mImageHeight);
			if (bitmap == null) {
				try {
					byte[] bytes = download(url);
					if (bytes == null)
						return null;
					if (cache != null)
						cache.addToDisk(url, bytes);
					bitmap = decode(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), mImageWidth, mImageHeight);
				} catch (IOException e) {
					MyLog.d(tag, "image load failed: " + url + " " + e);
					return null;
				}
			}
			// A disk hit also reaches this point, so the next loadImage for the url is answered
			// from memory at once.
			if (bitmap != null && cache != null)
				cache.addBitmapToMemCache(url, bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Nothing is shown when loading failed, when the screen is leaving, or when the view
			// now waits for another address or for none.
			if (bitmap == null || mExitTasksEarly || !url.equals(pending.get(imageView)))
				return;
			pending.remove(imageView);
			imageView.setImageBitmap(bitmap);
		}
	}
}
