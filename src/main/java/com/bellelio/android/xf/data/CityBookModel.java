/*
 * Plain fields that ModelXMLHandler fills from a detail or purchased item; the numeric fields are
 * 0 when their tag is missing.
 */
package com.bellelio.android.xf.data;

/**
 * A book of the store as its detail page shows it. Two models are the same book when their book
 * ids are equal.
 */
public class CityBookModel {
	public String mBookID;
	public String mVersion;
	public String mBookName;
	public String mAuthor;
	public String mPublisherName;
	public String mCoverUrl;
	public String mSize;
	public String mDescription;
	/** Book.BOOK_TYPE_* */
	public int mBookType;
	/** Percentage of the book a trial download holds. */
	public int mProbationRate;
	public int mCommentSum;
	/** Average grade, 0 to 10. */
	public float mLevel;
	public float mPrice;
	public boolean isFav;

	@Override
	public boolean equals(Object o) {
		// Only the ids are compared, so a freshly parsed copy of a book matches one already held
		// in a list or set.
		return o instanceof CityBookModel && mBookID != null && mBookID.equals(((CityBookModel) o).mBookID);
	}

	@Override
	public int hashCode() {
		return mBookID == null ? 0 : mBookID.hashCode();
	}
}
