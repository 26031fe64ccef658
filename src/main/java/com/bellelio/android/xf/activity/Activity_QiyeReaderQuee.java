/*
 * Shows a company reading-ranking screen in which two radio tabs share one ListView: the first tab
 * shows a book ranking and the second shows a per-user reading-time ranking. onCreate reads
 * officeid from the "config" preferences, wires up the tabs and starts the book-ranking request;
 * each tab change then starts the matching request. Each task formats a URL with officeid and
 * fetches a model list through DataManager on the thread pool. Its onPostExecute installs a fresh
 * adapter only if its own tab is still checked. MyLvAdapter renders books with cover images and
 * opens a detail screen on tap; ReadTimeAdapter renders user rows and tints the top three.
 */
package com.bellelio.android.xf.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.android.xf.data.DataManager;
import com.bellelio.android.xf.util.ImageCache.ImageCacheParams;
import com.bellelio.android.xf.util.ImageFetcher;
import com.bellelio.android.xf.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity_QiyeReaderQuee extends ImageCacheActivity implements
		OnCheckedChangeListener {

	private static final String IMAGE_CACHE_DIR = "imageCache";
	private ImageFetcher imageFetcherForBanner;
	/**
	 * Being static, a fetcher assigned here is held by the class rather than by one activity
	 * instance, so it is shared by every instance of this screen.
	 */
	private static ImageFetcher imageFetcherForPreview;
	public  static final int MSG_WHAT_MENU_ITEM_SELECTED = 0;

	private ListView lv_address_book;
	private RadioGroup rg;
	private RadioButton rb1, rb2;
	/**
	 * This is read once in onCreate and is an empty string when the preferences hold no "officeid"
	 * (Activity_UserDetail writes "" here on logout); it is substituted into both request URLs.
	 */
	String officeid;
	SharedPreferences sp;
	String userRealname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_qiye_readerquee);
		// The "config" file holds the profile keys written at login; the same keys are overwritten
		// on logout.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		officeid = sp.getString("officeid", "");
		userRealname = sp.getString("userrealname", "");
		// This must run before loadDatabookrank because the task's onPostExecute reads rb1 and
		// lv_address_book.
		initViews();
		loadDatabookrank();

	}

	private void initViews() {
		lv_address_book = (ListView) findViewById(R.id.lv_address_book);
		rg = (RadioGroup) findViewById(R.id.rg);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		// rb1 is checked before the listener is attached, so this does not fire onCheckedChanged;
		// the first load comes from onCreate, and there is only one.
		rb1.setChecked(true);
		rg.setOnCheckedChangeListener(this);

	}

	@SuppressWarnings("deprecation")
	private void initImageCache() {

		// Three ImageCacheParams share the disk directory IMAGE_CACHE_DIR with memory shares of
		// 20%, 5% and 10%. The first one configures the shared ImageFetcher.Instance that
		// MyLvAdapter loads covers with.
		ImageCacheParams cacheParams = new ImageCacheParams(this,
				IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.2f); // Set memory cache to 20% of
													// app memory
		ImageFetcher.Instance(this).addImageCache(getSupportFragmentManager(),
				cacheParams);

		cacheParams = new ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.05f); // Set memory cache to 5% of
													// app memory

		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		imageFetcherForBanner = new ImageFetcher(this, 0, 0);
		imageFetcherForBanner.addImageCache(getSupportFragmentManager(),
				cacheParams);

		cacheParams = new ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.1f); // Set memory cache to 10% of
													// app memory
		imageFetcherForPreview = new ImageFetcher(this, 0, 0);
		imageFetcherForPreview.addImageCache(getSupportFragmentManager(),
				cacheParams);

	}

	private void loadDatabookrank() {
		// THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of queuing
		// behind them, so both tab requests can be in flight at once; the tab checks in
		// onPostExecute decide which result is shown.
		new LoadBookRankListTask()
				.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { String.format(Constants.BOOK_RANK,
								officeid) });
	}

	private void loadDatareadtime() {
		new LoadBookreadTimeTask()
				.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { String.format(Constants.BOOK_READTIME,
								officeid) });
	}

	// 返回
	public void goBack(View view) {
		super.onBackPressed();
	}

	class LoadBookRankListTask extends
			AsyncTask<String, Void, ArrayList<Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Object> doInBackground(String... params) {

			// params[0] is the formatted URL, and 2005 is passed to DataManager as the model
			// selector; LoadBookreadTimeTask differs only by passing 2006 and by its adapter.
			return DataManager.getModelList(params[0], 2005);

		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			if (!rb1.isChecked()) {
				return; // the other tab was chosen meanwhile
			}
			if (result == null) {
				Toast.makeText(Activity_QiyeReaderQuee.this, "没有阅读排行信息",
						Toast.LENGTH_LONG).show();
			} else {
				System.out.println("阅读排行" + result);
				// Each element is a column map whose "books" list feeds a new adapter. The adapter
				// is replaced on every pass, so with two columns only the second column's books
				// remain in the list.
				for (Object object : result) {
					Map<String, Object> columnMap = (Map<String, Object>) object;
					List<Map<String, String>> bookList = (List<Map<String, String>>) columnMap
							.get("books");
					lv_address_book.setAdapter(new MyLvAdapter(
							Activity_QiyeReaderQuee.this, bookList));
					Utils.setListHeight(lv_address_book);
				}

			}
		}
	}

	class LoadBookreadTimeTask extends
			AsyncTask<String, Void, ArrayList<Object>> {

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			return DataManager.getModelList(params[0], 2006);
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			if (!rb2.isChecked()) {
				return; // the other tab was chosen meanwhile
			}
			if (result == null) {
				Toast.makeText(Activity_QiyeReaderQuee.this, "没有阅读排行信息",
						Toast.LENGTH_LONG).show();
			} else {
				System.out.println("阅读排行" + result);
				// The result list is handed over as is, so each element must be a map carrying
				// "USERNAME" and "PAGETIME".
				lv_address_book.setAdapter(new ReadTimeAdapter(
						Activity_QiyeReaderQuee.this, result));
				Utils.setListHeight(lv_address_book);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Earlier tasks are not cancelled; a request whose tab is no longer checked sets nothing.
		if (checkedId == rb1.getId()) {
			loadDatabookrank();
		} else if (checkedId == rb2.getId()) {
			loadDatareadtime();
		}
	}

	class MyLvAdapter extends BaseAdapter {

		Context c;
		LayoutInflater li;
		List<Map<String, String>> _list;

		public MyLvAdapter(Context c, List<Map<String, String>> list) {
			super();
			this.c = c;
			this.li = LayoutInflater.from(c);
			// The list is kept by reference; rows index into it by position, so its size and order
			// define the ranking.
			this._list = list;
		}

		@Override
		public int getCount() {
			return _list.size();
		}

		@Override
		public Object getItem(int position) {
			return _list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			Map<String,String> map=_list.get(position);
			// A new row is inflated on every call, and the passed view v is not reused, so no
			// state carries over between rows.
			View view = li.inflate(R.layout.ranklistitem, null);
			TextView indexText = (TextView) view.findViewById(R.id.txt1);
			TextView nameText = (TextView) view.findViewById(R.id.txt2);
			TextView thirdText = (TextView) view.findViewById(R.id.txt3);
			ImageView img = (ImageView) view.findViewById(R.id.imgicon);
			System.out.println("map.get()" + map.get("COVERURL"));
			// The cover URL is RESOURCE_BASE_URL followed by COVERURL. A missing COVERURL
			// concatenates as the text "null".
			String imgurl = Constants.RESOURCE_BASE_URL + map.get("COVERURL");
			System.out.println("imgurl       " + imgurl);
			// This uses the shared fetcher configured in initImageCache; R.drawable.cover shows
			// until the download completes.
			ImageFetcher imageFetcher = ImageFetcher
					.Instance(Activity_QiyeReaderQuee.this);
			imageFetcher.setLoadingImage(R.drawable.cover);
			imageFetcher.loadImage(imgurl, img);
			LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.lly);
			
			// The rank is the position plus one, so position 0 shows "1".
			indexText.setText(position + 1 + "");
			// toString throws a NullPointerException if a row has no "BOOKNAME".
			nameText.setText(map.get("BOOKNAME").toString());

			// The id is captured as final for the click listener and sent to ReadqeeDetail as the
			// "bookid" extra.
			final String bookId = map.get("BOOKID");
			System.out.println("bookid````````````"+map.get("BOOKID"));
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Activity_QiyeReaderQuee.this,
							ReadqeeDetail.class);
					intent.putExtra("bookid", bookId);
					startActivity(intent);

				}
			});

			return view;
		}

	}

	class ReadTimeAdapter extends BaseAdapter {

		Context c;
		LayoutInflater li;
		private ArrayList<Object> _list;

		public ReadTimeAdapter(Context c, ArrayList<Object> result) {
			super();
			this.c = c;
			this.li = LayoutInflater.from(c);
			this._list = result;

		}

		@Override
		public int getCount() {
			return _list.size();
		}

		@Override
		public Object getItem(int position) {
			return _list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// This is an unchecked cast: every element of result must be a Map<String, String>.
			Map<String, String> map = (Map<String, String>) _list.get(position);
			View view = li.inflate(R.layout.timelistitem, null);
			TextView t1 = (TextView) view.findViewById(R.id.txt1);
			TextView t2 = (TextView) view.findViewById(R.id.txt2);
			TextView t3 = (TextView) view.findViewById(R.id.txt3);
			LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.lly);
			// Positions 0, 1 and 2 get blue, qianlan and tooqianlan. Later rows keep the layout's
			// default colour, and since each row is freshly inflated, no colour has to be reset.
			if (position == 0) {
				t1.setTextColor(getResources().getColor(R.color.blue));
				t2.setTextColor(getResources().getColor(R.color.blue));
				t3.setTextColor(getResources().getColor(R.color.blue));
			} else if (position == 1) {
				t1.setTextColor(getResources().getColor(R.color.qianlan));
				t2.setTextColor(getResources().getColor(R.color.qianlan));
				t3.setTextColor(getResources().getColor(R.color.qianlan));
			} else if (position == 2) {
				t1.setTextColor(getResources().getColor(R.color.tooqianlan));
				t2.setTextColor(getResources().getColor(R.color.tooqianlan));
				t3.setTextColor(getResources().getColor(R.color.tooqianlan));
			}
			t1.setText(position + 1 + "");
			t2.setText(map.get("USERNAME"));
			t3.setText(map.get("PAGETIME"));
			return view;
		}
	}
}
