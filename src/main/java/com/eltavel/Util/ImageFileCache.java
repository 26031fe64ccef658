/*
 * Points the shared disk cache at jsxf/<package>/pictures/ on external storage; saveBmpToSd only
 * forwards to saveBitmap, which picks the file name and format.
 */
package com.eltavel.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

/** The disk cache of com.nordaren.ImageFileCache in the app's picture directory, as ImageLoader uses it. */
public class ImageFileCache extends com.nordaren.ImageFileCache {

	public ImageFileCache(Context context) {
		super(Environment.getExternalStorageDirectory() + "/jsxf/" + context.getPackageName() + "/pictures/");
	}

	public void saveBmpToSd(Bitmap bitmap, String url) {
		saveBitmap(bitmap, url);
	}
}
