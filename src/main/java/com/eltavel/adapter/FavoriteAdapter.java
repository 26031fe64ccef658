/*
 * Binds favorite records to list rows. The base adapter inflates the row layout and finds the four
 * view ids listed here, then calls initView for each position. initView fills the title and
 * abstract, picks an image URL and loads it through AsyncImageLoader. The loader's callback finds
 * the row again by the URL stored as the ImageView tag. The public edit flag decides whether each
 * row's delete area is shown.
 */
package com.eltavel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavel.Activity.R;
import com.eltavel.info.FavoriteInfo;
import com.nordaren.util.AdapterHolder;
import com.nordaren.util.AsyncImageLoader;
import com.nordaren.util.BaseAdapter;

public class FavoriteAdapter extends BaseAdapter<FavoriteInfo>{
	private AsyncImageLoader imgLoader;
	/**
	 * Read on every bind, so a change shows only after the rows are bound again.
	 */
	public boolean edit=false;
	/**
	 * Pixel size from dimension resources, appended to sized-image URLs in initView.
	 */
	private int width,height;
	public FavoriteAdapter(Context context) {
		super(context);
		width=context.getResources().getDimensionPixelSize(R.dimen.tdxx_favorite_item_width);
		height=context.getResources().getDimensionPixelSize(R.dimen.tdxx_favorite_item_height);
		imgLoader=new AsyncImageLoader();
	}
	@Override
	protected int getLayoutId() {
		return R.layout.favorite_item_layout;
	}

	@Override
	protected int[] getViewIds() {
		return new int[]{R.id.favorite_item_delete_layout,R.id.favorite_item_icon,R.id.favorite_item_title,R.id.favorite_item_abstract};
	}
	
	/**
	 * Appends _width_height.jpg to URLs on the sized-image host, so url with 160 and 90 gives
	 * url_160_90.jpg; other URLs come back unchanged, and a null url throws.
	 */
	public  String getSizedUrl(String url,int width ,int height){
		if(url.contains("img.cdn.example:88")){
			return url+"_"+width+"_"+height+".jpg";
		}
		return url;
	}
	
	@Override
	protected void initView(AdapterHolder holderView, FavoriteInfo item,int position) {
		View deleteView=holderView.getView(R.id.favorite_item_delete_layout);
		// The delete area reports clicks through the shared item listener, with this row's
		// position and item.
		deleteView.setOnClickListener(new AdapterClick(position, item, this.parentView, onItemClickListener));
		deleteView.setVisibility(edit?View.VISIBLE:View.GONE);
		TextView title = (TextView) holderView.getView(R.id.favorite_item_title);
		TextView abstractTxt=(TextView)holderView.getView(R.id.favorite_item_abstract);
		ImageView imgView=(ImageView)holderView.getView(R.id.favorite_item_icon);
		if(item!=null){
			title.setText(""+item.title);
			String url=item.imgUrl3;
			// Type 2 rows hide the abstract; every type starts from imgUrl3 and falls back to
			// imgUrl1 when that is null or empty.
			if(item.type!=2){
				abstractTxt.setText(""+item.content);
				abstractTxt.setVisibility(View.VISIBLE);
				if(item.type==1){
					url=item.imgUrl3;
				}
			}else{
				abstractTxt.setVisibility(View.GONE);
			}
			if(url==null||"".equals(url)){
				url=item.imgUrl1;
			}
			if(url!=null&&url.contains("img.cdn.example:88")){
				url=url+"_"+width+"_"+height+".jpg";
			}
			// The tag lets the callback find this ImageView; if the row has been rebound to
			// another URL, findViewWithTag finds nothing and the late image is dropped.
			imgView.setTag(url);
			Drawable drawable=imgLoader.loadDrawable(context, url, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable drawable, String imageUrl,boolean shouldSetView) {
					ImageView imgView=(ImageView)parentView.findViewWithTag(imageUrl);
					if(imgView!=null){
						if(drawable!=null){
							imgView.setImageDrawable(drawable);
						}else{
							imgView.setImageResource(R.drawable.tupianbeijing);
						}
					}
				}
			});
			// A drawable returned at once is shown now; otherwise the placeholder stays until the
			// callback runs.
			if(drawable!=null){
				imgView.setImageDrawable(drawable);
			}else{
				imgView.setImageResource(R.drawable.tupianbeijing);
			}
		}
	}
}
