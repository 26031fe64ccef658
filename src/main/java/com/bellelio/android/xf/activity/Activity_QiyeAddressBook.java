/*
 * Shows the company contact list for the office id stored in the "config" preferences. onCreate
 * reads the stored values, binds the list and starts LoadOutlookListTask, which fetches the rows
 * off the main thread. Back on the UI thread, the task either shows a toast when nothing came back
 * or sets a new MyLvAdapter over the rows. In each row, the call icon dials the row's phone
 * number, and tapping the row's layout opens Activity_AddressDetail with the contact's fields as
 * extras.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import java.util.ArrayList;
import java.util.Map;

/****
 * 企业通讯录
 * */
public class Activity_QiyeAddressBook extends Activity {
	private ListView lv_address_book;
	SharedPreferences sp;
	String officeid;
	String userRealname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_qiye_addressbook);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// An empty string is used when no office id is stored, and it still goes into the request.
		officeid = sp.getString("officeid", "");
		userRealname = sp.getString("userrealname", "");
		System.out.println("userRealname" + userRealname);

		initViews();
		loadData();

	}

	private void initViews() {
		lv_address_book = (ListView) findViewById(R.id.lv_address_book);

	}

	private void loadData() {
		// The thread-pool executor lets this load run in parallel with other tasks; the second
		// format argument is always an empty string here.
		new LoadOutlookListTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				String.format(Constants.OUTLOOK_LIST, officeid, ""));
	}

	public void goBack(View view) {
		super.onBackPressed();
	}

	class MyLvAdapter extends BaseAdapter {
		private Context c;
		private ArrayList<Object> _list;
		private LayoutInflater li;

		/**
		 * The adapter keeps a reference to the given list, so count and items always reflect that
		 * list.
		 */
		public MyLvAdapter(Context c, ArrayList<Object> result) {
			this.c = c;
			li = LayoutInflater.from(c);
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
		public View getView(final int position, View v, ViewGroup parent) {
			// Each row must be a map of string values; other element types make this cast throw.
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) _list.get(position);
			// A fresh row view is inflated on every call; the recycled view v is ignored.
			View view = li.inflate(R.layout.bookadressitem, null);
			TextView nameText = (TextView) view.findViewById(R.id.txt1);
			ImageView callButton = (ImageView) view.findViewById(R.id.txt3);
			TextView indexText = (TextView) view.findViewById(R.id.position);
			LinearLayout lly = (LinearLayout) view.findViewById(R.id.lly);

			nameText.setText(map.get("USERNAME"));// 名字
			// The index is 1-based and ends with a dot, so position 0 shows "1.".
			indexText.setText((position + 1) + ".");
			final String userName = map.get("USERNAME");
			final String usersex = map.get("USERSEX");
			final String phone = map.get("PHONE");
			final String email = map.get("email");
			final String userNick = map.get("NICKNAME");
			final String department = map.get("DEPARTNAME");
			final String uposition = map.get("POSITION");

			callButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent();
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// needs the CALL_PHONE permission.
					i.setAction(Intent.ACTION_CALL);
					// String concatenation turns a missing PHONE value into "tel:null".
					i.setData(Uri.parse("tel:" + phone));
					startActivity(i);
				}
			});
			lly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail screen receives these values under lower-case keys that differ
					// from the server's map keys.
					Intent it = new Intent(Activity_QiyeAddressBook.this,
							Activity_AddressDetail.class);
					it.putExtra("username", userName);
					it.putExtra("usernick", userNick);
					it.putExtra("userphone", phone);
					it.putExtra("useremail", email);
					it.putExtra("userdepart", department);
					it.putExtra("userposition", uposition);
					it.putExtra("usersex", usersex);
					startActivity(it);
				}
			});

			return view;
		}

	}

	class LoadOutlookListTask extends
			AsyncTask<String, Void, ArrayList<Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			return DataManager.getModelList(params[0], 2003);
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			// On a null result the list keeps whatever adapter it had, which is none on the first
			// load.
			if (result == null) {
				Toast.makeText(Activity_QiyeAddressBook.this, "没有通讯录信息",
						Toast.LENGTH_LONG).show();
			} else {
				System.out.println("企业通讯录" + result);
				// Every successful load installs a new adapter over the returned list.
				lv_address_book.setAdapter(new MyLvAdapter(
						Activity_QiyeAddressBook.this, result));
			}
		}
	}

}
