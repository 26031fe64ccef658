// Stand-in for the host e-book reader (EPUB and TXT): shows the book file it is handed, within its trial rate.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FBReader extends Activity {
	/** Percentage of the book the reader may show; 0 means the whole book. */
	public static int probationRate;
	public static String bookPath;
	public static String coverPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(page(bookPath, probationRate, bookPath != null && bookPath.endsWith(".txt") ? "TXT" : "EPUB"));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}

	/** What the reader shows of a book file: its kind, and its text up to the trial rate. */
	public static String page(String path, int rate, String kind) {
		String content;
		try {
			content = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return kind + ": cannot open " + path;
		}
		StringBuilder page = new StringBuilder(kind);
		if (rate > 0 && rate < 100) {
			content = content.substring(0, content.length() * rate / 100);
			page.append(" (trial ").append(rate).append("%)");
		}
		return page.append('\n').append(content).toString();
	}
}
