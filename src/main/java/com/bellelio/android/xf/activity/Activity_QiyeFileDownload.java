/*
 * Lists the files that can be downloaded for the office id stored in the "config" preferences.
 * onCreate binds the list and starts LoadFileListTask on the thread pool. When the result arrives
 * on the UI thread, the task either shows a toast or sets an adapter. The adapter shows each
 * file's 1-based position and its NAME.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.android.xf.data.DataManager;

import java.util.ArrayList;
import java.util.Map;

public class Activity_QiyeFileDownload extends Activity {
	/**
	 * Resolves to a "MyDownload" folder at the root of external storage, with a trailing slash; it
	 * is computed once, when the activity instance is created.
	 */
	private final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory()
			+ "/MyDownload/";
	private ListView lv_address_book;
	SharedPreferences sp;
	String officeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_qiye_filedown);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// An empty string is used when no office id is stored, and it is still formatted into the
		// request.
		officeid = sp.getString("officeid", "");

		initViews();
		loadData();
		System.out.println("huajing1111" + DOWNLOAD_DIR);

	}

	private void initViews() {
		lv_address_book = (ListView) findViewById(R.id.lv_address_book);

	}

	private void loadData() {
		// BOOK_FILEDOWNLOAD takes only the office id as its single format argument.
		new LoadFileListTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				String.format(Constants.BOOK_FILEDOWNLOAD, officeid));
	}

	public void goBack(View view) {
		super.onBackPressed();
	}

	class MyLvAdapter extends BaseAdapter {
		Context c;
		ArrayList<Object> list;
		LayoutInflater li;

		public MyLvAdapter(Context c, ArrayList<Object> list) {
			this.c = c;
			this.list = list;
			li = LayoutInflater.from(c);
		}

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

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			// Each element must be a map of string values, or this cast throws.
			Map<String, String> map = (Map<String, String>) list.get(position);
			View view = li.inflate(R.layout.filedownloaditem, null);
			TextView t1 = (TextView) view.findViewById(R.id.txt1);
			TextView t2 = (TextView) view.findViewById(R.id.txt2);
			ImageView view1 = (ImageView) view.findViewById(R.id.xiazai);

			// A 1-based index followed by ">", so position 0 shows "1>".
			t1.setText((position + 1) + ">");
			t2.setText(map.get("NAME"));
			System.out.println("filepath" + map.get("FILEPATH"));

			return view;
		}

	}

	class LoadFileListTask extends
			AsyncTask<String, Void, ArrayList<Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			// params[0] is the formatted URL from loadData.
			return DataManager.getModelList(params[0], 2004);
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			// When the result is null, only a toast is shown and the list is left without an
			// adapter.
			if (result == null) {
				Toast.makeText(Activity_QiyeFileDownload.this, "没有文件下载信息信息",
						Toast.LENGTH_LONG).show();
			} else {
				// The adapter holds the returned list directly, so its row count is the size of
				// that list.
				lv_address_book.setAdapter(new MyLvAdapter(
						Activity_QiyeFileDownload.this, result));
			}
		}
	}
}
