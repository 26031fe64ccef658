/*
 * Backs a picture grid. While the underlying list holds fewer than four pictures, one extra "add"
 * cell follows them. getCount recomputes hasNext on each call and adds that slot; getItem and
 * initView read hasNext and compare the position with the base count to spot the add cell, so they
 * depend on a prior getCount for the current data. Picture cells load images through a shared
 * AsyncImageLoader. Each image is keyed and tagged by a URL that is sized from the screen's pixel
 * dimensions read in the constructor.
 */
package com.nordaren.meetingfeedback.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.info.PictureInfo;
import com.nordaren.util.AdapterHolder;
import com.nordaren.util.AsyncImageLoader;
import com.nordaren.util.BaseAdapter;

import java.util.Collections;
import java.util.Comparator;

public class NewBackPicAdapter extends BaseAdapter<PictureInfo> {

	/**
	 * Written by getCount, so it reflects the most recent count taken; true means the add cell is
	 * present.
	 */
	public boolean hasNext=true;
	private AdapterView.OnItemClickListener onItemClickListener=null;
	public NewBackPicAdapter(Context context) {
		super(context);
	    // Screen pixel sizes go to getPicUrl, which adds them as width and height query values to
	    // network URLs that have no "width=" yet.
	    width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		loader=new AsyncImageLoader();
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.new_back_pic_item_layout;
	}

	@Override
	protected int[] getViewIds() {
		return new int[]{R.id.new_back_pic_item_icon_img,R.id.new_back_pic_item_close_btn,R.id.new_back_pic_add};
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	/**
	 * Collections.sort is stable, so deletable pictures move ahead while keeping their order
	 * within each group; for example, [fixed A, deletable B, fixed C] becomes [B, A, C].
	 */
	private void sortData(){
		Collections.sort(getListObj(), new Comparator<PictureInfo>() {
			@Override
			public int compare(PictureInfo lhs, PictureInfo rhs) {
				return lhs.isCanDelete()==rhs.isCanDelete()?0:(lhs.isCanDelete()?-1:1);
			}
		});
	}

	@Override
	public int getCount() {
		int count=super.getCount();
		// Example: three pictures give hasNext true and a count of 4, the fourth slot being the
		// add cell; four pictures give hasNext false and a count of 4.
		hasNext=count<4;
		if(hasNext) count++;
		return count;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		if(!hasNext) return super.getItem(position);
		// The slot just past the real data is the add cell, which has no item.
		if(position==super.getCount()) return null;
		return super.getItem(position);
	}
	
	public boolean isHasNext() {
		return hasNext;
	}

	@Override
	protected void initView(AdapterHolder holderView, PictureInfo item, int position) {
		ImageView iconImg=holderView.getImageView(R.id.new_back_pic_item_icon_img);
		ImageView picAddView=holderView.getImageView(R.id.new_back_pic_add);
		View closeView=holderView.getView(R.id.new_back_pic_item_close_btn);
		
		// Uses the same test as getItem, so the add cell shows only the add image and hides the
		// picture and close views.
		if(hasNext && position==super.getCount()){
			picAddView.setVisibility(View.VISIBLE);
			iconImg.setVisibility(View.GONE);
			closeView.setVisibility(View.GONE);
		}else{			
			picAddView.setVisibility(View.GONE);
			if(item!=null){
				closeView.setVisibility(View.GONE);
				if(item.isCanDelete()){
				}
				iconImg.setVisibility(View.VISIBLE);
				String picUrl=item.getPicUrl(context,width,height);
				// The URL becomes the tag so the callback below can find this cell again; a
				// recycled cell is retagged here with its new URL.
				iconImg.setTag(picUrl);
				Drawable drawable=loader.loadDrawable(context, picUrl, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl, boolean isLast) {
						// Unlike the list adapter, this keeps the layout's scale type and only
						// swaps the image.
						ImageView img=(ImageView)parentView.findViewWithTag(imageUrl);
						if(img!=null){
							if(imageDrawable==null){
								img.setImageResource(R.drawable.nopic);
							}else{
								img.setImageDrawable(imageDrawable);
							}
						}
					}
				});
				if(drawable==null){
					iconImg.setImageResource(R.drawable.nopic);
				}else{
					iconImg.setImageDrawable(drawable);
				}				
			}else{
				iconImg.setBackgroundResource(R.drawable.nopic);	
			}
		}
	}

	class CloseClick implements android.view.View.OnClickListener{
		private View itemView;
		private int position;
		public CloseClick(View v,int position) {
		}
		@Override
		public void onClick(View v) {
			if(onItemClickListener!=null){
				// parentView must be a GridView for this cast. The click is reported to the
				// listener as an item click at the stored position.
				onItemClickListener.onItemClick((GridView)parentView, itemView, position, getItemId(position));
			}
		}
		
	}
	
	AsyncImageLoader loader;
	public int width;
	public int height;
}
