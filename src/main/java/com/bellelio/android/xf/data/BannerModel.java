/*
 * A Serializable banner record holding a type, an image URL and a book ID.
 */
package com.bellelio.android.xf.data;

import java.io.Serializable;

public class BannerModel implements Serializable{
	private static final long serialVersionUID = 1L;

	public int mType;
	public String mImgUrl;
	public String mBookID;
}
