/*
 * Downloads a whole file into memory for a caller that needs raw bytes, such as a share thumbnail;
 * every failure is logged and comes back as null.
 */
package cn.sharesdk.onekeyshare;

import com.nordaren.util.HttpResponseValue;

public class HttpUtil {

	/**
	 * GETs url and returns the body, or null when the address is missing, the reply is not 200 or
	 * the transfer fails within timeout milliseconds.
	 */
	public static byte[] getHttpFile(String url, int timeout) {
		if (url == null) {
			return null;
		}
		try {
			return HttpResponseValue.gethttpBytes(url, timeout);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
