/*
 * Opens a downloaded Book in a reader chosen by its bookType. For PDF, EPUB and TXT it first
 * writes the reader class's static fields, such as probation rate, file path and cover. It then
 * checks that the file exists at mData plus "/book/book.<ext>". A missing file shows a dialog
 * asking the user to delete and download again. The PDF reader starts from a PDFThread, which
 * dismisses the shared loadingDialog. The EPUB launch also carries the book ID and the stored user
 * ID. The MEB branch only reports a missing folder and otherwise opens nothing.
 */
package com.bellelio.android.xf.book;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bellelio.android.xf.data.Book;
import com.bellelio.android.xf.pdf.PdfActivity;
import com.bellelio.app.common.StringUtils;

import java.io.File;

import org.geometerplus.android.fbreader.FBReader;

public class BookReadActivity {

	/**
	 * Static so that PDFThread can dismiss it after starting the reader. A second PDF open before
	 * the first finishes replaces this reference.
	 */
	static ProgressDialog loadingDialog = null;

	public static void show(final Context context, final Book book) {
		// The BOOK_TYPE_* values are static ints reached through the instance: PDF 11, EPUB 12,
		// MEB 10, TXT 13. A bookType matching none of them does nothing.
		if (book.bookType == book.BOOK_TYPE_PDF) {
			// For PDF, these static fields are the only data passed to the reader, because the
			// Intent built in PDFThread has no extras.
			PdfActivity.probationRate = book.mProbationRate;
			PdfActivity.bookPath = StringUtils.contactForFile(book.mData,
					"/book/book.pdf");
			PdfActivity.bookTitle = book.mName;
			PdfActivity.coverPath = book.mCoverPath;
			// The check runs on the composed path, so a book whose folder exists but lacks
			// book.pdf still gets the error dialog.
			File f = new File(PdfActivity.bookPath);
			if (!f.exists()) {
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_menu_more)
						.setMessage("打开" + book.mName + "出错，请删除后重新下载")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			} else {
				PdfActivity.bookTitle = book.mName;
				loadingDialog = ProgressDialog.show(context, "请稍等...", "正在加载...",
						true);
				// 在新线程中打开PDF阅读器，完成后关闭加载框
				new Thread(new PDFThread(context, book)).start();
			}

		} else if (book.bookType == book.BOOK_TYPE_EPUB) {
			FBReader.probationRate = book.mProbationRate;
			FBReader.bookPath = StringUtils.contactForFile(book.mData,
					"/book/book.epub");
			FBReader.coverPath = book.mCoverPath;
			File f = new File(FBReader.bookPath);
			if (!f.exists()) {
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_menu_more)
						.setMessage("打开" + book.mName + "出错，请删除后重新下载")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			} else {
				// Reads the "config" preferences that AccountTask writes after a successful login.
				// If no one has logged in, userid is an empty string.
				SharedPreferences settings =  context.getSharedPreferences(
					     "config", Context.MODE_PRIVATE);
				String userid=settings.getString("userID","");
				Intent i = new Intent(context, FBReader.class);
				i.putExtra("bookid", book.bookID);
				i.putExtra("userid", userid);
				System.out.println("book.bookID"+book.bookID);
				System.out.println("userid"+userid);
				context.startActivity(i);
			}
		} else if (book.bookType == book.BOOK_TYPE_MEB) {
			// Only the folder is tested here, using plain concatenation instead of
			// StringUtils.contactForFile.
			String newPath = book.mData + "/book/";
			File f = new File(newPath);

			// When the folder exists, this branch starts no activity.
			if (!f.exists()) {
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_menu_more)
						.setMessage("打开" + book.mName + "出错，请删除后重新下载")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			}
		} else if (book.bookType == book.BOOK_TYPE_TXT) {
			FBReader.probationRate = book.mProbationRate;
			FBReader.bookPath = StringUtils.contactForFile(book.mData,
					"/book/book.txt");
			FBReader.coverPath = book.mCoverPath;
			File f = new File(FBReader.bookPath);
			if (!f.exists()) {
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_menu_more)
						.setMessage("打开" + book.mName + "出错，请删除后重新下载")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			} else {
				// Unlike the EPUB branch, the TXT launch adds no book or user extras and relies
				// only on the static FBReader fields set above.
				Intent i = new Intent(context, FBReader.class);
				context.startActivity(i);
			}

		}

	}
}
