/*
 * Shows a paged list of feedback records fetched from the "searchFeedbackList" web service,
 * filtered by a title keyword and a date chosen in a right-side sliding menu, and opens
 * BackDetailActivity for a tapped row. doQueryList reads the filter fields and the current pageNo,
 * sends the request and sets the loading flag. onAfterRequest parses the JSON reply into BackInfo
 * rows and either replaces the adapter's list (page 1) or appends to it. The scroll callbacks,
 * onResume, the menu's search button and a MAIN_FEEDBACK_CHANGE_DATA_LIST broadcast all start new
 * list requests, and they share pageNo, pagecount and loading. The menu also starts a QR scanner,
 * whose result is routed by its text prefix.
 */
package com.nordaren.meetingfeedback;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.eltavel.Activity.QRcodeLoginActivity;
import com.eltavel.Activity.R;
import com.eltavel.Util.RGBLuminanceSource;
import com.slidingmenu.lib.SlidingMenu;
import com.nordaren.meetingfeedback.adapter.BackAdapter;
import com.nordaren.meetingfeedback.info.BackInfo;
import com.nordaren.meetingfeedback.info.QueryInfo;
import com.nordaren.meetingfeedback.info.UserInfo;
import com.nordaren.util.BaseSharedPreferences;
import com.nordaren.util.HttpActivity;
import com.nordaren.util.HttpUtil;
import com.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the list's scroll listener itself, so scrolling to the top or bottom of backListView
 * decides when another page is requested.
 */
public class BackQueryActivity extends HttpActivity implements AbsListView.OnScrollListener {

	private SlidingMenu mSlidingMenu;
	private EditText editAddress;
	/**
	 * Action of the broadcast that makes this screen reload its list; the receiver matches it with
	 * endsWith.
	 */
	public static String MAIN_FEEDBACK_CHANGE_DATA_LIST="MAIN_FEEDBACK_LIST_CHANGED";
	private UserInfo userInfo;
	/**
	 * Date filter in yyyy-MM-dd form, set by the picker and cleared by the delete icon; it is sent
	 * as studyDate even when empty.
	 */
	String dateStr = "";
	private BackAdapter adapter;
	/**
	 * Replaced in initViews by a resource value; it is only used to hide the footer when the first
	 * page comes back with fewer rows than this.
	 */
	private int COUNT_PER_PAGE = 10;
	final int REQUESTCODE_QUERY=1;
	final int REQUESTCODE_QUERY_LIST=2;
	/**
	 * A hardware Enter key reports IME_ACTION_UNSPECIFIED with a key event, so only its
	 * ACTION_DOWN is handled, while soft-keyboard actions arrive with a null event. Go or Enter in
	 * the address field runs doQuery; Next or Enter in the keyword field moves focus to the
	 * address field.
	 */
	private TextView.OnEditorActionListener nextAction = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(event==null||event.getAction()==KeyEvent.ACTION_DOWN){
				if(((actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED))&&v.getId() == R.id.back_query_address_edit) {
					doQuery();
					return true;
				}
				if(((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED))&&v.getId()==R.id.xy_main_right_keyword_search){
					editAddress.requestFocus();
					return true;
				}
			}
			return false;
		}
	};
	
	// 进来的时候page automatically to 1
	// 当滑到listview 最后一个时
	// 判断当前页和总页数是否一致
	// 如果一致更改界面
	// 如果不一致 page加1 并请求下一页 
	private int pageNo = 1;
	/**
	 * Total number of pages from the last list reply; it stays -1 until a reply carries
	 * "pagecount", and it is compared with pageNo to stop paging.
	 */
	private int pagecount = -1;
	/** A list request is on its way; the bottom of the list asks for no further page until it returns. */
	private boolean loading = false;
	
	private View listview_footer_layout;
	private View listview_footer_view;
	
	private View listview_header_layout;
	private View listview_header_view;
	private RelativeLayout rightBnt;
	private RelativeLayout searchView;
	private ListView backListView;
	private EditText dateText;
	private EditText editTitle;
	private String title;
	private String address;
	
	private QueryInfo queryInfo;
	private Button dateButton;
	private boolean isMenueShow = false;
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * The back button goes through super.onBackPressed; the delete icon clears the stored date and
	 * the visible field together, so the next list request is sent with an empty studyDate.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.app_back_btn:
			super.onBackPressed();
			break;
		case R.id.query_delete_icon:
			dateStr = "";
			dateText.setText(dateStr);
			break;
		}
		
			
	}
	
	/**
	 * Opens a date picker preset to today, or to the date already in the field when its text
	 * contains a dash.
	 */
	private void showDatePicker() {
		
		Calendar calender = Calendar.getInstance();
		
		int year = calender.get(Calendar.YEAR);
		int month = calender.get(Calendar.MONTH);
		int day = calender.get(Calendar.DAY_OF_MONTH);
		
		// Cleared first, so a field without a dash also clears the filter; a dashed text is kept
		// as the filter even if the dialog is then cancelled.
		dateStr = "";
		String text = dateText.getText()+"";
		if (text.contains("-")) {
			dateStr = dateText.getText()+"";
			
			// The text is split into year, month and day; one is subtracted from the month because
			// Calendar and DatePicker count months from 0, so a month part of "03" presets index
			// 2.
			String[] dates = text.split("[-]");
			year = Integer.valueOf(dates[0]);
			month = Integer.valueOf(dates[1])-1;
			day = Integer.valueOf(dates[2]);
		}
		
		DatePickerDialog pickDialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
			// Month and day are padded to two digits, so month index 2 with day 5 gives "-03-05"
			// after the year, the same shape getDateStr produces.
			int month = monthOfYear+1;
			int day = dayOfMonth;
			String dateStr1 = year+"-";
			if (month < 10) {
				dateStr1 += "0";
			}
			dateStr1 += month+"-";
			if (day < 10) {
				dateStr1 += "0";
			}
			dateStr1 += day;
			dateStr = dateStr1;
			dateText.setText(""+dateStr1);
			}
		},year,month,day);
		pickDialog.show();
		
	}
	
	
	
	
	/**
	 * Only studyTitle, studyDate, userId and pageNo are sent; the trimmed address is stored in
	 * queryInfo but is not part of the request. The reply comes back to onAfterRequest under
	 * REQUESTCODE_QUERY_LIST.
	 */
	@SuppressWarnings("unchecked")
	private void doQueryList() {
		title = editTitle.getText().toString().trim();
		address = editAddress.getText().toString().trim();
		queryInfo = new QueryInfo();
		queryInfo.theme = title;
		queryInfo.date = dateStr;
		queryInfo.address = address;
				
		// The footer shows only while fetching a page after the first that is not the known last
		// one: with pagecount 5, pageNo 3 shows it and pageNo 1 hides it.
		listview_footer_view.setVisibility(pageNo!=pagecount&&pageNo!=1?View.VISIBLE:View.GONE);
		listview_header_view.setVisibility(View.VISIBLE);
		// Set before the call and cleared in onAfterRequest, so scrolling to the bottom cannot ask
		// for another page while this one is pending.
		loading = true;
		
		ArrayList<HttpUtil.BaseParam> params = new ArrayList<HttpUtil.BaseParam>();
		HttpUtil.BaseParam bp = new HttpUtil.BaseParam("studyTitle",title);
		params.add(bp);
		bp = new HttpUtil.BaseParam("studyDate", dateStr);
		params.add(bp);
		bp = new HttpUtil.BaseParam("userId", userInfo.userId);
		params.add(bp);
		bp = new HttpUtil.BaseParam("pageNo", Integer.valueOf(pageNo));
		params.add(bp);

		callWebService(nameSpace, "searchFeedbackList", params, REQUESTCODE_QUERY_LIST, REQUEST_TYPE_JSON, null);
	}
			
	/**
	 * Opens QueryResultActivity with the title, date, page count and the rows as extras.
	 */
	private void goResult(String title,String dateStr,int pagecount,ArrayList<BackInfo> dataList){
		Intent intent = new Intent(this,QueryResultActivity.class);
		intent.putExtra("studyTitle", title);
		intent.putExtra("studyDate", dateStr);
		intent.putExtra("pagecount",pagecount);
		intent.putExtra("data", dataList);
		startActivity(intent);
	}
	/**
	 * Runs for the Go action on the address field; the reply is handled under REQUESTCODE_QUERY in
	 * onAfterRequest.
	 */
	private void doQuery(){
		String title = editTitle.getText().toString().trim();
		String address = editAddress.getText().toString().trim();
		queryInfo = new QueryInfo();
		queryInfo.theme = title;
		queryInfo.date = dateStr;
		queryInfo.address = address;
		String url = "";
		
		httpRequest(true, url, null, REQUESTCODE_QUERY, REQUEST_TYPE_JSON, null);
	}
	
	@Override
	public void onAfterRequest(Object result, int resultType, int requestCode,	Serializable tag, int...progressParams) {

		// An empty list shows the not-found dialog; otherwise the first record opens in
		// BackDetailActivity.
		if(requestCode==REQUESTCODE_QUERY){
			
			ArrayList<BackInfo> backList = new ArrayList<BackInfo>();
			System.out.println("backlist.size"+backList.size());
			if(backList.size()==0){
				showSearchNullDialog();
			}else{
				Intent intent = new Intent(this,BackDetailActivity.class);
				intent.putExtra("info", backList.get(0));
				startActivity(intent);	
			}
			
		}else if(requestCode == REQUESTCODE_QUERY_LIST){
			// Cleared before parsing, so a reply that fails to parse still lets the next bottom
			// scroll ask again.
			loading = false;
			ArrayList<BackInfo> backList = new ArrayList<BackInfo>();
			
			try {
				JSONObject object = (JSONObject) result;
				// A missing "pagecount" leaves it at -1 and no rows are read; rows come from the
				// "datelist" array, null entries are skipped, and each row gets the logged-in
				// user's cityName.
				pagecount = object.optInt("pagecount", -1);
				
				if(pagecount!=-1){
					JSONArray datalist = object.optJSONArray("datelist");
					if(datalist!=null){
						int length = datalist.length();
						for(int i = 0;i < length; i++){
							JSONObject tempObj = datalist.optJSONObject(i);
							if(tempObj!=null){
								BackInfo info = new BackInfo(tempObj);
								info.cityName = userInfo.cityName;
								backList.add(info);	
							}
						}
					}
				}
				
				
				
				// Page 1, or an empty adapter, replaces the whole list; later pages are appended
				// to the adapter's own list. With 10 rows per page, a first page of 4 rows hides
				// the footer because no further page is expected.
				if(pageNo ==1||adapter.getCount()==0){
					if(backList.size()<COUNT_PER_PAGE){
						listview_footer_view.setVisibility(View.GONE);
					}
					adapter.setListObj(backList);
				}else{
				
					adapter.getListObj().addAll(backList);
				}
	
				adapter.notifyDataSetChanged();				
			} catch (Exception e) {
				// A reply that is not a JSONObject, or any other exception here, steps pageNo
				// back, so the next bottom scroll asks for the same page again.
				e.printStackTrace();
				if(pageNo>1)
					pageNo --;
			}
			// The refresh header is hidden after every list reply, whether it parsed or not.
			listview_header_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a title-less, cancelable dialog whose close control dismisses it.
	 */
	private void showSearchNullDialog() {
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setFeatureDrawable(Window.FEATURE_NO_TITLE, this.getResources().getDrawable(R.drawable.translation));
		dialog.setContentView(R.layout.query_dialog_no_found_layout);
		dialog.findViewById(R.id.query_dialog_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}
	
	/**
	 * Formats a millisecond time as yyyy-MM-dd, the same shape the date picker writes.
	 */
	public String getDateStr(long time){
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(time));
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_query;
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// Reloads from page 1 every time the screen comes back to the foreground, so the rows are
		// replaced rather than a page appended again.
		pageNo = 1;
		doQueryList();
	}
	
	/**
	 * Sets up the right-hand sliding menu over the full screen, wires its buttons, the filter
	 * fields, the list with its header and footer, and the adapter, then starts the first list
	 * request.
	 */
	@Override
	protected void initViews() {
		 mSlidingMenu = new SlidingMenu(this);  
		 mSlidingMenu.setBehindWidth(getResources().getDimensionPixelSize(R.dimen.xy_feedback_main_right));
		 mSlidingMenu.setMode(SlidingMenu.RIGHT);  
		 mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);  
		 View menuView = getLayoutInflater().inflate(R.layout.xy_feedback_main_right_view, null);  
		 mSlidingMenu.setMenu(menuView); 
		 mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);  
		 rightBnt = (RelativeLayout) findViewById(R.id.xy_feedback_right_bnt_con);
		 rightBnt.setOnClickListener(new View.OnClickListener() {  
		            @Override  
		            public void onClick(View view) {  
		            	mSlidingMenu.showMenu();  
		            }  
		        });  
		 
		 // 二维码 
		 findViewById(R.id.xy_feedback_main_right_qrcode_bnt).setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View view) {  
	            	Intent intent = new Intent(BackQueryActivity.this,CaptureActivity.class);
	            	startActivityForResult(intent, REQUESTCODE_SCAN_QRCODE);
	            }  
	        });  
		 
		// 新增反馈 
		 
		 findViewById(R.id.xy_feedback_main_right_add_bnt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The menu is closed before leaving, so it is not still open when the user comes
				// back.
				mSlidingMenu.showContent();
				goActivity(NewBackActivity.class);
				
			}
		});	 
		 
			// 登录 
	 findViewById(R.id.xy_feedback_main_right_regist_bnt).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mSlidingMenu.showContent();
					goActivity(LoginActivity.class);				
				}
			});
		 
		editAddress = (EditText) findViewById(R.id.back_query_address_edit);
		dateText = (EditText) findViewById(R.id.xy_main_right_dt_search);
		editTitle = (EditText) findViewById(R.id.xy_main_right_keyword_search);

		 searchView = (RelativeLayout) findViewById(R.id.xy_feedback_main_right_search_bnt);
		 
		 searchView.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View view) {
					mSlidingMenu.showContent();
					// Resetting to page 1 makes the reply replace the rows instead of being
					// appended to the previous search's rows.
					pageNo = 1;
					doQueryList();

				}
			});
		
		
		// Focus opens the picker on the first tap; the click listener covers later taps while the
		// field already has focus.
		dateText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDatePicker();
				}
				
			}
		});
		
		dateText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				showDatePicker();
			}
		});

		backListView = (ListView) findViewById(R.id.back_list_listview);
		backListView.setOnScrollListener(this);
		// Header and footer are both inflated from the same "more" layout and stay in the list;
		// only their inner layout's visibility is switched.
		listview_footer_layout = getLayoutInflater().inflate(R.layout.layout_back_item_more, null);
		listview_footer_view = listview_footer_layout.findViewById(R.id.layout_back_more_layout);
		
		listview_header_layout = getLayoutInflater().inflate(R.layout.layout_back_item_more, null);
		listview_header_view = listview_header_layout.findViewById(R.id.layout_back_more_layout);
		backListView.addHeaderView(listview_header_layout);
		backListView.addFooterView(listview_footer_layout);
		((TextView)listview_header_view.findViewById(R.id.back_item_more_title_txt)).setText("\u5237\u65b0");
		adapter = new BackAdapter(this);
		COUNT_PER_PAGE = getResources().getInteger(R.integer.back_count_per_page);
		// Must be loaded before the doQueryList call below, which reads userInfo.userId.
		userInfo = new BaseSharedPreferences(this).getInfo(LoginActivity.TAG_SHAREDPREFERENCES_LOGIN,UserInfo.class);
		backListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The refresh header and the loading footer carry no record.
				if (parent.getAdapter().getItem(position) == null)
					return;
				Intent intent = new Intent(BackQueryActivity.this, BackDetailActivity.class);
				intent.putExtra("info", (BackInfo)parent.getAdapter().getItem(position));
				startActivity(intent);
			}
		});
		// The adapter is given the ListView before being set on it, and the list request starts
		// only after the adapter is in place.
		adapter.setParentView(backListView);
		backListView.setAdapter(adapter);
		doQueryList();
	}

	@Override
	protected void setViewData() {
		// Reloads the stored login and attaches the text watcher and the editor-action listener to
		// the keyword and address fields.
		userInfo = new BaseSharedPreferences(this).getInfo(LoginActivity.TAG_SHAREDPREFERENCES_LOGIN,UserInfo.class);
		editAddress.addTextChangedListener(watcher);
		editTitle.addTextChangedListener(watcher);
		editAddress.setOnEditorActionListener(nextAction);
		editTitle.setOnEditorActionListener(nextAction);
	}

	/**
	 * Cached by onScroll, because onScrollStateChanged does not receive positions.
	 */
	private int lastItem = 0;
	private int firstItem = 0;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Subtracting 2 removes the header and footer rows: with 10 rows, first visible 1 and 11
		// visible give 10, which equals the adapter count once the footer is on screen.
		lastItem = firstVisibleItem+visibleItemCount-2;
		firstItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// refresh
		if(firstItem==0&&scrollState == SCROLL_STATE_IDLE){
			System.out.println("first in...");
			pageNo = 1;
			doQueryList();
		}else{
			listview_header_view.setVisibility(View.VISIBLE);
			// more
			if(lastItem==adapter.getCount()&&scrollState == SCROLL_STATE_IDLE){
				System.out.println("last in...");
				if(pageNo==pagecount){
					
					// On the known last page no request is made and the footer is hidden.
					listview_footer_view.setVisibility(View.GONE);
				}else if(!loading){
					// This increment is undone in onAfterRequest if the response fails to parse.
					// While a page is still loading no further one is asked for.
					pageNo++;
					doQueryList();
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		// The receiver is registered here and unregistered in onStop, so broadcasts reload the
		// list only while the screen is started; the two calls must stay paired.
		super.onStart();
		IntentFilter intentFilter = new IntentFilter(MAIN_FEEDBACK_CHANGE_DATA_LIST);
		registerReceiver(dataChangeListener, intentFilter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(dataChangeListener);
	}
	
		/**
		 * Created when the activity object is built, so its messages run doQueryList on the main
		 * looper. The reload keeps the current pageNo instead of resetting it.
		 */
		Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==REQUESTCODE_QUERY_LIST){
				doQueryList();
			}
			super.handleMessage(msg);
		};
	};
	
	private BroadcastReceiver dataChangeListener = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.endsWith(MAIN_FEEDBACK_CHANGE_DATA_LIST)){
				// The receiver only posts a message; the request itself is started from the
				// handler.
				Message msg = handler.obtainMessage();
				msg.what = REQUESTCODE_QUERY_LIST;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Passed to startActivityForResult for the scanner and matched in onActivityResult.
	 */
	private static final int REQUESTCODE_SCAN_QRCODE = 1;
	/* 对获取图片的地址进行解析 */
	private Result parseQRcodeBitmap(String bitmapPath) {

		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		Bitmap bitmap;
		Result result = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 只是解析图片边界,不需要加载图片到内存中
		bitmap = BitmapFactory.decodeFile(bitmapPath, options);
		int be = (int) (options.outHeight / (float) 400);// be=1表示不缩放
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		options.inJustDecodeBounds = false;// 记载到内存中

		bitmap = BitmapFactory.decodeFile(bitmapPath, options);

		RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
		BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		try {
			result = reader.decode(bitmap1, hints);
		} catch (Exception e) {

		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful scan is handled; its text is in the "result" extra. Text starting with
		// "JSXF" goes to QRcodeLoginActivity, text starting with "http" (which also covers https)
		// opens in a viewer, and any other text is shown in a toast.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_SCAN_QRCODE:
						String result = data.getExtras().getString("result");
						if (result.startsWith("JSXF")) {
							Intent intent = new Intent(BackQueryActivity.this,QRcodeLoginActivity.class);
							intent.putExtra("qrcode", result);
							startActivity(intent);
						} else if (result.startsWith("http")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(result));
							startActivity(intent);
						} else {
							Toast.makeText(BackQueryActivity.this, "解析结果：" + result,Toast.LENGTH_LONG).show();
						}
				}
		}
	}
	

}
