/*
 * Lists the user names linked to a book. The office id from the "config" preferences and the
 * "bookid" intent extra go to DataManager.getbookidUser on a pool thread. The returned list of
 * maps feeds MyLvAdapter, and a null result shows a toast instead of a list. The close image
 * finishes the activity.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class ReadqeeDetail extends Activity {

	ListView listView;
	ImageView close;
	Intent intent;
	String officeid, bookid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readquudetail);

		listView = (ListView) findViewById(R.id.listview);
		close = (ImageView) findViewById(R.id.close);
		intent = getIntent();

		SharedPreferences pref = getSharedPreferences("config", MODE_PRIVATE);
		// Falls back to an empty string when no office id was saved, and that empty value is still
		// sent.
		officeid = pref.getString("officeid", "");
		System.out.println("officeid" + officeid);
		bookid = intent.getStringExtra("bookid");
		System.out.println("bookid" + bookid);
		new LoadReaduserTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, officeid, bookid);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class LoadReaduserTask extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			ArrayList<Object> arrayList = DataManager.getbookidUser(
					Constants.BOOKID_GETUSER, 2003, params[0], params[1]);
			return arrayList;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			ArrayList<Object> arrayList = (ArrayList) result;
			// Only null is treated as no data. An empty list still gets an adapter and simply
			// shows no rows.
			if (result == null) {
				Toast.makeText(ReadqeeDetail.this, "没有通讯录信息",
						Toast.LENGTH_LONG).show();
			} else {
				System.out.println("企业通讯录"+result);
				MyLvAdapter adapter = new MyLvAdapter(ReadqeeDetail.this,
						arrayList);
				listView.setAdapter(adapter);
			}
		}

	}

	class MyLvAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<Object> list;

		public MyLvAdapter(Context context, ArrayList<Object> result) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = result;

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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Each entry is cast to a map of strings, and only its "USERNAME" value is displayed.
			Map<String, String> map = (Map<String, String>) list
					.get(position);

			View view = inflater.inflate(R.layout.bookgetuser, null);

			TextView txt = (TextView) view.findViewById(R.id.txt);
			// A missing "USERNAME" key yields null, which TextView shows as empty text.
			txt.setText(map.get("USERNAME"));

			return view;
		}

	}

}
