/*
 * Holds an update description read from a JSON object by its constructor, with a default for each
 * missing key.
 */
package com.nordaren.util;

import org.json.JSONObject;

/**
 * The newest version the server offers (getVersion): version name, APK address, what changed and
 * the APK size in bytes.
 */
public class UpdateInfo {
	public String version;
	public String url;
	public String message;
	public long size;

	public UpdateInfo(JSONObject json) {
		// has() keeps version null when the key is absent, where optString alone would give an
		// empty string.
		version = json.has("version") ? json.optString("version") : null;
		url = json.optString("url", null);
		message = json.optString("message", "");
		// A missing or non-numeric size gives 0.
		size = json.optLong("size", 0);
	}
}
