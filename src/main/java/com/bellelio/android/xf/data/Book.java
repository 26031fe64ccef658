/*
 * A record of one book: its ID, local data folder, cover, download state, version, order, reading
 * progress and format code. Equality and hashing use bookID only, so two objects with the same ID
 * are treated as one in collections.
 */
package com.bellelio.android.xf.data;

public class Book {
	public String bookID ;
	public String mName ;
	public String mData ;
	public String mCoverUrl ;
	public String mCoverPath ;
	public int state;
	public String mVerID ;
	public String categoryID ;
	public int mOrder = -1;
	
	public String downUrl;//书籍下载路径
	public int mProbationRate ;//试读率
	
	
	public Double mCurrentRate =0.0;
	
	public int bookType;
	/**
	 * These are the values stored in state.
	 */
	public static final int DOWNLOADING = 0 ;
	public static final int DOWNLOAD_SUCCESS = 1 ;
	public static final int DELETED = -1 ;
	public static final int CONNECT_ERROR = -2 ;
	public static final int CONTENT_ERROR = -3 ;
	
	
	/**
	 * These codes are compared with bookType in BookReadActivity to choose a reader.
	 */
	public static int BOOK_TYPE_PDF =11;
	public static int BOOK_TYPE_EPUB =12;
	public static int BOOK_TYPE_MEB = 10;
	public static int BOOK_TYPE_TXT = 13;

	@Override
	public boolean equals(Object o) {
		boolean result ;
		if(o == null){
			result = false ;
		}else{
			Book b = (Book) o ;
			// This cast assumes o is a Book and that this object's bookID is not null.
			result = bookID.equals(b.bookID);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return bookID == null ? 0 : bookID.hashCode();
	}
}
