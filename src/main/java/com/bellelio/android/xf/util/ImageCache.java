/*
 * Holds decoded bitmaps in an LruCache sized in kilobytes, and raw image bytes as files named by
 * the MD5 hex of the address. ImageCacheParams sets the folder and the memory size. The
 * constructor reads both, so changes made to the params afterwards have no effect. After close(),
 * disk lookups return null and writes are skipped.
 */
package com.bellelio.android.xf.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Bitmaps kept in memory (a share of the app's memory class) and their image files on disk (a
 * folder of the app's cache directory), keyed by address.
 */
public class ImageCache {
	private LruCache<String, Bitmap> memCache;
	private File diskDir;

	public ImageCache(ImageCacheParams params) {
		memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Weighs entries in KB to match memCacheSize, with a minimum of 1 so tiny bitmaps
				// still count; e.g. a 100x100 ARGB_8888 bitmap of 40,000 bytes weighs 39.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
		diskDir = params.diskCacheDir;
		diskDir.mkdirs();
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return memCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		memCache.put(url, bitmap);
	}

	/** The image file stored for the address, or null. */
	public File getDiskFile(String url) {
		if (diskDir == null)
			return null;
		File file = new File(diskDir, key(url));
		return file.isFile() ? file : null;
	}

	/** Stores the image bytes for the address. */
	public synchronized void addToDisk(String url, byte[] bytes) {
		if (diskDir == null)
			return;
		try {
			// The bytes go to a .tmp file that is then renamed, so getDiskFile never sees a
			// half-written image; a failed write is only logged.
			File tmp = new File(diskDir, key(url) + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(bytes);
			out.close();
			tmp.renameTo(new File(diskDir, key(url)));
		} catch (IOException e) {
			MyLog.d("ImageCache", "disk write failed: " + e);
		}
	}

	public Bitmap decodeFromDisk(String url, int width, int height) {
		File file = getDiskFile(url);
		return file == null ? null : ImageFetcher.decode(BitmapFactory.decodeFile(file.getPath()), width, height);
	}

	/** Stops using the disk folder; the memory cache stays. */
	public void close() {
		diskDir = null;
	}

	private static String key(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x keeps leading zeros, so every name has 32 hex digits; if MD5 or UTF-8 is
			// unavailable, the string's hashCode is used instead.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	public static class ImageCacheParams {
		File diskCacheDir;
		/**
		 * 4096 KB (4 MB) when setMemCacheSizePercent is not called.
		 */
		int memCacheSize = 1024 * 4; // KB
		private Context context;

		public ImageCacheParams(Context context, String uniqueName) {
			this.context = context.getApplicationContext();
			// The folder is only named here; the ImageCache constructor creates it.
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/** Memory cache size as a share (0.05 to 0.8) of the app's memory class. */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.05f || percent > 0.8f)
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8");
			int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// memClass is in MB, so e.g. 0.25 of 64 gives round(0.25 * 64 * 1024) = 16384 KB.
			memCacheSize = Math.round(percent * memClass * 1024);
		}
	}
}
