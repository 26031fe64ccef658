/*
 * Checks BookReadActivity.show for three book types on a plain Activity. A PDF starts PdfActivity
 * with its path, title and trial rate; a MEB starts nothing and opens no dialog; and an EPUB with
 * no file shows an error dialog. The book helper writes a small UTF-8 file under
 * filesDir/books/<id>/book/ so that the readable cases find one.
 */
package com.bellelio.android.xf.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.bellelio.android.xf.data.Book;
import com.bellelio.android.xf.pdf.PdfActivity;
import com.nordaren.util.Wait;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BookReadTest {

	@Test
	public void pdfOpensInThePdfReaderMebOpensNothingAndAMissingFileShowsTheError() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Book pdf = book("901", Book.BOOK_TYPE_PDF, "book.pdf");
		pdf.mProbationRate = 10;
		BookReadActivity.show(activity, pdf);
		// The loading dialog is captured now, because any later dialog would become the latest
		// one.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		Wait.until(() -> started() != null && !loading.isShowing()); // the loading dialog closes once the reader starts
		assertEquals(PdfActivity.class.getName(), started().getComponent().getClassName());
		// The path is mData plus /book/ and the file name, the same layout the book helper writes.
		assertEquals(pdf.mData + "/book/book.pdf", PdfActivity.bookPath);
		assertEquals("骆驼祥子", PdfActivity.bookTitle);
		assertEquals(10, PdfActivity.probationRate);
		// Clearing the queue means the next assertNull(started()) sees only what the MEB call
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		BookReadActivity.show(activity, book("902", Book.BOOK_TYPE_MEB, "book.meb"));
		assertNull(started());
		// The latest dialog is still the PDF's loading dialog, so the MEB call opened none.
		assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());

		// A null file leaves the book's directory empty, which sends the EPUB branch to its error
		// dialog.
		Book missing = book("903", Book.BOOK_TYPE_EPUB, null);
		BookReadActivity.show(activity, missing);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The error text embeds the book's mName.
		assertEquals("打开骆驼祥子出错，请删除后重新下载", shadowOf(dialog).getMessage().toString());
		assertNull(started());
	}

	/** A book on the shelf with its file, or without one when file is null. */
	private static Book book(String id, int type, String file) throws Exception {
		Book book = new Book();
		book.bookID = id;
		book.mName = "骆驼祥子";
		book.bookType = type;
		// Each ID gets its own directory under filesDir, so the three books never share a file.
		book.mData = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books/" + id).getPath();
		if (file != null) {
			new File(book.mData, "book").mkdirs();
			FileOutputStream out = new FileOutputStream(new File(book.mData, "book/" + file));
			out.write("骆驼祥子\n老舍\n正文".getBytes("UTF-8"));
			out.close();
		}
		return book;
	}

	private static Intent started() {
		// peekNextStartedActivity leaves the intent queued, so started() can be called repeatedly
		// in the wait and in the assertion after it.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}
}
