/*
 * Stores bitmaps as files in one directory and reads them back, deriving each file name from its
 * URL.
 */
package com.nordaren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/** Bitmaps on disk under one directory, one file per URL. */
public class ImageFileCache {
	private final String dir;

	public ImageFileCache(String dir) {
		this.dir = dir;
	}

	private File fileOf(String url) {
		return new File(dir, url.replaceAll("[:/?]", "_"));
	}

	/** The cached bitmap of url, or null when none is stored or it cannot be decoded. */
	public Bitmap getImage(String url) {
		File file = fileOf(url);
		if (!file.exists())
			return null;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// An undecodable file is deleted so that later lookups miss instead of failing again.
		if (bitmap == null)
			file.delete();
		return bitmap;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		if (bitmap == null || url == null)
			return;
		File file = fileOf(url);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG only when the URL ends in .png, otherwise JPEG at quality 90; any failure
			// deletes the partial file.
			bitmap.compress(url.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			file.delete();
		}
	}
}
