/*
 * Persists objects as Gson JSON strings in a private SharedPreferences file, named shared_files
 * unless another name is given, and reads them back by key and class.
 */
package com.nordaren.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class ShareUtils {

	public static final String DEFAULT_FILE_NAME = "shared_files";
	private Context context;
	private String fileName;
	private SharedPreferences preferences;

	public ShareUtils(Context context) {
		this(context, DEFAULT_FILE_NAME);
	}

	public ShareUtils(Context context, String fileName) {
		this.fileName = fileName;
		this.context = context;
		preferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
	}

	public void setName(String tag, Object object) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(tag, "" + new Gson().toJson(object));
		// commit writes synchronously on the calling thread.
		edit.commit();
	}

	public void remove(String tag) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.remove(tag);
		edit.commit();
	}

	public <T> T getObject(String tag, Class<T> tclass) {
		String str = preferences.getString(tag, null);
		// Null when the key was never stored.
		return str != null?new Gson().fromJson(str, tclass):null;
	}

}
