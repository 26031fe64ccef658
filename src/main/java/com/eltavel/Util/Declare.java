package com.eltavel.Util;

import android.app.Application;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/** The application: holds the app-wide bitmap cache the screens share. */
public class Declare extends Application {
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public HashMap<String, SoftReference<Bitmap>> getImageCache() {
		return imageCache;
	}
}
