/*
 * Holds small screen helpers together with the book download. downLoadBook builds a Book from the
 * store model and saves it to the shelf as DOWNLOADING. A background thread then runs download,
 * which writes the file, records and broadcasts progress, and fetches the cover. Success marks the
 * book done and saves it again; any IOException removes it from the shelf and shows a toast on the
 * main thread.
 */
package com.bellelio.android.xf.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.Book;
import com.bellelio.android.xf.data.CityBookModel;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.android.xf.data.ShelvesDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Helpers of the book store screens, and the book download.
 */
public class Utils {
	public static final String ACTION_PROGRESS = "action_progress";
	public static final int TYPE_PROGRESS = 100005;
	public static final int TYPE_FINISHED = 100006;

	/** Sizes a ListView inside a scrolling parent to the full height of its rows. */
	public static void setListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		// Rows are measured at most the screen width wide and with unlimited height, so each one
		// reports its full wrapped height.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh, with no convert view, only to be measured.
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		// Dividers sit only between rows: 3 rows of 100 px with 2 px dividers give 300 + 2*2 =
		// 304.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Clears the field and shows the message as its hint, in the colour. */
	public static void setHint(EditText editText, int strRes, int color) {
		editText.setText("");
		editText.setHint(strRes);
		editText.setHintTextColor(color);
		// Focus moves to the field so the hint appears where input is needed.
		editText.requestFocus();
	}

	/** A user is logged in when the account's id is stored. */
	public static boolean isLoggedIn(Context context) {
		// An absent userID and an empty one both count as logged out.
		return !TextUtils.isEmpty(context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("userID", ""));
	}

	/** Shows the icon of the book's file type (Book.BOOK_TYPE_*). */
	public static void setFileTypeImage(ImageView imageView, int bookType, Context context) {
		int res;
		if (bookType == Book.BOOK_TYPE_PDF)
			res = R.drawable.pdf;
		else if (bookType == Book.BOOK_TYPE_EPUB)
			res = R.drawable.epub;
		else if (bookType == Book.BOOK_TYPE_TXT)
			res = com.eltavel.Activity.R.drawable.txt;
		else
			res = com.eltavel.Activity.R.drawable.meb;
		imageView.setImageResource(res);
	}

	/**
	 * Puts the book on the shelf and downloads it from the store server into the shelf directory
	 * (book/book.pdf, book.epub, book.txt, or the directory book/ for MEB), the trial part when
	 * probation is true. Sends "action_progress" broadcasts with the book id: type 100005 as it
	 * goes, 100006 when done. A refused or failed download takes the book off the shelf again.
	 */
	public static void downLoadBook(Context context, CityBookModel model, final boolean probation) {
		final Context app = context.getApplicationContext();
		final Book book = new Book();
		book.bookID = model.mBookID;
		book.mName = model.mBookName;
		book.mVerID = model.mVersion;
		book.mCoverUrl = model.mCoverUrl;
		book.bookType = model.mBookType;
		// a trial entry always keeps a rate above 0, so it never counts as the full book
		book.mProbationRate = probation ? Math.max(1, model.mProbationRate) : 0;
		// Each book gets its own directory under the app's files, named by its id; download writes
		// inside it.
		book.mData = new File(app.getFilesDir(), "books/" + model.mBookID).getPath();
		book.state = Book.DOWNLOADING;
		String userID = app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("userID", "");
		try {
			// The format gets the encoded book id, the encoded user id and the probation flag, in
			// that order; an empty user id is sent when nobody is logged in.
			book.downUrl = String.format(Constants.BOOK_DOWNLOAD_URL, URLEncoder.encode(model.mBookID, "UTF-8"),
					URLEncoder.encode(userID, "UTF-8"), probation);
		} catch (IOException e) {
			// URLEncoder.encode reports an unknown charset with an IOException subclass; in that
			// case the book is never shelved.
			return;
		}
		// Saved before the thread starts so the shelf lists the book as downloading at once.
		ShelvesDataManager.saveBook(app, book);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(app, book);
					book.state = Book.DOWNLOAD_SUCCESS;
					book.mCurrentRate = 1.0;
					// Saved again after download, which may have set the cover path, so the shelf
					// keeps that path too.
					ShelvesDataManager.saveBook(app, book);
					broadcast(app, book.bookID, TYPE_FINISHED);
				} catch (IOException e) {
					MyLog.d("Utils", "download of " + book.bookID + " failed: " + e);
					// The entry saved before the thread started is removed, so a failed book does
					// not stay on the shelf as downloading.
					ShelvesDataManager.deleteBook(app, book.bookID);
					// A Toast needs a Looper thread, so it is posted to the main one from this
					// plain thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(app, "下载失败：" + book.mName, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	private static void download(Context context, Book book) throws IOException {
		File dir = new File(book.mData, "book");
		dir.mkdirs();
		// Every type other than PDF, EPUB and TXT is written as book.meb inside the same book
		// directory.
		String name = book.bookType == Book.BOOK_TYPE_PDF ? "book.pdf" : book.bookType == Book.BOOK_TYPE_EPUB ? "book.epub"
				: book.bookType == Book.BOOK_TYPE_TXT ? "book.txt" : "book.meb";
		HttpURLConnection conn = (HttpURLConnection) new URL(book.downUrl).openConnection();
		try {
			// A non-200 reply throws, so the caller takes the book off the shelf.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(new File(dir, name));
			byte[] buf = new byte[1024];
			int done = 0;
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				done += n;
				// Progress is known only when the server sends a length: 512 of 2048 bytes stores
				// 0.25, and each 1024-byte read saves and broadcasts it again.
				if (length > 0) {
					ShelvesDataManager.updateProgress(context, book.bookID, (double) done / length, Book.DOWNLOADING);
					broadcast(context, book.bookID, TYPE_PROGRESS);
				}
			}
			out.close();
			in.close();
		} finally {
			conn.disconnect();
		}
		// Cover failures are only logged: the book still counts as downloaded, just without a
		// cover path.
		if (book.mCoverUrl != null) {
			try {
				conn = (HttpURLConnection) new URL(book.mCoverUrl).openConnection();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					File cover = new File(book.mData, "cover.png");
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(cover);
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) != -1;)
						out.write(buf, 0, n);
					out.close();
					in.close();
					book.mCoverPath = cover.getPath();
				}
			} catch (IOException e) {
				MyLog.d("Utils", "no cover for " + book.bookID);
			} finally {
				conn.disconnect();
			}
		}
	}

	/**
	 * Receivers get the book id and TYPE_PROGRESS or TYPE_FINISHED under the extras bookID and
	 * type.
	 */
	private static void broadcast(Context context, String bookID, int type) {
		Intent intent = new Intent(ACTION_PROGRESS);
		intent.putExtra("bookID", bookID);
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}
}
