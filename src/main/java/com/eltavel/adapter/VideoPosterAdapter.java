/*
 * Pages a list of string maps as poster images in a ViewPager. instantiateItem inflates one poster
 * per page and sends its clicks to the shared BaseAdapter listener. It then picks an image URL
 * from the map keys according to type and adds the view to the container, and destroyItem removes
 * it again. Images load through a lazily created ImageLoader that asks this adapter for its
 * default image.
 */
package com.eltavel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltavel.Activity.R;
import com.nordaren.util.AsyncImageLoader;
import com.nordaren.util.BaseAdapter;
import com.nordaren.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class VideoPosterAdapter extends PagerAdapter implements ImageLoader.IGetImage{
		
	private Context context;
	private AsyncImageLoader loader;
	/**
	 * Public and read directly by getCount and getItem; a null list means zero pages.
	 */
	public List<Map<String, String>> data;
	private int size = 5;
	private LayoutInflater inflater;
	private int spHeight;
	private int spWidth;
	private int type=0;
	private BaseAdapter.OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(BaseAdapter.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public BaseAdapter.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}
	
	@Override
	public int getCount() {
		if(data!=null){
			// size only mirrors the last count returned.
			size = data.size();
			return size;
		}
		return 0;
	}
	
	public Object getItem(int position){
		// Positions past the end give null, so instantiateItem builds a poster with no image.
		if(data!=null&&data.size()>position){
			return data.get(position);
		}
		return null;
	}
	
	private ImageLoader imageLoader;
	/**
	 * The first call fetches the shared ImageLoader and registers this adapter as its
	 * default-image source; later calls only queue the URL for the ImageView.
	 */
	public void setHttpImg(ImageView imageView,String url){
		if(imageLoader==null){
			imageLoader=ImageLoader.getInstance(context);
			imageLoader.setGetDefaultImage(this);
		}
		imageLoader.addTask(url, imageView);
	}
	
	public VideoPosterAdapter(Context context) {
		this.context = context;
		loader=new AsyncImageLoader();
		inflater=LayoutInflater.from(context);
		spWidth=context.getResources().getDisplayMetrics().widthPixels;
		// 16:9 poster height: a 1080-pixel-wide screen gives 1080*9/16 = 607.
		spHeight=spWidth*9/16;
	}	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * Marks only the given view as selected among views.
	 */
	private void viewSelected(View[] views, View view) {
		for (int i = 0; i < views.length; i++) {
			views[i].setSelected(views[i] == view);
		}
	}
	
	public  String getSizedUrl(String url,int width ,int height){
		if(url.contains("img.cdn.example:88")){
			return url+"_"+width+"_"+height+".jpg";
		}
		return url;
	}
	
	/**
	 * 1 makes instantiateItem read imgUrl3 and imgUrl4 instead of imgUrl1 and imgUrl3; set it
	 * before pages are created.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view =inflater.inflate(R.layout.tdxx_sp_poster_layout, null);
		View postLayout=view.findViewById(R.id.tdxx_sp_poster_layout);
		View album=view.findViewById(R.id.tdxx_sp_poster_albumn);
		ImageView imgview = (ImageView) view.findViewById(R.id.tdxx_sp_poster_img);
		Map<String, String> map=(Map<String, String>) getItem(position);
		// The listener receives the position, the map and the container; the map may be null.
		postLayout.setOnClickListener(new BaseAdapter.AdapterClick(position, map, container, onItemClickListener));
		if (map != null) {
			String url = null, blurUrl = null, clearUrl = null;
			if (type == 1) {
				clearUrl = map.get("imgUrl3");
			} else {
				clearUrl = map.get("imgUrl1");
			}
			if (type == 1) {
				blurUrl = map.get("imgUrl4");
			} else {
				blurUrl = map.get("imgUrl3");
			}
			String albumn=map.get("album");
			// Non-album posters with no blur URL fall back to imgUrl1, sized to the screen width
			// and its 16:9 height.
			if ("true".equalsIgnoreCase(albumn)) {
				album.setVisibility(View.VISIBLE);
			}else{
				album.setVisibility(View.GONE);
				if(blurUrl==null||"".equals(blurUrl)){
					url=data.get(position).get("imgUrl1").toString();
					clearUrl=getSizedUrl(url,spWidth,spHeight);
					blurUrl=getSizedUrl(url,160,90);
				}
			}
			String tag=map.get("tag");
			// Tag params shows the bundled ad icon instead of loading a URL.
			if("params".equalsIgnoreCase(tag)){
				imgview.setImageResource(R.drawable.poster_ad_default_icon);
			}else{
				setHttpImg(imgview, clearUrl);
			}
		}
		// The returned view is the page key, which isViewFromObject compares by identity.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getDefaultImage(int imageId) {
		// Same drawable for every image id.
		return R.drawable.translation;
	}

	@Override
	public void onAfterLoad(ImageView image) {
	}
}
