/*
 * Shows a reading screen whose content is a list of columns, each a list of news entries loaded
 * from Constants.NEWS_XML_URL. onCreate first sets up three image fetchers over one disk cache
 * directory, then starts LoadNewsTask. The task turns each column map into an inflated view
 * holding a ListView, which it appends to ll_bookyuedu_list. Each row loads its icon through the
 * shared ImageFetcher instance and, when tapped, opens YueDuWebview with the entry's "newJspPath"
 * value. onPause flushes all three fetchers and onDestroy closes them.
 */
package com.bellelio.android.xf.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.android.xf.data.DataManager;
import com.bellelio.android.xf.util.ImageCache;
import com.bellelio.android.xf.util.ImageFetcher;
import com.bellelio.android.xf.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity_bookYuedu extends ImageCacheActivity implements View.OnClickListener
{
	public static final int MSG_WHAT_MENU_ITEM_SELECTED = 0;

	private LinearLayout ll_bookyuedu_list;

	private ImageFetcher imageFetcherForBanner;

	/**
	 * Static, so it outlives the activity and is reached through the static getter; each run of
	 * initImageCache replaces it.
	 */
	private static ImageFetcher imageFetcherForPreview;

	private long lastTime = 0;

	private static final long WAIT_TIME = 2000L;

	private static final String IMAGE_CACHE_DIR = "imageCache";

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookyuedu);
		context = this;
		ll_bookyuedu_list = (LinearLayout) findViewById(R.id.ll_bookyuedu_list);
		// Must run before the task starts, because rows bind their icons through
		// ImageFetcher.Instance, whose cache is attached here.
		initImageCache();
		// THREAD_POOL_EXECUTOR runs this task in parallel with other AsyncTasks instead of
		// queueing it behind them on the serial executor.
		new LoadNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.NEWS_XML_URL);
	}

	/**
	 * All fetchers share the IMAGE_CACHE_DIR disk directory. The shared instance gets 20% of
	 * memory for its memory cache, the banner fetcher 5% and the preview fetcher 10%.
	 */
	private void initImageCache() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.2f);

		ImageFetcher.Instance(this).addImageCache(getSupportFragmentManager(), cacheParams);

		ImageCache.ImageCacheParams cacheParamsForBanner = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParamsForBanner.setMemCacheSizePercent(0.05f);
		imageFetcherForBanner = new ImageFetcher(this, 0, 0);
		imageFetcherForBanner.addImageCache(getSupportFragmentManager(), cacheParamsForBanner);

		ImageCache.ImageCacheParams cacheParamsForPreview = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParamsForPreview.setMemCacheSizePercent(0.1f);
		imageFetcherForPreview = new ImageFetcher(this, 0, 0);
		imageFetcherForPreview.addImageCache(getSupportFragmentManager(), cacheParamsForPreview);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// All three fetchers set up in initImageCache are handled here and in onDestroy; a new
		// fetcher must be added to both.
		ImageFetcher.Instance(this).flushCache();
		imageFetcherForBanner.flushCache();
		imageFetcherForPreview.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageFetcher.Instance(this).closeCache();
		imageFetcherForBanner.closeCache();
		imageFetcherForPreview.closeCache();
	}

	public ImageFetcher getImageFetcherForBanner() {
		return imageFetcherForBanner;
	}

	public static ImageFetcher getImageFetcherForPreview() {
		return imageFetcherForPreview;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View arg0) {
	}

	class LoadNewsTask extends AsyncTask<String, Void, ArrayList<Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			// The URL is the first argument given to execute; a null list from DataManager is
			// handled in onPostExecute.
			return DataManager.getModelList(params[0], 2002);
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			System.out.println("悦读:" + result);
			// A null result shows a toast and adds nothing; an empty list adds nothing and shows
			// no toast.
			if (result == null) {
				Toast.makeText(Activity_bookYuedu.this, "暂无悦读信息数据~", Toast.LENGTH_LONG).show();
				return;
			}
			for (Object object : result) {
				// Unchecked casts: each element must be a map whose "news" value is a list of
				// string maps, or a ClassCastException is thrown here on the main thread.
				Map<String, Object> column = (Map<String, Object>) object;
				column.get("itemID").toString();
				View viewColumn = LayoutInflater.from(Activity_bookYuedu.this).inflate(R.layout.activity_bookyuedu_listview, null);
				List<Map<String, String>> news = (List<Map<String, String>>) column.get("news");
				ListView lvns_yuedu_list_item = (ListView) viewColumn.findViewById(R.id.lvns_yuedu_list_item);
				lvns_yuedu_list_item.setAdapter(new MyListViewAdapter(Activity_bookYuedu.this, news));
				// Called only after setAdapter, so the helper is handed a list that already has
				// its rows.
				Utils.setListHeight(lvns_yuedu_list_item);
				ll_bookyuedu_list.addView(viewColumn);
			}
		}
	}

	/**
	 * Binds one column's news entries to rows, giving the first entry its own layout.
	 */
	class MyListViewAdapter extends BaseAdapter {
		public MyListViewAdapter(Context _context, List<Map<String, String>> list) {
			super();
			this._context = _context;
			this.list = list;
		}

		private Context _context;

		private List<Map<String, String>> list;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** The first row has its own layout, so a recycled row is only reused for its own kind. */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The first row is type 0 and every other row type 1; the values must stay within 0
			// and getViewTypeCount() - 1.
			return position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder h;
			final Map<String, String> map = list.get(position);
			// A new row gets the item1 layout at position 0 and the item layout elsewhere; a
			// recycled row keeps the holder stored in its tag. Because the type depends only on
			// position, a recycled view always has the matching layout.
			if (v == null) {
				h = new ViewHolder();
				if (position == 0) {
					v = LayoutInflater.from(_context).inflate(R.layout.activity_bookyuedu_listview_item1, parent, false);
					h.icon = (ImageView) v.findViewById(R.id.icon);
					h.subname = (TextView) v.findViewById(R.id.subname);
				} else {
					v = LayoutInflater.from(_context).inflate(R.layout.activity_bookyuedu_listview_item, parent, false);
					h.icon = (ImageView) v.findViewById(R.id.icon);
					h.subname = (TextView) v.findViewById(R.id.subname);
				}
				v.setTag(h);
			} else {
				h = (ViewHolder) v.getTag();
			}
			System.out.println("kkkkkkkkkk::::" + map.get("icon"));
			// Uses the shared fetcher rather than the banner or preview fetcher, and resets its
			// placeholder to R.drawable.cover before each load.
			ImageFetcher imageFetcher = ImageFetcher.Instance(context);
			imageFetcher.setLoadingImage(R.drawable.cover);
			imageFetcher.loadImage(map.get("icon"), h.icon);
			h.subname.setText(map.get("name"));

			// The listener is replaced on every bind, so a recycled row opens the URL of the entry
			// it now shows, not the one it showed before.
			final String newsURL = map.get("newJspPath");
			System.out.println("new url 1222222222222" + newsURL);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					System.out.println(newsURL + "           11111111111111111111111111111");
					Intent intent = new Intent(_context, YueDuWebview.class);
					intent.putExtra("url", newsURL);
					startActivity(intent);
				}
			});
			return v;
		}

		class ViewHolder {
			TextView subname;
			TextView name;
			ImageView icon;
		}

	}

}
