/*
 * List adapter whose layout and view ids come from a single IAdapterInfo item, queried with the
 * stored request code.
 */
package com.nordaren.util.widget;

import android.content.Context;

import com.nordaren.util.AdapterHolder;
import com.nordaren.util.BaseAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Adapters<T extends IAdapterInfo> extends BaseAdapter<T> {

	/**
	 * Must be called before getLayoutId or getViewIds, because both dereference info.
	 */
	public void setInfo(T info) {
		this.info=info;
	}

	private T info;
	protected int requestCode;

	public Adapters(Context context, int requestCode) {
		super(context);
		this.requestCode = requestCode;
	}

	@Override
	protected int getLayoutId() {

		return info.getResLayout(requestCode);
	}

	/**
	 * Returns the keys of the item's resource map in HashMap iteration order, or null when the map
	 * is empty.
	 */
	@Override
	protected int[] getViewIds() {
		HashMap<Integer, String> data = info.getResMap(requestCode);
		int[] ret;
		Set<Integer> set = data.keySet();
		if (set.size() == 0) {
			return null;
		} else {
			ret = new int[set.size()];
			int i = 0;
			Iterator<Integer> iterator = set.iterator();
			while (iterator.hasNext()) {
				ret[i++] = iterator.next();
			}
		}
		return ret;
	}

	@Override
	protected void initView(AdapterHolder holderView, T item, int position) {

	}


}
