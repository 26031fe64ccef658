/*
 * Shows the books of one subject in a pull-to-refresh list, fetching ten rows per request from a
 * query built from the stored shelf id, a running offset and the subject id taken from the
 * launching intent. A pull-down resets the offset to "0" and reloads, which replaces the adapter's
 * rows. Reaching the last visible row raises the offset by ten and appends the next page. The
 * shared start field holds the next offset to ask for, and each load task copies it when created,
 * so its result is placed by the offset it actually requested.
 */
package com.bellelio.android.xf.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellelio.android.xf.R;
import com.bellelio.android.xf.adapter.AbstractEntityAdapter;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.android.xf.data.DataManager;
import com.bellelio.android.xf.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*****
 *    某一分类下的图书列表
 * */
public class Activity_ColumnBookList extends ImageCacheActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	/**
	 * Intent extra keys that callers must use to pass the subject's title, URL and id; only the
	 * title and id are used in building the screen and the query.
	 */
	public static final String EXTRA_SUBJECT_TITLE = "subjectTitle";
	public static final String EXTRA_SUBJECT_URL = "subjectUrl";
	public static final String EXTRA_SUBJECT_ID = "subjectID";
	SharedPreferences sp;
	String shelfid;
	private String title;
	private String url;
	private String subjectId;

	private PullToRefreshListView lv_column_books;
	/**
	 * Decimal offset kept as a string because it is formatted straight into the query; "0" marks
	 * the first page and means replace rather than append.
	 */
	String start = "0";
	private TextView tv_title_top_bar;
	MyLvAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_columnbooklist);
		title = getIntent().getStringExtra(EXTRA_SUBJECT_TITLE);
		url = getIntent().getStringExtra(EXTRA_SUBJECT_URL);
		subjectId = getIntent().getStringExtra(EXTRA_SUBJECT_ID);

		sp = getSharedPreferences("config", MODE_PRIVATE);
		// An empty string is used when no shelf id has been stored, and it is then placed into the
		// query as is.
		shelfid = sp.getString("shelfid", "");
		System.out.println("shelfid" + shelfid);

		setTopBarTitle();
		// The first load starts before the adapter exists; this works because onPostExecute runs
		// on the UI thread and so cannot run until onCreate has returned and the adapter is set.
		setContent();
		adapter = new MyLvAdapter(this);
		lv_column_books.setAdapter(adapter);
		lv_column_books.setOnRefreshListener(this);
		lv_column_books.setOnLastItemVisibleListener(this);
	}

	/**
	 * Besides the title, this binds the list view, so it must run before setContent and before the
	 * adapter is attached in onCreate.
	 */
	private void setTopBarTitle() {
		tv_title_top_bar = (TextView) findViewById(R.id.tv_title_top_bar);
		tv_title_top_bar.setText(title);
		// 刷新监听事件，上拉和下拉刷新
		lv_column_books = (PullToRefreshListView) findViewById(R.id.lv_column_books);
	}

	private void setContent() {
		// Query is filled in order: shelfid, offset, page size "10", subjectId. The serial executor
		// runs the loads one after another, so pages arrive in the order asked.
		new LoadBooksByColumnidTask()
				.executeOnExecutor(
						AsyncTask.SERIAL_EXECUTOR,
						String.format(Constants.BOOKS_OF_COLUMN, shelfid, start, "10",
								subjectId));
	}

	public void goBack(View view) {
		super.onBackPressed();
	}

	@Override
	public void onLastItemVisible() {
		// For example, "10" becomes "20"; parseInt only ever sees values written here or by
		// onRefresh, which are always numeric.
		start = (Integer.parseInt(start) + 10) + "";
		setContent();
		System.out.println("start" + start);
		lv_column_books.onRefreshComplete();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Going back to "0" makes the new task treat its result as a fresh first page.
		start = "0";
		setContent();
		lv_column_books.setDataLoading();
	}

	class LoadBooksByColumnidTask extends
			AsyncTask<String, Void, ArrayList<Object>> {
		/** The offset this load asks for; start may have moved on by the time it returns. */
		final String offset = start;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			// params[0] is the fully formatted query URL from setContent; a null result is handled
			// in onPostExecute.
			return DataManager.getModelList(params[0], 2005);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			// No result: a toast is shown, the refresh ends and the current rows stay.
			if (result == null) {
				Toast.makeText(Activity_ColumnBookList.this, "该栏目下暂无图书信息",
						Toast.LENGTH_LONG).show();
				lv_column_books.setDataAll();
				lv_column_books.onRefreshComplete();
			} else {
				// Each element must be a map holding a "books" list of string maps, or the casts
				// below throw a ClassCastException.
				for (Object object : result) {
					Map<String, Object> map = (Map<String, Object>) object;
					List<Map<String, String>> books = (List<Map<String, String>>) map
							.get("books");

					if (books != null && books.size() > 0 && !"".equals(books)) {
						// The offset is the one this request was made with.
						if (offset.equals("0")) {
							adapter.setData(books);
						} else {
							adapter.addAll(books);
						}
					} else {
						// A refresh without books empties the list.
						if (offset.equals("0"))
							adapter.setData(new ArrayList<Map<String, String>>());
						lv_column_books.setDataAll();
						lv_column_books.onRefreshComplete();
					}

					// Runs for every element of the result, whichever branch above was taken.
					lv_column_books.setDataAll();
					lv_column_books.onRefreshComplete();
				}
			}
		}
	}

	class MyLvAdapter extends AbstractEntityAdapter<Map<String, String>> {

		public MyLvAdapter(Context c) {
			super(c);
		}

		@Override
		protected View makeView(int position, View v, ViewGroup parent) {
			// A new row is inflated on every call and the recycled view v is not reused.
			View view = inflater.inflate(R.layout.ranklistitem, null, false);
			TextView indexText = (TextView) view.findViewById(R.id.txt1);
			TextView nameText = (TextView) view.findViewById(R.id.txt2);
			TextView thirdText = (TextView) view.findViewById(R.id.txt3);
			ImageView img = (ImageView) view.findViewById(R.id.imgicon);

			System.out.println("map.get()"
					+ data.get(position).get("COVERURL"));

			// Cover URL is RESOURCE_BASE_URL followed by the row's COVERURL value.
			String imgurl = Constants.RESOURCE_BASE_URL
					+ data.get(position).get("COVERURL");
			System.out.println("imgurl       " + imgurl);

			ImageFetcher imageFetcher = ImageFetcher
					.Instance(Activity_ColumnBookList.this);
			// The cover drawable stays visible until the fetched image replaces it.
			imageFetcher.setLoadingImage(R.drawable.cover);
			imageFetcher.loadImage(imgurl, img);

			LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.lly);
			// Rank numbers are 1-based: the row at position 0 shows "1".
			indexText.setText((position + 1) + "");
			// Every row must carry BOOKNAME; if the key is missing, toString is called on null and
			// throws.
			nameText.setText(data.get(position).get("BOOKNAME").toString());
			// Captured as final so the click listener can send it to BookDetailActivity under the
			// "bookID" extra.
			final String bookId = data.get(position).get("BOOKID");
			System.out.println("bookid````````````"
					+ data.get(position).get("BOOKID"));

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Activity_ColumnBookList.this,
							BookDetailActivity.class);
					intent.putExtra("bookID", bookId);

					startActivity(intent);

				}
			});
			return view;
		}
	}
}
