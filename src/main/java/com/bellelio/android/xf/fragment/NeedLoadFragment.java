/*
 * Subclasses supply the layout (inflateView), the start of loading (myOnCreateView, which usually
 * calls load), the fetch off the UI thread (getData) and the rendering (setContent). onCreateView
 * inflates first and then calls myOnCreateView, so view is set before any load can finish.
 */
package com.bellelio.android.xf.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bellelio.android.xf.R;

/**
 * A fragment whose content is loaded by id: load() runs getData off the UI thread, then
 * setContent with the result on it.
 */
public abstract class NeedLoadFragment extends Fragment {
	protected Activity mActivity;
	protected Object data;
	protected View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflateView(inflater, container);
		myOnCreateView(savedInstanceState);
		return view;
	}

	/**
	 * Tasks run on the thread pool, so several fragments load in parallel instead of waiting in
	 * AsyncTask's serial queue.
	 */
	public void load(final String id) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				return getData(id);
			}

			@Override
			protected void onPostExecute(Object result) {
				// A result that arrives after the fragment has left its activity is dropped.
				if (!isAdded() || view == null)
					return;
				// A failed load keeps the earlier data and content and only shows a toast.
				if (result == null) {
					Toast.makeText(mActivity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				// The last result is kept in data for subclasses.
				data = result;
				setContent(view, data);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Runs off the UI thread; null when nothing could be loaded. */
	abstract Object getData(String id);

	abstract void setContent(View view, Object data);

	abstract View inflateView(LayoutInflater inflater, ViewGroup container);

	abstract void myOnCreateView(Bundle savedInstanceState);
}
