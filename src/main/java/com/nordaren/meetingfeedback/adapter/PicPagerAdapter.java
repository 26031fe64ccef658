/*
 * Pages pictures in a PagerAdapter. Each page is a freshly inflated view with one ImageView, added
 * to the container in instantiateItem and removed in destroyItem, and the view itself serves as
 * the page key. Images load through an AsyncImageLoader keyed by a URL sized to the screen pixels,
 * and that URL is also the ImageView's tag so the callback can find it. A missing item, URL or
 * image shows the centred nopic placeholder. A loaded image is capped at the screen size with view
 * bounds adjusted.
 */
package com.nordaren.meetingfeedback.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.info.PictureInfo;
import com.nordaren.util.AsyncImageLoader;

import java.util.ArrayList;

public class PicPagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<PictureInfo> picList;
	AsyncImageLoader loader;
	public int width;
	public int height;
	/**
	 * Stores the caller's list reference; the page count follows it from the next getCount on.
	 */
	public void setPicList(ArrayList<PictureInfo> picList) {
		this.picList = picList;
	}

	public PicPagerAdapter(Context context) {
		this.context=context;
		loader=new AsyncImageLoader();
		width=context.getResources().getDisplayMetrics().widthPixels;
		height=context.getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public int getCount() {
		// With no list set, the pager has zero pages.
		return picList!=null?picList.size():0;
	}
	
	public Object getItem(int position){
		// Returns null only when no list is set; an out-of-range position throws from
		// ArrayList.get.
		return picList!=null?picList.get(position):null;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so a page and its key are the same object.
		return view==object;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		// Inflated with no parent; it is attached to the container at the end of this method.
		View view=LayoutInflater.from(context).inflate(R.layout.back_detail_picpager_item_layout, null);
		final ImageView img=(ImageView) view.findViewById(R.id.back_detail_picpager_item_icon_img);
		PictureInfo item=(PictureInfo) getItem(position);
		if(item==null){
			img.setImageResource(R.drawable.nopic);
			img.setScaleType(ImageView.ScaleType.CENTER);
		}
		String picUrl=item!=null?item.getPicUrl(context,width,height):null;
		if(picUrl!=null){
			img.setTag(picUrl);
			Drawable drawable=loader.loadDrawable(context, picUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl, boolean isLast) {
					// Searches the whole container, so whichever page still shows this URL gets
					// the image; a page already destroyed is not found.
					ImageView img=(ImageView)container.findViewWithTag(imageUrl);
					if(img!=null){
						if(imageDrawable!=null){
							img.setImageDrawable(imageDrawable);
							img.setAdjustViewBounds(true);
							img.setMaxWidth(PicPagerAdapter.this.width);
							img.setMaxHeight(PicPagerAdapter.this.height);
						}else {
							img.setImageResource(R.drawable.nopic);
							img.setScaleType(ImageView.ScaleType.CENTER);
						}
					}
				}
			});
			if(drawable==null){
				img.setImageResource(R.drawable.nopic);
				img.setScaleType(ImageView.ScaleType.CENTER);
			}else {
				img.setImageDrawable(drawable);
				// ImageView applies setMaxWidth and setMaxHeight only when adjustViewBounds is on,
				// so it is switched on with them.
				img.setAdjustViewBounds(true);
				img.setMaxWidth(width);
				img.setMaxHeight(height);
			}
		}else{
			img.setImageResource(R.drawable.nopic);
			img.setScaleType(ImageView.ScaleType.CENTER);
		}
	
		// PagerAdapter expects instantiateItem to add the page to the container itself before
		// returning it.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the page view, so it can be removed directly.
		container.removeView((View)object);
	}

}
