/*
 * Joins path parts so that exactly one slash separates them.
 */
package com.bellelio.app.common;

/**
 * String helpers.
 */
public class StringUtils {
	/** Joins a directory and a file path that starts with "/", with one separator between them. */
	public static String contactForFile(String dir, String suffix) {
		// A null dir becomes empty, so (null, "b") gives "/b", while ("a/", "/b"), ("a", "b") and
		// ("a", "/b") all give "a/b".
		if (dir == null)
			dir = "";
		if (dir.endsWith("/") && suffix.startsWith("/"))
			return dir + suffix.substring(1);
		if (!dir.endsWith("/") && !suffix.startsWith("/"))
			return dir + "/" + suffix;
		return dir + suffix;
	}
}
