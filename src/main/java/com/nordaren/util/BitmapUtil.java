/*
 * Decodes an image file at a requested width in two passes: a bounds-only pass picks a subsampling
 * factor, then the decoded bitmap is scaled down to the exact width.
 */
package com.nordaren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/** Decodes filePath scaled to the given width (never enlarged); null when it cannot be decoded. */
	public static Bitmap createBitmap(String filePath, int width) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0)
			return null;
		opts.inJustDecodeBounds = false;
		// Integer division picks the factor: a 1000-pixel-wide file at width 300 gives 3, and a
		// file narrower than width gives 0, which is raised to 1. width must be positive, or this
		// divides by zero.
		opts.inSampleSize = Math.max(1, opts.outWidth / width);
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null || bitmap.getWidth() <= width)
			return bitmap;
		// The height keeps the aspect ratio: a 500x400 bitmap at width 300 becomes 300x240.
		return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
	}
}
