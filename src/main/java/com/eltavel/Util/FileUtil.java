/*
 * Derives local file names from addresses and reports the free space on external storage.
 */
package com.eltavel.Util;

import android.os.Environment;
import android.os.StatFs;

/**
 * File names for downloads and the free space on the external storage.
 */
public class FileUtil {

	/** The last path segment of the url, without its query, as a local file name. */
	public static String convertUrlToFileName(String url) {
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/** Free bytes on the external storage. */
	public static long freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free blocks times block size, computed as longs so large volumes do not overflow.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
