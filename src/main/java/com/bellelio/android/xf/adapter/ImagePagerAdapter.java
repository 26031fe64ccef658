/*
 * Base pager whose pages are the views themselves. Because isViewFromObject matches by identity, a
 * subclass's instantiateItem must add a view to the container and return that same view.
 */
package com.bellelio.android.xf.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a list of items whose pages are views; subclasses build a page in instantiateItem.
 */
public class ImagePagerAdapter extends PagerAdapter {
	protected List<Object> list;

	public ImagePagerAdapter(List<Object> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as no pages.
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view that instantiateItem returned, so it can be removed directly.
		container.removeView((View) object);
	}
}
