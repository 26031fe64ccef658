// Stand-in for the host PDF reader: shows the title and the book file it is handed, within its trial rate.
package com.bellelio.android.xf.pdf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import org.geometerplus.android.fbreader.FBReader;

public class PdfActivity extends Activity {
	/** Percentage of the book the reader may show; 0 means the whole book. */
	public static int probationRate;
	public static String bookPath;
	public static String bookTitle;
	public static String coverPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(bookTitle);
		TextView text = new TextView(this);
		text.setText(bookTitle + "\n" + FBReader.page(bookPath, probationRate, "PDF"));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
