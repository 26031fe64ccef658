/*
 * Fetches an image over HTTP with fixed 10-second connect and read timeouts and decodes it
 * straight from the response stream, turning a non-200 reply or any exception into null.
 */
package com.nordaren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageGetFromHttp {

	/** Downloads and decodes url; null when it cannot be fetched or decoded. */
	public static Bitmap downloadBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				InputStream in = conn.getInputStream();
				// decodeStream returns null for bytes it cannot decode, and that null is passed on
				// as the result.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
