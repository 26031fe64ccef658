/*
 * Vertical layout with a clickable, focusable image above horizontally centered text; both
 * children are built from the same AttributeSet, so attributes set on this view in XML also apply
 * to them.
 */
package com.nordaren.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageText extends LinearLayout {

	TextView mTextView;
	ImageView mImageView;
	public ImageText(Context context,AttributeSet mAttSet) 
	{
		super(context,mAttSet);
		mTextView = new TextView(context,mAttSet);
		mImageView = new ImageView(context,mAttSet);
		setOrientation(LinearLayout.VERTICAL);
		
		
		//设置可点击、可获取焦点
		mImageView.setClickable(true);
		mImageView.setFocusable(true);
		mImageView.setPadding(0, 0, 0, 0);		
		mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		mTextView.setPadding(0, 0, 0, 0);
		addView(mImageView);	
		addView(mTextView);  
	}
	 

}
