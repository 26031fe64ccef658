/*
 * Every store address is built from BASE_URL by plain concatenation, so changing it moves all
 * requests together; RESOURCE_BASE_URL is separate and must be changed alongside it. Addresses
 * containing %s are String.format templates whose arguments, in order, are listed above each one.
 * Callers encode those arguments, as DataManager.getBookDetail does with Uri.encode. The remaining
 * addresses are used as they stand or get query parameters appended by DataManager.
 */
package com.bellelio.android.xf.data;

/**
 * Addresses of the book store server. Every address is built from BASE_URL, the one setting that
 * points at the server (README lists it).
 */
public class Constants {
	/** The store server's address; everything below hangs off it. */
	public static final String BASE_URL = "http://127.0.0.1:8089/book/";
	/** Prefix of the relative cover paths in the column, search and rank lists. */
	public static final String RESOURCE_BASE_URL = "http://127.0.0.1:8089";

	public static final String BANNER_URL = BASE_URL + "banner";
	public static final String CATEGORIES_AND_BOOKS_URL = BASE_URL + "categories";
	/**
	 * Same path as BOOKS_OF_COLUMN, but without its parameters.
	 */
	public static final String CATEGORY_BOOKS_URL = BASE_URL + "column";
	/** shelfId, start, pageSize, columnId */
	public static final String BOOKS_OF_COLUMN = BASE_URL + "column?shelfId=%s&start=%s&pageSize=%s&columnId=%s";
	public static final String NEWS_XML_URL = BASE_URL + "news";
	public static final String SEARCHBOOK = BASE_URL + "search";
	/** bookId */
	public static final String BOOK_DETAIL_URL = BASE_URL + "detail?bookId=%s";
	/** bookId, start, pageSize */
	public static final String COMMENTS_URL = BASE_URL + "comments?bookId=%s&start=%s&pageSize=%s";
	/** bookId */
	public static final String PREVIEW_IMAGES_URL = BASE_URL + "previews?bookId=%s";
	public static final String ADD_COMMENT_URL = BASE_URL + "comment/add";
	/** keyword, username, password */
	public static final String STARTBBS_URL = BASE_URL + "bbs?keyword=%s&username=%s&password=%s";

	public static final String REGISTER_URL = BASE_URL + "register";
	public static final String LOGIN_URL = BASE_URL + "login";
	public static final String FINDPASS = BASE_URL + "findpass";
	public static final String UPDATE_NICK_URL = BASE_URL + "user/nick";
	public static final String UPDATE_PASSWORD_URL = BASE_URL + "user/password";

	/** userId */
	public static final String PURCHASED_URL = BASE_URL + "purchased?userId=%s";
	/** bookId, userId, probation (true for the trial part) */
	public static final String BOOK_DOWNLOAD_URL = BASE_URL + "download?bookId=%s&userId=%s&probation=%s";

	/** officeId, key */
	public static final String OUTLOOK_LIST = BASE_URL + "outlook?officeId=%s&key=%s";
	/** officeId */
	public static final String BOOK_FILEDOWNLOAD = BASE_URL + "files?officeId=%s";
	/** officeId */
	public static final String BOOK_RANK = BASE_URL + "rank?officeId=%s";
	/** officeId */
	public static final String BOOK_READTIME = BASE_URL + "readtime?officeId=%s";
	/**
	 * DataManager.getbookidUser appends officeId and bookId to this one.
	 */
	public static final String BOOKID_GETUSER = BASE_URL + "readers";
	public static final String QIYE_MESSAGE = BASE_URL + "message/office";
	public static final String SYSTEM_MESSAGE = BASE_URL + "message/system";
}
