/*
 * Keeps one list of purchased books per process, shared by all callers through static synchronized
 * methods. getBookList reads the logged-in user's id from the "config" preferences and fetches the
 * list when there is none or when it belongs to another id. addBook puts a local purchase at the
 * front of that same list. resetBookList drops the list so the next getBookList fetches again.
 */
package com.bellelio.android.xf.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The logged-in user's purchased books (PurchasedBookModel), fetched from the store server and
 * kept until resetBookList() or until another user logs in.
 */
public class PurchasedBooksManager {
	private static ArrayList<Object> bookList;
	private static String listUserID;

	/** The purchased books, fetched when not cached; null when nobody is logged in or the fetch fails. */
	public static synchronized ArrayList<Object> getBookList(Context context) {
		String userID = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("userID", "");
		if (TextUtils.isEmpty(userID))
			return null;
		// A failed fetch leaves bookList null while listUserID is set, so the next call tries the
		// server again.
		if (bookList == null || !userID.equals(listUserID)) {
			bookList = DataManager.getModelList(String.format(Constants.PURCHASED_URL, Uri.encode(userID)),
					ModelXMLHandler.TYPE_PURCHASED);
			listUserID = userID;
		}
		return bookList;
	}

	public static synchronized void resetBookList() {
		bookList = null;
		listUserID = null;
	}

	/** Records a purchase in the cached list. */
	public static synchronized void addBook(CityBookModel model) {
		// A list created here has no owner id, so the next getBookList replaces it with a fresh
		// fetch.
		if (bookList == null)
			bookList = new ArrayList<Object>();
		if (bookList.contains(model))
			return;
		PurchasedBookModel purchased = new PurchasedBookModel();
		purchased.mBookID = model.mBookID;
		purchased.mVersion = model.mVersion;
		purchased.mBookName = model.mBookName;
		purchased.mAuthor = model.mAuthor;
		purchased.mPublisherName = model.mPublisherName;
		purchased.mCoverUrl = model.mCoverUrl;
		purchased.mSize = model.mSize;
		purchased.mBookType = model.mBookType;
		purchased.mPrice = model.mPrice;
		purchased.mPurchaseDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		// Inserted at index 0 so the newest purchase shows first.
		bookList.add(0, purchased);
	}
}
