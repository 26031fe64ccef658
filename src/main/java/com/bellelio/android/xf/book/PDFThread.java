/*
 * Starts PdfActivity from a worker thread, then dismisses BookReadActivity's shared loadingDialog.
 * The Book argument is accepted but not stored.
 */
package com.bellelio.android.xf.book;

import android.content.Context;
import android.content.Intent;

import com.bellelio.android.xf.data.Book;
import com.bellelio.android.xf.pdf.PdfActivity;

class PDFThread implements Runnable {
	private Context mContext;

	public PDFThread(Context context, Book book) {
		mContext = context;
	}

	public void run() {
		Intent i = new Intent(mContext, PdfActivity.class);
		mContext.startActivity(i);
 		BookReadActivity.loadingDialog.dismiss();
	}
};
