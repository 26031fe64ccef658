/*
 * Shares one bitmap map across screens. synchronizedMap serializes single get and put calls, and
 * soft references let the collector free bitmaps, so a stored reference may come back cleared.
 */
package com.eltavel.Util;

import android.app.Application;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The application: holds the app-wide bitmap cache the screens share. */
public class Declare extends Application {
	private final Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public Map<String, SoftReference<Bitmap>> getImageCache() {
		return imageCache;
	}
}
