/*
 * Wraps one SharedPreferences file, opened in private mode, for reading string values by tag and
 * committing them; the single-argument constructor uses the file "share_files".
 */
package com.eltavel.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSharedUtil {
	public String fileName = "share_files";
	public Context context;
	private SharedPreferences preferences;

	public BaseSharedUtil(Context context) {
		this.context = context;
		init(fileName);
	}

	public BaseSharedUtil(Context context,String fileName) {
		// Chaining first opens the default file, then init reopens with the given name and
		// overwrites fileName, so the given file is the one used.
		this(context);
		init(fileName);
	}

	private void init(String fileName) {
		this.fileName = fileName;
		preferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
	}

	public String getString(String tag, String defaultStr) {
		return preferences.getString(tag, defaultStr);
	}

	public void setString(String tag, String value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(tag, value);
		edit.commit();
	}
}
