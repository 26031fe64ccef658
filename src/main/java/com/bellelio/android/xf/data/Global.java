/*
 * Static holders that pass the current book and comment between screens of this process. They are
 * not saved anywhere, so they are null again after the process restarts.
 */
package com.bellelio.android.xf.data;

import java.util.UUID;

/**
 * Objects handed from one screen to the next, and this device's id.
 */
public class Global {
	private static CityBookModel model;
	private static CommentModel commentModel;
	/**
	 * Made once per process, so the id changes with every new process.
	 */
	private static final String udid = UUID.randomUUID().toString();

	public static CityBookModel getModel() {
		return model;
	}

	public static void setModel(CityBookModel m) {
		model = m;
	}

	public static CommentModel getCommentModel() {
		return commentModel;
	}

	public static void setCommentModel(CommentModel m) {
		commentModel = m;
	}

	/** The id anonymous comments are posted under. */
	public static String getUdid() {
		return udid;
	}
}
