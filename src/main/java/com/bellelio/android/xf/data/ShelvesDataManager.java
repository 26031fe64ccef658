/*
 * Persists shelf entries in the "shelf" table of shelf.db and keeps every Book it has read or
 * saved in a static map keyed by bookID. Reads go through read(), which returns the mapped object
 * when there is one, so getBookByID and getBooks hand out one instance per book. Writes update the
 * row first and then that instance. All public methods are synchronized on the class, which also
 * guards the map and the lazily opened database.
 */
package com.bellelio.android.xf.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The local shelf: the books downloaded (or being downloaded) to this device, with their
 * directory, type, trial rate and download progress. Kept in a small database; every caller gets
 * the same Book object for a book, so progress and a cancelled trial show in the one it holds.
 */
public class ShelvesDataManager {
	private static final String TABLE = "shelf";
	private static Helper helper;
	/**
	 * Map of the books handed out so far; deleteBook is the only method that removes an entry.
	 */
	private static final Map<String, Book> books = new HashMap<String, Book>();

	/**
	 * The helper is built once with the application context, so holding it statically does not
	 * keep an Activity alive.
	 */
	private static synchronized SQLiteDatabase db(Context context) {
		if (helper == null)
			helper = new Helper(context.getApplicationContext());
		return helper.getWritableDatabase();
	}

	/** The book on the shelf, or null when it is not there. */
	public static synchronized Book getBookByID(Context context, String bookID) {
		if (bookID == null)
			return null;
		// A mapped book is returned without a query, so its fields show the last save or update
		// made through this class.
		if (books.containsKey(bookID))
			return books.get(bookID);
		Cursor c = db(context).query(TABLE, null, "bookID=?", new String[] { bookID }, null, null, null);
		try {
			return c.moveToFirst() ? read(c) : null;
		} finally {
			c.close();
		}
	}

	/** All books on the shelf, the latest added first. */
	public static synchronized ArrayList<Book> getBooks(Context context) {
		// This local list hides the static map of the same name; read() still fills the static
		// one.
		ArrayList<Book> books = new ArrayList<Book>();
		Cursor c = db(context).query(TABLE, null, null, null, null, null, "orderNo DESC");
		try {
			while (c.moveToNext())
				books.add(read(c));
		} finally {
			c.close();
		}
		return books;
	}

	/** Adds the book to the shelf or replaces its entry. */
	public static synchronized void saveBook(Context context, Book book) {
		ContentValues values = new ContentValues();
		values.put("bookID", book.bookID);
		values.put("name", book.mName);
		values.put("data", book.mData);
		values.put("coverUrl", book.mCoverUrl);
		values.put("coverPath", book.mCoverPath);
		values.put("state", book.state);
		values.put("verID", book.mVerID);
		values.put("categoryID", book.categoryID);
		values.put("downUrl", book.downUrl);
		values.put("probationRate", book.mProbationRate);
		values.put("currentRate", book.mCurrentRate);
		values.put("bookType", book.bookType);
		// A book without an order (negative mOrder) gets the current time in seconds, e.g.
		// 5,000,000 ms becomes 5000, so getBooks' orderNo DESC lists it first; a book that already
		// has an order keeps its place when saved again.
		if (book.mOrder < 0)
			book.mOrder = (int) (System.currentTimeMillis() / 1000);
		values.put("orderNo", book.mOrder);
		// CONFLICT_REPLACE swaps the whole row for an existing bookID, which is why every column
		// is written from the object.
		db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// The saved object becomes the shared instance, replacing any earlier one for this id.
		books.put(book.bookID, book);
	}

	/** Stores the download progress (0..1) and state of a book. */
	public static synchronized void updateProgress(Context context, String bookID, double rate, int state) {
		ContentValues values = new ContentValues();
		values.put("currentRate", rate);
		values.put("state", state);
		db(context).update(TABLE, values, "bookID=?", new String[] { bookID });
		// Runs after the update, so a book not yet mapped is read with the new values, and a
		// mapped one has its fields set below.
		Book book = getBookByID(context, bookID);
		if (book != null) {
			book.mCurrentRate = rate;
			book.state = state;
		}
	}

	/** The book was bought: its entry is no longer a trial. */
	public static synchronized void cancelBookProbation(Context context, String bookID) {
		ContentValues values = new ContentValues();
		values.put("probationRate", 0);
		db(context).update(TABLE, values, "bookID=?", new String[] { bookID });
		Book book = getBookByID(context, bookID);
		if (book != null)
			book.mProbationRate = 0;
	}

	/** Removes the book from the shelf and deletes its files. */
	public static synchronized void deleteBook(Context context, String bookID) {
		// Looked up before the row is deleted, because the path in mData is needed afterwards.
		Book book = getBookByID(context, bookID);
		db(context).delete(TABLE, "bookID=?", new String[] { bookID });
		books.remove(bookID);
		if (book != null && book.mData != null)
			delete(new File(book.mData));
	}

	private static void delete(File file) {
		// Children are deleted first because File.delete fails on a non-empty directory; listFiles
		// gives null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/** The book of the cursor's row: the one already handed out, else read and kept. */
	private static Book read(Cursor c) {
		String bookID = c.getString(c.getColumnIndex("bookID"));
		// A row whose book was already handed out returns that Book, whose in-memory fields take
		// precedence over the row.
		if (books.containsKey(bookID))
			return books.get(bookID);
		Book book = new Book();
		book.bookID = bookID;
		book.mName = c.getString(c.getColumnIndex("name"));
		book.mData = c.getString(c.getColumnIndex("data"));
		book.mCoverUrl = c.getString(c.getColumnIndex("coverUrl"));
		book.mCoverPath = c.getString(c.getColumnIndex("coverPath"));
		book.state = c.getInt(c.getColumnIndex("state"));
		book.mVerID = c.getString(c.getColumnIndex("verID"));
		book.categoryID = c.getString(c.getColumnIndex("categoryID"));
		book.downUrl = c.getString(c.getColumnIndex("downUrl"));
		book.mProbationRate = c.getInt(c.getColumnIndex("probationRate"));
		book.mCurrentRate = c.getDouble(c.getColumnIndex("currentRate"));
		book.bookType = c.getInt(c.getColumnIndex("bookType"));
		book.mOrder = c.getInt(c.getColumnIndex("orderNo"));
		books.put(bookID, book);
		return book;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// Schema version 1; onCreate makes bookID the primary key, which is what lets saveBook
			// replace a book's row.
			super(context, "shelf.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (bookID TEXT PRIMARY KEY, name TEXT, data TEXT, coverUrl TEXT,"
					+ " coverPath TEXT, state INTEGER, verID TEXT, categoryID TEXT, downUrl TEXT,"
					+ " probationRate INTEGER, currentRate REAL, bookType INTEGER, orderNo INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
