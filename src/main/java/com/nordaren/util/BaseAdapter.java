/*
 * Generic list adapter base: it holds an item list, builds rows with a view-holder pattern in
 * getView and hands each row to the subclass's initView. New rows are inflated from getLayoutId,
 * and the ids from getViewIds are registered in an AdapterHolder stored as the row tag for reuse.
 * Images go either through ImageLoader (setHttpImageBit) or through AsyncImageLoader with a
 * tag-lookup callback (setHttpImage, then imageLoaded); both need setParentView first. Clicks
 * reach an OnItemClickListener through AdapterClick.
 */
package com.nordaren.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltavel.Activity.R;

import java.util.ArrayList;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter
		implements AsyncImageLoader.ImageCallback, ImageLoader.IGetImage {

	/* 异步图片下载 */
	protected AsyncImageLoader imageLoader;

	protected ImageLoader bitLoader;

	/* 上下文 */
	protected Context context;
	/* 对象集合 */
	private ArrayList<T> listObj;
	// 当前列表的父容器
	protected View parentView;
	/** item点击事件 */
	protected OnItemClickListener onItemClickListener;

	/**
	 * 锁定图片获取方式,不进行图片加载
	 */
	public void lock() {
		// lock, restore and unlock do nothing until setHttpImageBit has created the loader.
		if (bitLoader != null)
			bitLoader.lock();
	}

	/**
	 * 开启图片获取方式
	 */
	public void restore() {
		if (bitLoader != null)
			bitLoader.restore();
	}

	/**
	 * 关闭图片获取方式,重新进行图片加载
	 */
	public void unlock() {
		if (bitLoader != null)
			bitLoader.unlock();
	}

	/**
	 * 设置集合对象
	 * 
	 * @param listObj
	 */
	public void setListObj(ArrayList<T> listObj) {
		// The list is stored by reference, not copied; the caller must still notify the adapter
		// for changes to be redrawn.
		this.listObj = listObj;
	}

	/**
	 * 设置外部容器
	 * 
	 * @param parentView
	 */
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	public View getParentView() {
		return parentView;
	}

	/**
	 * 获取集合对象
	 * 
	 * @return
	 */
	public ArrayList<T> getListObj() {
		return listObj;
	}

	public BaseAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return listObj != null ? listObj.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list; an out-of-range position still throws from ArrayList.get.
		return listObj != null ? listObj.get(position) : null;
	}

	@Override
	public long getItemId(int id) {
		Object obj = getItem(id);
		// The id is the item's hashCode, so equal items share an id, and a missing item gives 0.
		return obj != null ? obj.hashCode() : 0;
	}

	/**
	 * 设置item的点击监听器
	 * 
	 * @param clickInterface
	 *            item点击接口
	 */
	public void setOnItemClickListener(OnItemClickListener clickInterface) {
		onItemClickListener = clickInterface;
	}

	/**
	 * 获取该adapter设置的点击监听器
	 * 
	 * @return
	 */
	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	/**
	 * 设置网络图片
	 * 
	 * @param url
	 *            :网络图片url
	 */
	protected void setHttpImageBit(String url, ImageView imageview) {
		// Fails fast when setParentView was not called, the same rule setHttpImage applies.
		if (parentView == null)
			throw new NullPointerException("Set parentView for this adapter");
		if (bitLoader == null) {
			bitLoader = ImageLoader.getInstance(context);
			bitLoader.setGetDefaultImage(this);
		}
		bitLoader.addTask(url, imageview);
	}

	/**
	 * 设置网络图片
	 * 
	 * @param url
	 *            :网络图片url
	 */
	protected void setHttpImage(String url, ImageView imageview) {
		if (parentView == null)
			throw new NullPointerException("Set parentView for this adapter");
		if (imageLoader == null) {
			imageLoader = new AsyncImageLoader();
		}
		// The URL goes into the view's tag before loading so imageLoaded can find this view later
		// with findViewWithTag.
		imageview.setTag(url);
		Drawable drawable = imageLoader.loadDrawable(context, url, this);
		// A null result shows the placeholder from getDefaultImage for now; a non-null drawable is
		// shown at once.
		if (drawable == null) {
			imageview.setImageResource(getDefaultImage(imageview.getId()));
		} else
			imageview.setImageDrawable(drawable);
	}

	@Override
	public int getDefaultImage(int widgetId) {
		return R.drawable.translation;
	}

	/**
	 * 实现接口,获取后的回调
	 */
	@Override
	public void imageLoaded(Drawable drawable, String imageUrl, boolean isLast) {
		// Finds the view whose tag still equals imageUrl. If the row was recycled for another URL,
		// nothing matches and the result is ignored. A null drawable falls back to the
		// placeholder.
		ImageView imgView = (ImageView) parentView.findViewWithTag(imageUrl);
		System.out.println("call back=" + imgView + "#" + drawable);
		if (imgView != null) {
			if (drawable == null)
				imgView.setImageResource(getDefaultImage(imgView.getId()));
			else
				imgView.setImageDrawable(drawable);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterHolder holder = null;
		// A new row is inflated and its child views are collected once into an AdapterHolder kept
		// in the tag; a recycled convertView reuses that holder, so getViewIds must list every id
		// that initView uses.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getLayoutId(),
					null);
			holder = new AdapterHolder(convertView);
			int[] ids = getViewIds();
			for (int id : ids) {
				holder.putView(id);
			}
			convertView.setTag(holder);
		} else {
			holder = (AdapterHolder) convertView.getTag();
		}
		// Unchecked cast: getItem returns an element of listObj, so the value is a T, or null when
		// there is no list.
		T item = (T) getItem(position);
		initView(holder, item, position);
		return convertView;
	}

	@Override
	public void onAfterLoad(ImageView img) {
	}

	/**
	 * 获取页面的布局id
	 * 
	 * @return
	 */
	protected abstract int getLayoutId();

	/**
	 * 获取布局中控件id集合
	 * 
	 * @return
	 */
	protected abstract int[] getViewIds();

	/**
	 * 初始化页面视图
	 * 
	 * @param holder
	 * @param item
	 * @param position
	 */
	protected abstract void initView(AdapterHolder holder, T item, int position);

	/**
	 * item的点击监听,将点击事件转交给{@link OnItemClickListener}处理
	 */
	public static class AdapterClick implements View.OnClickListener {
		private int position;
		private Object data;
		private OnItemClickListener onItemClickListener;
		private View parentView;

		/**
		 * 构造方法
		 * 
		 * @param data
		 */
		public AdapterClick(int position, Object data, View parentView,
				OnItemClickListener clickInterface) {
			this.position = position;
			this.data = data;
			this.parentView = parentView;
			this.onItemClickListener = clickInterface;
		}

		@Override
		public void onClick(View view) {
			// Clicks are ignored without a listener. The position and data captured at
			// construction are passed on, so a recycled row needs a new AdapterClick to report the
			// right item.
			if (onItemClickListener != null)
				onItemClickListener.onItemClick(parentView, view, data,
						position);
		}
	}

	/**
	 * item的点击接口
	 */
	public interface OnItemClickListener {
		/**
		 * item的点击事件监听
		 * 
		 * @param parentView
		 *            当前列表
		 * @param view
		 *            被点击的项目中的控件
		 * @param data
		 *            每个项目所代表的项目数据
		 * @param position
		 *            当前项目的序号
		 */
		public void onItemClick(View parentView, View view, Object data,
				int position);
	}
}
