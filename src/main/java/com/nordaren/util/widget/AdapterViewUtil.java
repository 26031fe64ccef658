/*
 * Binds a list of items to a ListView through an Adapters that is created on first use.
 */
package com.nordaren.util.widget;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;

public class AdapterViewUtil<T extends IAdapterInfo> {

	private int requestCode;
	
	public ListView listView;
	private Adapters<T> adapters;
	private Context context;

	public AdapterViewUtil(int requestCode, ListView listView) {
		this.listView = listView;
		context=listView.getContext();
		this.requestCode = requestCode;
	}

	/**
	 * Null or empty lists are ignored. The first non-empty list creates the adapter and fixes its
	 * layout source to that list's first item; later lists only replace the data.
	 */
	public void setData(ArrayList<T> listData) {
		if (listData != null && listData.size() != 0) {
			if (adapters == null) {
				adapters = new Adapters<T>(context, requestCode);
				adapters.setInfo(listData.get(0));
				listView.setAdapter(adapters);
			}
			adapters.setListObj(listData);
			adapters.notifyDataSetChanged();
		}
	}

}
