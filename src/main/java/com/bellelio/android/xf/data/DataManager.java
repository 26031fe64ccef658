/*
 * Every list call follows one path. HttpManager fetches the text, which is turned into UTF-8 bytes
 * and run through a SAX parser with a ModelXMLHandler that adds one object per top-level item. The
 * shelf, message and reader helpers add query parameters with withParam and then reuse
 * getModelList. postForStatus is the form-post counterpart and reads only the status element,
 * through GetStatus.
 */
package com.bellelio.android.xf.data;

import android.net.Uri;

import com.bellelio.android.xf.util.MyLog;
import com.bellelio.app.common.HttpManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches the store server's XML and parses it. Every call is synchronous (callers run it off the
 * UI thread) and gives null when the fetch or the parse fails.
 */
public class DataManager {
	private static final String tag = DataManager.class.getSimpleName();

	public static ArrayList<Object> getModelList(String url, int type) {
		String xml = HttpManager.getUrlContent(url, "utf-8");
		if (xml == null)
			return null;
		try {
			ArrayList<Object> list = new ArrayList<Object>();
			// A parse error returns null even when some items were already added, so callers never
			// get a partial list.
			if (!decodeModel(new ByteArrayInputStream(xml.getBytes("utf-8")), new ModelXMLHandler(list, type)))
				return null;
			return list;
		} catch (Exception e) {
			MyLog.d(tag, "bad reply from " + url + ": " + e);
			return null;
		}
	}

	/** The categories with their books for one shelf. */
	public static ArrayList<Object> getShelfModelList(String url, String shelfid, int type) {
		return getModelList(withParam(url, "shelfId", shelfid), type);
	}

	/** The enterprise messages of one shelf. */
	public static ArrayList<Object> getQiyemsg(String url, int type, String shelfid) {
		return getModelList(withParam(url, "shelfId", shelfid), type);
	}

	/** The users of one office who read one book. */
	public static ArrayList<Object> getbookidUser(String url, int type, String officeid, String bookid) {
		return getModelList(withParam(withParam(url, "officeId", officeid), "bookId", bookid), type);
	}

	/** One book's details as a CityBookModel, or null. */
	public static Object getBookDetail(String bookID) {
		// Only the first item is used, and a reply with no items gives null, just like a failed
		// fetch.
		ArrayList<Object> list = getModelList(String.format(Constants.BOOK_DETAIL_URL, Uri.encode(bookID)), ModelXMLHandler.TYPE_BOOK_DETAIL);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** Parses the stream with the handler; false when the XML cannot be read. */
	public static boolean decodeModel(InputStream is, DefaultHandler handler) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
			return true;
		} catch (Exception e) {
			MyLog.d(tag, "parse failed: " + e);
			return false;
		}
	}

	/** Posts the form and gives the reply's status, or null when there is none. */
	public static String postForStatus(String url, java.util.Map<String, String> form) {
		String result = HttpManager.postDataToUrl(url, form);
		// An empty reply is treated like no reply.
		if (result == null || result.length() == 0)
			return null;
		java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
		try {
			// A parse failure leaves the map empty, so the result is null; the missing key already
			// says so, and decodeModel's return value is not needed.
			decodeModel(new ByteArrayInputStream(result.getBytes("utf-8")), new GetStatus(map));
		} catch (Exception e) {
			return null;
		}
		return map.get("status");
	}

	private static String withParam(String url, String name, String value) {
		// Picks ? or & by whether the url already has a query, so withParam("a?x=1", "shelfId",
		// "7") gives a?x=1&shelfId=7. A null value becomes an empty parameter.
		return url + (url.contains("?") ? "&" : "?") + name + "=" + Uri.encode(value == null ? "" : value);
	}
}
