/*
 * Shows each BackInfo record in a list row as address, date and title text plus an icon loaded
 * through an AsyncImageLoader. Before loading, initView lets the record size its own icon URL with
 * setIcon. It then uses that URL both as the load key and as the ImageView's tag, so the load
 * callback can find, through the inherited parentView, a row that still shows that URL. A missing
 * or not-yet-loaded icon shows the nopic drawable centred, and a loaded one is stretched to fill.
 */
package com.nordaren.meetingfeedback.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.info.BackInfo;
import com.nordaren.util.AdapterHolder;
import com.nordaren.util.AsyncImageLoader;
import com.nordaren.util.BaseAdapter;

public class BackAdapter extends BaseAdapter<BackInfo> {
	/**
	 * One loader serves every row. A null return from loadDrawable is treated as "no image yet",
	 * and the callback replaces the placeholder later.
	 */
	private AsyncImageLoader loader = new AsyncImageLoader();
	public BackAdapter(Context context) {
		super(context);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.backlist_item_layout;
	}

	@Override
	protected int[] getViewIds() {
		return new int[]{R.id.backlist_item_txt_address,R.id.backlist_item_txt_date,R.id.backlist_item_txt_title,R.id.bacllist_item_img_icon};
	}

	@Override
	protected void initView(AdapterHolder holderView, BackInfo item, int position) {
//		studyAddress:学习地址
//		studyDate:学习日期
//		studyTitle:学习主题
		TextView addressTxt=holderView.getTextView(R.id.backlist_item_txt_address);
		TextView dateTxt=holderView.getTextView(R.id.backlist_item_txt_date);
		TextView titleTxt=holderView.getTextView(R.id.backlist_item_txt_title);
		ImageView iconImg=holderView.getImageView(R.id.bacllist_item_img_icon);
		if(item!=null){
			// Only the address is mapped from null to an empty string; date and title are
			// concatenated as they are.
			addressTxt.setText(""+(item.studyAddress==null?"":item.studyAddress));
			dateTxt.setText(""+item.studyDate);
			titleTxt.setText(""+item.studyTitle);
			// Appends width and height query values to a network iconUrl that lacks them, so the
			// URL tagged and loaded below is the sized one.
			item.setIcon(context);
			if(item.iconUrl!=null && item.iconUrl.length()>0){
				// The tag has to be set before loading, because the callback looks the view up by
				// this URL.
				iconImg.setTag(item.iconUrl);
				Drawable drawable=loader.loadDrawable(context, item.iconUrl, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl, boolean isLast) {
						// A row rebound to another URL no longer carries this tag, so the lookup
						// returns null and the late image is dropped.
						ImageView img=(ImageView)parentView.findViewWithTag(imageUrl);
						if(img!=null){
							if(imageDrawable==null){
								img.setImageResource(R.drawable.nopic);
								img.setScaleType(ImageView.ScaleType.CENTER);
							}else{
								img.setImageDrawable(imageDrawable);
								img.setScaleType(ImageView.ScaleType.FIT_XY);
							}
						}
					}
				});
				// When loadDrawable returns an image at once, it shows immediately; otherwise the
				// placeholder stays until the callback runs.
				if(drawable==null){
					iconImg.setImageResource(R.drawable.nopic);
					iconImg.setScaleType(ImageView.ScaleType.CENTER);
				}else{
					iconImg.setImageDrawable(drawable);
					iconImg.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}else{
				// A recycled row drops its old URL, so a late result for it finds no view.
				iconImg.setTag(null);
				iconImg.setImageResource(R.drawable.nopic);
				iconImg.setScaleType(ImageView.ScaleType.CENTER);
			}
		}else{
			addressTxt.setText("");
			dateTxt.setText("");
			titleTxt.setText("");
			// A null item leaves no image URL on the row, so only placeholders are set.
			iconImg.setBackgroundResource(R.drawable.nopic);	
			iconImg.setScaleType(ImageView.ScaleType.CENTER);			
		}
	}

}
