/*
 * Blocking HTTP helpers built on HttpURLConnection and ksoap2: fetching a body as bytes or text,
 * calling a SOAP method, streaming a download into a file with progress callbacks, and probing a
 * URL with HEAD requests. Every call opens its own connection through open(), which applies one
 * timeout to both connecting and reading, and disconnects it in a finally block. The only shared
 * state is the static stopped flag between getFile and stop(). So one cancel reaches whichever
 * download is running, and each new getFile clears it.
 */
package com.nordaren.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Plain HTTP helpers: text GET, SOAP call, file download with progress, and URL probes.
 */
public class HttpResponseValue {

	public interface OnDownLoadFileProgressChangedListener {
		void onProgressChanged(int length, int progress, String filePath);
	}

	/**
	 * volatile so that a stop() from another thread is seen by the download loop.
	 */
	private static volatile boolean stopped;

	private static HttpURLConnection open(String url, int timeout) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		// The same timeout in milliseconds bounds both the connect and each read.
		conn.setReadTimeout(timeout);
		return conn;
	}

	/** GETs url and returns the body decoded with charset; throws when the server does not answer 200. */
	public static String gethttp(String url, String charset, int timeout) throws Exception {
		// Decoding happens only after the whole body is buffered, so a multi-byte character is
		// never split between reads.
		return new String(gethttpBytes(url, timeout), charset);
	}

	/** GETs url and returns the body; throws when the server does not answer 200. */
	public static byte[] gethttpBytes(String url, int timeout) throws Exception {
		HttpURLConnection conn = open(url, timeout);
		try {
			// Any status other than 200, such as 204 or 404, throws an IOException naming the code
			// and the url.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("HTTP " + conn.getResponseCode() + " " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/** SOAP 1.1 call; SOAPAction is nameSpace + methodName. Returns the reply's text, "" when it has none. */
	public static String getWebService(String url, String nameSpace, String methodName, ArrayList<HttpUtil.BaseParam> params) throws Exception {
		SoapObject request = new SoapObject(nameSpace, methodName);
		// A null list sends the method with no arguments; otherwise properties are added in list
		// order.
		if (params != null)
			for (HttpUtil.BaseParam param : params)
				request.addProperty(param.key, param.value);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;
		// The SOAP call uses a fixed 30-second timeout, whatever the caller uses elsewhere.
		new HttpTransportSE(url, 30000).call(nameSpace + methodName, envelope);
		Object response = envelope.getResponse();
		// A reply without content becomes the empty string, never null.
		return response == null ? "" : response.toString();
	}

	/**
	 * Downloads url to path, reporting (total length, bytes so far, path) to listener, which may be
	 * null. Returns path, or null when the download fails or stop() cancels it.
	 */
	public static String getFile(String url, int timeout, String path, OnDownLoadFileProgressChangedListener listener) {
		// Cleared at the start, so a stop() made before this call does not cancel it.
		stopped = false;
		File file = new File(path);
		try {
			HttpURLConnection conn = open(url, timeout);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				// This is -1 when the server sends no Content-Length, and it is passed to the
				// listener unchanged, so the listener must allow for it.
				int length = conn.getContentLength();
				// A bare file name has no parent, so no directories are made.
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int progress = 0;
				try {
					for (int n; (n = in.read(buf)) != -1;) {
						// Checked after each read, so a cancel takes effect within one buffer, and
						// the chunk just read is dropped.
						if (stopped)
							break;
						out.write(buf, 0, n);
						progress += n;
						if (listener != null)
							listener.onProgressChanged(length, progress, path);
					}
				} finally {
					// Both streams are closed before the stopped check, so the file is never left
					// open, whether complete or cut short.
					out.close();
					in.close();
				}
				// A cancelled download falls through to the delete below.
				if (!stopped)
					return path;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after an exception or a cancel; the partial file is removed. A non-200 reply
		// returns earlier and skips this.
		file.delete();
		return null;
	}

	/** Cancels the running download. */
	public static void stop() {
		stopped = true;
	}

	public static boolean webExists(String url, int timeout) {
		try {
			HttpURLConnection conn = open(url, timeout);
			// HEAD asks only for the status and headers, so no body is transferred.
			conn.setRequestMethod("HEAD");
			try {
				// Only 200 counts as existing; other codes and any exception give false.
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/** The Content-Length the server gives for url, -1 when it gives none or cannot be reached. */
	public static int getFileSize(String url, int timeout) {
		try {
			HttpURLConnection conn = open(url, timeout);
			conn.setRequestMethod("HEAD");
			try {
				// getContentLength also gives -1 when the length is larger than an int can hold.
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLength() : -1;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return -1;
		}
	}
}
