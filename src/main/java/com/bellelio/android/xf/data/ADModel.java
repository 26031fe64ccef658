/*
 * A Serializable holder for one ad entry. The two-argument constructor fills only the image path
 * and book ID, leaving every other field null or zero.
 */
package com.bellelio.android.xf.data;

import java.io.Serializable;

public class ADModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public ADModel (String imgPath , String bookID){
		this.mImgPath = imgPath ;
		this.mBookID = bookID ;
	}
	
	public ADModel( ){
		
	}
	public String mAdID ;
	public int mImgType ;
	public String mImgPath ;
	public String mImgUrl ;
	public String mBookName ;
	public String mTopBarID ;
	public String mBookID ;
	public int mSeq ; //广告页序号
	
}
