/*
 * A comment built from one item map of the server's comment list.
 */
package com.bellelio.android.xf.data;

import java.util.Map;

/**
 * One reader's comment on a book.
 */
public class CommentModel {
	public String mUserName;
	public String mContent;
	public String mDate;
	/** Grade given, 0 to 10. */
	public float mLevel;

	/** From a comment item of the server's comment list (NICKNAME, CONTENT, DATE, STARLEVEL). */
	public CommentModel(Map<String, ?> map) {
		mUserName = (String) map.get("NICKNAME");
		mContent = (String) map.get("CONTENT");
		mDate = (String) map.get("DATE");
		// A missing or non-numeric STARLEVEL gives 0 instead of failing; the text fields stay null
		// when their tags are missing.
		try {
			mLevel = Float.parseFloat((String) map.get("STARLEVEL"));
		} catch (Exception e) {
			mLevel = 0;
		}
	}
}
