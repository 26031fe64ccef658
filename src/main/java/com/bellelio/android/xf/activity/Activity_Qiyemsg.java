/*
 * Shows three fixed message strings in a ListView. loadData starts LoadOutlookListTask, which
 * fetches a model list through DataManager. For each column map in that list, the task inflates a
 * column layout that shows the column name and a "more" link; tapping the link toasts the column
 * id.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.customui.MyGridView;
import com.bellelio.android.xf.data.DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity_Qiyemsg extends Activity {
	ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiyemsg);
		lv=(ListView)findViewById(R.id.qymsglistview);
		// The adapter reads only its in-memory messages array, so the list appears without any
		// network request.
		lv.setAdapter(new MyLvAdapter(this));
		
	}
	
	private void loadData() {
		new LoadOutlookListTask().execute();
	}

	public void goBack(View view) {
		super.onBackPressed();
	}
	
	class MyLvAdapter extends BaseAdapter{
		Context c;
		LayoutInflater li;
		public MyLvAdapter(Context c){
			this.c=c;
			li=LayoutInflater.from(c);
		}

		/**
		 * The row count is the length of this array (three rows); getItem returns the string at
		 * the given position.
		 */
		String[] messages = { "消息一1231231313123123333333332131",
				"消息一1231231313123123333333332131",
				"消息title消息一1231231313123123333333332131" };
		@Override
		public int getCount() {
			
			return messages.length;
		}

		@Override
		public Object getItem(int position) {
			return messages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			// Each call inflates a new messageitem row and sets its text from the array.
			View view = li.inflate(R.layout.messageitem, null);
			TextView t1 = (TextView) view.findViewById(R.id.msgtxt);
			t1.setText(messages[position]);
			return view;
		}
		
	}
	

	/**
	 * 获取需要列表数据
	 */
	class LoadOutlookListTask extends
			AsyncTask<String, Void, ArrayList<Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			// params[0] is taken as the request URL, and 2003 is passed to DataManager as the
			// model selector.
			return DataManager.getModelList(params[0], 2003);

		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			// A null result only raises a toast; nothing else changes.
			if (result == null) {
				Toast.makeText(Activity_Qiyemsg.this, "没有文件下载信息信息",
						Toast.LENGTH_LONG).show();
			} else {
				System.out.println("企业文件下载" + result);
				for (Object object : result) {
					Map<String, Object> columnMap = (Map<String, Object>) object;
					
					// toString throws a NullPointerException if "COLID" or "COLNAME" is absent.
					// COLID is final so the click listener can capture it.
					final String COLID = columnMap.get("COLID").toString();
					String COLNAME = columnMap.get("COLNAME").toString();
					
					// The column view is inflated with a null root, so it has no parent at this
					// point.
					View viewColumn = LayoutInflater
							.from(Activity_Qiyemsg.this)
							.inflate(
									R.layout.activity_bookshuji_gridivew_list_item,
									null);
					TextView tv_shuji_fenlei_name = (TextView) viewColumn
							.findViewById(R.id.tv_shuji_fenlei_name);
					tv_shuji_fenlei_name.setText(COLNAME);
					TextView tv_shuji_fenlei_look_more = (TextView) viewColumn
							.findViewById(R.id.tv_shuji_fenlei_look_more);
					tv_shuji_fenlei_look_more
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Tapping "more" only toasts the captured column id, for
									// example "colid:  " followed by the COLID value.
									Toast.makeText(Activity_Qiyemsg.this,
											"colid:  " + COLID, Toast.LENGTH_LONG)
											.show();
								}
							});
					List<Map<String, Object>> list = (List<Map<String, Object>>) columnMap
							.get("bookList");
					MyGridView view = (MyGridView) viewColumn
							.findViewById(R.id.mgv_shuji_fenlei_item);
					
				}

			}
		}

	}
}
