/*
 * Keeps strings and IJsonInfo objects in one private SharedPreferences file, converting objects
 * with toJson on write and fromJson on read.
 */
package com.nordaren.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSharedPreferences {
	private Context context;
	private SharedPreferences preferences;
	private String fileName = "app_files";

	public BaseSharedPreferences(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public <T extends IJsonInfo> void setInfo(String nameID, T t) {
		if (nameID == null || t == null)
			return;
		String result = t.toJson();
		setString(nameID, result);
	}

	public void setString(String nameID, String result) {
		// A null value is skipped, not removed, so the old entry stays; commit writes
		// synchronously.
		if (result != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(nameID, result);
			editor.commit();
		}
	}

	public String getString(String nameID) {
		return preferences.getString(nameID, null);
	}

	public void clear(String nameID) {
		if (nameID != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(nameID);
			editor.commit();
		}
	}

	public <T extends IJsonInfo> T getInfo(String nameID, Class<T> cls) {
		try {
			String result = getString(nameID);
			// Needs an accessible no-argument constructor. A missing key passes null to fromJson,
			// and a false result or any exception returns null.
			T t = cls.newInstance();
			if (t.fromJson(result))
				return t;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
}
