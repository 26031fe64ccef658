/*
 * Shows a message list with two tabs: enterprise messages, loaded with the shelfid from
 * preferences, and system messages. onCreate checks the first tab and loads its messages. After
 * that, each tab change starts the matching background task. Both tasks replace the one ListView's
 * adapter with a MyXxlvAdapter built from the "LIST" entry of each result element. Back must be
 * pressed twice within two seconds to close.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.android.xf.data.DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息
 * 
 */

public class Activity_bookXiaoxi extends Activity implements
		OnCheckedChangeListener {
	ListView xxlv;
	private RadioGroup rg;
	private RadioButton rb1;
	private RadioButton rb2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookxiaoxi);
		initView();
		loadDataQiyemsg();
	}

	private void initView() {
		xxlv = (ListView) findViewById(R.id.xxlistview);
		rg = (RadioGroup) findViewById(R.id.rg);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		// The tab is checked before the listener is attached, so this does not fire
		// onCheckedChanged; onCreate starts the first load itself.
		rb1.setChecked(true);
		rg.setOnCheckedChangeListener(this);
	}
	private SharedPreferences sp;
	String shelfid;
	public void loadDataQiyemsg() {
		sp = getSharedPreferences("config", MODE_PRIVATE);
		 // shelfid is re-read on every call, so a changed preference takes effect at the next
		 // enterprise tab switch.
		 shelfid = sp.getString("shelfid", "");
		new LoadQiyemsgListTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { Constants.QIYE_MESSAGE,shelfid });
	}

	public void loadDataSysmsg() {
		new LoadSysmsgListTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { Constants.SYSTEM_MESSAGE });
	}

	class LoadQiyemsgListTask extends
			AsyncTask<String, Void, ArrayList<Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			 String shelfid= params[1];
			System.out.println("shelfid"+shelfid);
			// Passes the URL, the type code 2007 and the shelfid; a null result leads to the toast
			// in onPostExecute.
			ArrayList<Object> messages = DataManager.getQiyemsg(params[0],2007,shelfid);
			return messages;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			if (!rb1.isChecked()) {
				return; // the other tab was chosen meanwhile
			}
			if (result == null) {
				Toast.makeText(Activity_bookXiaoxi.this, "没有消息信息",
						Toast.LENGTH_LONG).show();
			} else {
				System.out.println("企业消息" + result);
				// The adapter is replaced for each element, so only the LIST of the last element
				// stays on screen. A missing LIST key leaves a null list, which getCount would
				// then dereference.
				for (Object object : result) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) object;
					List<Map<String, String>> messageList = (List<Map<String, String>>) map
							.get("LIST");

					xxlv.setAdapter(new MyXxlvAdapter(Activity_bookXiaoxi.this,
							messageList));
				}

			}
		}
	}

	class LoadSysmsgListTask extends
			AsyncTask<String, Void, ArrayList<Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			// Uses the general model loader with type code 2008 and no shelfid.
			ArrayList<Object> messages = DataManager.getModelList(params[0],
					2008);
			return messages;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			if (!rb2.isChecked()) {
				return; // the other tab was chosen meanwhile
			}
			if (result == null) {
				Toast.makeText(Activity_bookXiaoxi.this, "没有消息信息",
						Toast.LENGTH_LONG).show();
			} else {
				System.out.println("系统消息" + result);
				for (Object object : result) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) object;
					List<Map<String, String>> messageList = (List<Map<String, String>>) map
							.get("LIST");

					xxlv.setAdapter(new MyXxlvAdapter(Activity_bookXiaoxi.this,
							messageList));
				}

			}
		}
	}

	private static final long WAIT_TIME = 2000;

	private long lastTime = 0;

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// lastTime starts at 0, so the first press shows the tip. A second press 1500 ms later
		// finishes; one 2500 ms later shows the tip again.
		if (currentTime - lastTime >= WAIT_TIME) {
			Toast toast = Toast.makeText(this,
					getResources().getString(R.string.quit_tip),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			lastTime = currentTime;
		} else {
			finish();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every tab switch starts a new network load. Both tasks set the same ListView; a load
		// whose tab is no longer checked shows nothing.
		if (checkedId == rb1.getId()) {
			loadDataQiyemsg();
		} else if (checkedId == rb2.getId()) {
			loadDataSysmsg();
		}
	}

	class MyXxlvAdapter extends BaseAdapter {
		private LayoutInflater li;
		private Context c;
		private List<Map<String, String>> _list;

		public MyXxlvAdapter(Context c, List<Map<String, String>> list) {// c是上下文
			this.c = c;
			li = LayoutInflater.from(c);
			_list = list;
		}

		@Override
		public int getCount() {
			// _list comes from the server's LIST entry and is not copied here; its size sets the
			// row count.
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
			Map<String, String> map1 = _list.get(position);

			// Each call inflates a new row and ignores the recycled view, so every row gets its
			// own listener holding its CONTENT.
			v = li.inflate(R.layout.xxlistviewitem, null);
			TextView txt = (TextView) v.findViewById(R.id.txt);
			TextView title = (TextView) v.findViewById(R.id.titletxt);
			title.setText(map1.get("TITLE"));
			txt.setText(map1.get("CONTENT"));
			final String content = map1.get("CONTENT");
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(Activity_bookXiaoxi.this,
							Activity_XiaoxiDetail.class);
					// The detail screen receives only the content text, under the "content" extra.
					it.putExtra("content", content);
					startActivity(it);
				}
			});
			return v;
		}
	}
}
