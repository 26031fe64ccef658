/*
 * Wraps an LruCache that weighs bitmaps by their pixel bytes, so the least recently used ones are
 * evicted once the total passes a budget set from the device's memory class. Null keys or bitmaps
 * are ignored on both get and put.
 */
package com.nordaren.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/** Bitmaps by URL, kept up to an eighth of the app's memory class. */
public class ImageMemoryCache {
	private final LruCache<String, Bitmap> cache;

	public ImageMemoryCache(Context context) {
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The budget is in bytes: a memory class of 64 gives 64*1024*1024/8 = 8388608.
		cache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Row bytes times height counts the pixel storage; e.g. a 100x100 ARGB_8888 bitmap
				// weighs 400*100 = 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public Bitmap getBitmapFromCache(String url) {
		return url == null ? null : cache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null)
			cache.put(url, bitmap);
	}
}
