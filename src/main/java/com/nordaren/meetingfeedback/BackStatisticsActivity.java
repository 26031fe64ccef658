/*
 * Lets the user search feedback records by title, address and a picked date, and shows the results
 * in a ListView through BackAdapter. Requests go out through the HttpActivity base as JSON, and
 * their responses come back in onAfterRequest, which tells them apart by request code. Editing
 * either field or picking a date sends a list query (REQUESTCODE_QUERY_LIST). The GO action on the
 * address field sends a single query (REQUESTCODE_QUERY), whose first record opens
 * BackDetailActivity. dateStr and queryInfo are shared by the date picker and both query paths.
 * setViewData uses the views found in initViews, so it must run after it.
 */
package com.nordaren.meetingfeedback;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.adapter.BackAdapter;
import com.nordaren.meetingfeedback.info.BackInfo;
import com.nordaren.meetingfeedback.info.QueryInfo;
import com.nordaren.util.HttpActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BackStatisticsActivity extends HttpActivity {
	/**
	 * Holds the date filter as yyyy-MM-dd. The date picker writes it and both query methods read
	 * it. An empty value means no date filter.
	 */
	String dateStr = "";
	
	private EditText editTitle,editAddress;
	private ListView backListView;
	private BackAdapter adapter;
	
	/**
	 * A single listener serves both fields and picks its action by view id. NEXT on the title
	 * field moves focus to the address field, and GO on the address field runs doQuery.
	 * UNSPECIFIED (for example a hardware Enter) matches both checks, so each field still gets its
	 * own action. Returning true consumes the event, so the keyboard's default action is skipped.
	 */
	private TextView.OnEditorActionListener nextAction = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean fullEvent = false;
			// soft keyboard actions arrive without a key event
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				if (actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					// Only the address field matches here. For any other view fullEvent stays
					// false, so this branch leaves the event alone.
					switch (v.getId()) {
					case R.id.back_statitics_address_edit:
						doQuery();
						fullEvent =  true;
						break;
					}
				}
				if (actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					switch (v.getId()) {
					case R.id.back_statitics_title_edit:
						editAddress.requestFocus();
						fullEvent =  true;
						break;
					}
				}
			}
			return fullEvent;
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		}
	}
	
	
	/**
	 * 日期选择对话框
	 * @param button
	 */
	private void showDatePicker(final Button button){
		// The dialog opens on today's date from the device calendar.
		Calendar calender =  Calendar.getInstance();
		int year = calender.get(Calendar.YEAR);
		int month = calender.get(Calendar.MONTH);
		int day = calender.get(Calendar.DAY_OF_MONTH);
		// The filter is cleared before the dialog opens, so cancelling the dialog leaves the next
		// query without a date.
		dateStr = "";
		DatePickerDialog pickDialog = new DatePickerDialog(this, 
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						int tYear = year;
						// DatePicker months start at zero, so 1 is added. Month and day are then
						// padded to two digits: monthOfYear 2 with dayOfMonth 5 gives the year
						// followed by "-03-05".
						int tMonth = monthOfYear+1;
						int tDate = dayOfMonth;
						dateStr = "";
						dateStr += tYear + "-";
						if(tMonth < 10){
							dateStr += "0";
						}
						dateStr += tMonth + "-";
						if(tDate < 10){
							dateStr += "0";
						}
						dateStr += tDate;
						button.setText(""+dateStr);
						// Picking a date reruns the list query at once with the new filter.
						doQueryList();
					}
				}, year, month, day);
		pickDialog.show();
	}
	
	/**
	 * Reads the trimmed title and address. If title, address and date are all empty it only shows
	 * the prompt toast. Otherwise it records the criteria in queryInfo and sends a request with
	 * REQUESTCODE_QUERY_LIST, whose response fills the adapter. The watcher calls this on every
	 * edit, so clearing both fields with no date set shows the toast.
	 */
	private void doQueryList(){
		String title = editTitle.getText().toString().trim();
		String address = editAddress.getText().toString().trim();
		if (title.length() == 0 && address.length() == 0&& dateStr.length() == 0) {
			toast("请输入查询条件", false);
		} else {
			queryInfo = new QueryInfo();
			queryInfo.theme = title;
			queryInfo.date = dateStr;
			queryInfo.address = address;
			String url = "";
			httpRequest(true, url, null, REQUESTCODE_QUERY_LIST, REQUEST_TYPE_JSON, null);
		}
	}
	
	/**
	 * Replaced on each query, so it always holds the most recent criteria.
	 */
	private QueryInfo queryInfo;
	/**
	 * These codes are the only way onAfterRequest tells the two responses apart, so they must stay
	 * distinct.
	 */
	final int REQUESTCODE_QUERY = 1;
	final int REQUESTCODE_QUERY_LIST = 2;
	
	/**
	 * 列表查询
	 */
	private void doQuery(){
		// Runs the same checks and builds the same criteria as doQueryList. Only the request code
		// differs, which makes its response open the detail screen instead of refilling the list.
		String title = editTitle.getText().toString().trim();
		String address = editAddress.getText().toString().trim();
		if (title.length() == 0 && address.length() == 0&& dateStr.length() == 0) {
			toast("请输入查询条件", false);
		} else {
			queryInfo = new QueryInfo();
			queryInfo.theme = title;
			queryInfo.date = dateStr;
			queryInfo.address = address;
			String url = "";
			httpRequest(true, url, null, REQUESTCODE_QUERY, REQUEST_TYPE_JSON, null);
		}
	}
	
	/**
	 * Only afterTextChanged does anything. It fires after every change to either field, so each
	 * keystroke sends a list request.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			doQueryList();
		}
	};

	/**
	 * Branches on request code. REQUESTCODE_QUERY opens the detail screen for the first record,
	 * and REQUESTCODE_QUERY_LIST replaces the adapter's data.
	 */
	@Override
	public void onAfterRequest(Object result, int resultType, int requestCode,
			Serializable tag, int... progressParams) {
		if (requestCode == REQUESTCODE_QUERY) {
			// 列表查询
			ArrayList<BackInfo> backList = new ArrayList<BackInfo>();
			// test
			String[] ss = {"学习江苏先锋网思想(上)","学习江苏先锋网思想（下）","明光的上海(上)","明光的上海（下）"};
			String[] pictures = {"http://t1.baidu.com/it/u=3143557328,2741087729&fm=21&gp=0.jpg",
					"http://t2.baidu.com/it/u=4262863068,579730916&fm=21&gp=0.jpg",
					"http://t1.baidu.com/it/u=2125995592,3650689677&fm=21&gp=0.jpg",
					"http://d.hiphotos.baidu.com/album/w%3D310/sign=d2a5da28314e251fe2f7e2f99787c9c2/0824ab18972bd407a66babef7a899e510fb30977.jpg"};
			ArrayList<String> picList = new ArrayList<String>();
			for(int k=0;k<pictures.length;k++){
				picList.add(pictures[k]);
			}
			// This guard keeps get(0) from throwing on an empty list.
			if (!backList.isEmpty()) {
				Intent backIntent = new Intent(this,BackDetailActivity.class);
				// Uses the same "info" extra key as the list item click, so the detail screen gets
				// its record the same way from both paths.
				backIntent.putExtra("info", backList.get(0));
				startActivity(backIntent);
			}
			// test
		}else if(requestCode == REQUESTCODE_QUERY_LIST){
			ArrayList<BackInfo> backList = new ArrayList<BackInfo>();
			
			//test
			String[] ss = {"学习江苏先锋网思想(上)","学习江苏先锋网思想（下）","明光的上海(上)","明光的上海（下）"};
			String[] pictures = {"http://t1.baidu.com/it/u=3143557328,2741087729&fm=21&gp=0.jpg",
					"http://t2.baidu.com/it/u=4262863068,579730916&fm=21&gp=0.jpg",
					"http://t1.baidu.com/it/u=2125995592,3650689677&fm=21&gp=0.jpg",
					"http://d.hiphotos.baidu.com/album/w%3D310/sign=d2a5da28314e251fe2f7e2f99787c9c2/0824ab18972bd407a66babef7a899e510fb30977.jpg"};
			ArrayList<String> picList = new ArrayList<String>();
			for(int k=0;k<pictures.length;k++){
				picList.add(pictures[k]);
			}
			//test
			System.out.println("backlist.size"+backList.size());
			
			// The adapter is created in setViewData, so this branch needs setViewData to have run.
			// notifyDataSetChanged makes the ListView redraw with the new list.
			adapter.setListObj(backList);
			adapter.notifyDataSetChanged();
		}
	}
	
	 /**
	  * Formats a millisecond timestamp in the device's default time zone. The output has the same
	  * yyyy-MM-dd layout that the date picker writes into dateStr.
	  */
	 public String getDateStr(long time){
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		 return sdf.format(new Date(time));
	 }
	
	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_statistics;
	}
	@Override
	protected void initViews() {
		// These ids must exist in activity_statistics, or the casts and later calls fail.
		editAddress = (EditText) findViewById(R.id.back_statitics_address_edit);
		editTitle =  (EditText) findViewById(R.id.back_statitics_title_edit);
		backListView = (ListView) findViewById(R.id.statitics_listview);
	}
	
	/**
	 * Builds a borderless dialog from the no-results layout. It closes on back, on a touch outside
	 * it, or on its close button.
	 */
	private void showSearchNullDialog(){
		final Dialog dialog = new Dialog(this);
		//去掉标题栏
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		//点击外边消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.setFeatureDrawable(Window.FEATURE_NO_TITLE,getResources().getDrawable(R.drawable.translation));
		
		dialog.setContentView(R.layout.statitics_dialog_no_found_layout);
		dialog.findViewById(R.id.statitics_dialog_close).setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
			dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void setViewData() {
		// Both fields share one watcher and one editor-action listener, so either field triggers
		// the same queries.
		editAddress.addTextChangedListener(watcher);
		editTitle.addTextChangedListener(watcher);
		editAddress.setOnEditorActionListener(nextAction);
		editTitle.setOnEditorActionListener(nextAction);
		
		adapter = new BackAdapter(this);
		backListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent backIntent = new Intent(BackStatisticsActivity.this,BackDetailActivity.class);
				// The cast assumes every item the adapter returns is a BackInfo.
				backIntent.putExtra("info", (BackInfo)(arg0.getAdapter().getItem(arg2)));
				startActivity(backIntent);
			}
		});
		//动态加载图片，传递ListView对象
		adapter.setParentView(backListView);
		// The parent view is set before the adapter is attached, so the adapter already has the
		// ListView when the first rows are drawn.
		backListView.setAdapter(adapter);
	}
}
