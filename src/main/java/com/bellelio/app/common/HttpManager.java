/*
 * Wraps HttpURLConnection for the store server. open sets 15-second connect and read timeouts, and
 * read accepts only a 200 reply, buffering its whole body before decoding it. postDataToUrl and
 * getUrlContent turn every IOException into null and always disconnect.
 */
package com.bellelio.app.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP calls to the store server. Each call blocks (callers run it off the UI thread) and
 * gives the reply's text, or null when the call fails.
 */
public class HttpManager {
	private static final int TIMEOUT = 15000;

	/** POSTs the form (UTF-8, url-encoded) and returns the reply. */
	public static String postDataToUrl(String url, Map<String, String> form) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : form.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				// A null value is sent as an empty field, and keys and values are percent-encoded:
				// entries a→"1" and b→"x y" become a=1&b=x+y, in the map's iteration order.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			byte[] bytes = body.toString().getBytes("UTF-8");
			conn = open(url);
			conn.setRequestMethod("POST");
			// Output must be enabled before getOutputStream, and the body is written fully before
			// the response code is read.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// The reply to a POST is always decoded as UTF-8.
			return read(conn, "utf-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** GETs the address and returns the reply decoded with charset. */
	public static String getUrlContent(String url, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			return read(conn, charset);
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn, String charset) throws IOException {
		// A non-200 status gives null just like a failed call, so callers cannot tell the two
		// apart.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			out.write(buf, 0, n);
		in.close();
		return out.toString(charset);
	}
}
