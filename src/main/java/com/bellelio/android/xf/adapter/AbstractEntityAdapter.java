/*
 * Holds rows in its own list and hands row building to makeView; setData and addAll notify the
 * attached view themselves.
 */
package com.bellelio.android.xf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of entities; subclasses build each row in makeView.
 */
public abstract class AbstractEntityAdapter<T> extends BaseAdapter {
	protected LayoutInflater inflater;
	/**
	 * Never null. setData replaces it with a copy, so later changes to the caller's list do not
	 * reach the adapter.
	 */
	protected List<T> data = new ArrayList<T>();

	public AbstractEntityAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** Replaces the rows. */
	public void setData(List<T> list) {
		data = new ArrayList<T>(list);
		notifyDataSetChanged();
	}

	/** Appends rows. */
	public void addAll(List<T> list) {
		// Adds to the current list in place and keeps the earlier rows.
		data.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an entity when rows move after
		// setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return makeView(position, convertView, parent);
	}

	protected abstract View makeView(int position, View v, ViewGroup parent);
}
