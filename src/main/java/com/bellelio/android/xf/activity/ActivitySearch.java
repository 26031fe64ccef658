/*
 * Searches books by keyword and lists the results page by page in a pull-to-refresh list. A search
 * click or a pull resets the offset start to "0", and a scroll to the last row moves it forward by
 * ten. loadData then runs a LoadSearchDataTask, which posts the user id, keyword, shelf id, offset
 * and page size to the search URL and parses the XML reply into model maps. onPostExecute replaces
 * the adapter data for offset "0" and appends otherwise. MyLvAdapter renders each book as a
 * numbered row with a cover and a click that opens its detail screen.
 */
package com.bellelio.android.xf.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.bellelio.android.xf.data.ModelXMLHandler;
import com.bellelio.android.xf.util.ImageCache;
import com.bellelio.android.xf.util.ImageFetcher;
import com.bellelio.app.common.HttpManager;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySearch extends ImageCacheActivity implements View.OnClickListener,
														PullToRefreshBase.OnRefreshListener<ListView>,
														PullToRefreshBase.OnLastItemVisibleListener{
	private PullToRefreshListView lv_search_books;
	private EditText searchView;
	private ImageView clearButton,search;
	MyLvAdapter lvAdapter;
	public static final int MSG_WHAT_MENU_ITEM_SELECTED = 0;
	private static ImageFetcher imageFetcherForPreview ;
	String userid,searchKey,shelfid;
	SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		sp=getSharedPreferences("config", MODE_PRIVATE);
		// Both ids come from the "config" preferences and default to empty strings, so a missing
		// login sends an empty userId rather than none.
		userid=sp.getString("userID","");
		shelfid=sp.getString("shelfid","");
		initView();
		setLis();
				
		lvAdapter=new MyLvAdapter(ActivitySearch.this);
		lv_search_books.setAdapter(lvAdapter);
		lv_search_books.setOnRefreshListener(this);
		lv_search_books.setOnLastItemVisibleListener(ActivitySearch.this);
		// Marks the list as having no more data and ends any refresh state before the first search
		// is made.
		lv_search_books.setDataAll();
 		lv_search_books.onRefreshComplete();
 		
		
	}
	private static final String IMAGE_CACHE_DIR = "imageCache";
	
	/**
	 * Sets up three fetchers on the same cache directory, with memory shares of 20, 5 and 10
	 * percent. The first goes to the shared ImageFetcher.Instance, which is the fetcher the rows
	 * use.
	 */
	private void initImageCache() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.20f);
		ImageFetcher.Instance(this).addImageCache(getSupportFragmentManager(), cacheParams);
		
		ImageCache.ImageCacheParams cacheParamsForBanner = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParamsForBanner.setMemCacheSizePercent(0.05f);
		this.imageFetcherForBanner = new ImageFetcher(this, 0, 0);
		imageFetcherForBanner.addImageCache(getSupportFragmentManager(), cacheParamsForBanner);
		
		ImageCache.ImageCacheParams cacheParamsForPreview = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParamsForPreview.setMemCacheSizePercent(0.10f);
		ActivitySearch.imageFetcherForPreview = new ImageFetcher(this, 0, 0);
		imageFetcherForPreview.addImageCache(getSupportFragmentManager(), cacheParamsForPreview);
	}
	private ImageFetcher imageFetcherForBanner;
	public void initView(){
		lv_search_books=(PullToRefreshListView) findViewById(R.id.lv_search_books);
		searchView=(EditText) findViewById(R.id.searchView);
		clearButton=(ImageView) findViewById(R.id.qkimg);
		search=(ImageView) findViewById(R.id.search);
		clearButton.setOnClickListener(this);
		search.setOnClickListener(this);
		
	}
	
	//返回键
	public void goBack(View view) {
		super.onBackPressed();
	}
  @Override
public void onClick(View v) {
  	 // Compares view references, so only the two views this activity listens to reach here.
  	 if(clearButton==v){
  		 searchView.setText("");
  	 }else if(v==search){
  		searchKey=searchView.getText().toString();
 		// Only an exactly empty key is refused; text made only of spaces is searched as it stands.
 		if("".equals(searchKey)){
 			Toast.makeText(ActivitySearch.this, "所填信息为空", Toast.LENGTH_SHORT).show();
 			return;
 			}
 		// A new search starts from the first page; onPostExecute replaces the list when start is
 		// "0" and otherwise appends.
 		start="0";
 		loadData();
  	 } 
}
  String start="0";
  public void loadData(){
		// Parameter order must match params[0..3] in doInBackground: userId, key, shelf id, start.
		// The serial executor runs the loads one after another, so pages arrive in the order asked.
		new LoadSearchDataTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,userid,searchKey,shelfid,start );

  }
  //搜索输入框的监听事件
  public void setLis(){
	  searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the box has text. INVISIBLE keeps its layout
				// space, so the row does not shift.
				if (searchView.length() < 1) 
					clearButton.setVisibility(View.INVISIBLE);
				else 
					clearButton.setVisibility(View.VISIBLE);
				} 
	      });
  }
  
  
 	@Override
 	public void onLastItemVisible() {
 		// Moves forward by the page size of ten: from "0", a first scroll asks for "10" and a
 		// second for "20". The offset is parsed back from its string each time.
 		start = String.valueOf(Integer.parseInt(start)+10);
 		loadData();
 		System.out.println("start"+start);
 		lv_search_books.onRefreshComplete();

 	}   
 	
 	@Override
 	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
 		// A pull always restarts at offset "0". A null key means no search has run yet, and an
 		// empty key means the last search was made with an empty box.
 		start="0";
 		if(!"".equals(searchKey)&&searchKey!=null){
 			loadData();
 			lv_search_books.setDataLoading();
 		}else{
 			lv_search_books.onRefreshComplete();
 			lv_search_books.setDataAll();
 			Toast.makeText(ActivitySearch.this, "请填写要搜索的内容", Toast.LENGTH_SHORT).show();
 		}
 	}
 	
	class LoadSearchDataTask extends AsyncTask<String,Object,Object>{
		/** The offset this load asks for; start may have moved on by the time it returns. */
		final String offset = start;
		@Override
		protected Object doInBackground(String... params) {
			// pageSize stays at 10 to match the step taken in onLastItemVisible.
			HashMap<String, String> formData = new HashMap<String, String>();
			formData.put("bookShelfId", params[2]);
			System.out.println("params[2]"+params[2]);
			formData.put("start", params[3]);
			formData.put("pageSize", "10");
			formData.put("userId", params[0]);
			System.out.println("params[0]"+params[0]);
			formData.put("key", params[1]);
			System.out.println("params[1]"+params[1]);
			String result = HttpManager.postDataToUrl(Constants.SEARCHBOOK, formData);
			System.out.println("result      "+result);
			// An empty or failed reply yields null, which onPostExecute reports as no search
			// results.
			if (TextUtils.isEmpty(result))
				return null;
			else {
				ByteArrayInputStream is = null;
				try {
					is = new ByteArrayInputStream(result.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					return null;
				}
					ArrayList<Object> modelList = new ArrayList<Object>();
					try {
						is = new ByteArrayInputStream(result.getBytes("utf-8"));
						// The handler is given modelList to fill while decodeModel parses the
						// stream, and that list becomes the task result.
						ModelXMLHandler xmlHandler = new ModelXMLHandler(modelList, 2005);
						DataManager.decodeModel(is, xmlHandler);
						return modelList;
					} catch (UnsupportedEncodingException e) {
						return null;
					}
				}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The cast relies on doInBackground returning either null or an ArrayList.
			List<Object> ls=(List<Object>) result;
			if(ls==null){
				Toast.makeText(ActivitySearch.this, "没有搜索信息", Toast.LENGTH_LONG).show();
				lv_search_books.setDataAll();
				lv_search_books.onRefreshComplete();
				return;
			}else{
				System.out.println("阅读排行"+result);
				for(Object object:ls){
					Map<String, Object> map =(Map<String, Object>) object;
					// Each model map may carry a "books" list of per-book string maps. A model
					// without one falls to the else branch.
					List<Map<String, String>> books=(List<Map<String, String>>) map.get("books");
					if(books!=null&&books.size()>0&&!"".equals(books)){
						// Uses the offset captured when the task was built, not the current start.
						// A late reply for offset "0" therefore still replaces the list instead of
						// appending to it.
						if(offset.equals("0"))
						lvAdapter.setData(books);
						else
							lvAdapter.addAll(books);
						}else{
							// A fresh search or refresh without books empties the list.
							if(offset.equals("0"))
								lvAdapter.setData(new ArrayList<Map<String, String>>());
							lv_search_books.setDataAll();
					 		lv_search_books.onRefreshComplete();
						}
					lv_search_books.setDataAll();
				 		lv_search_books.onRefreshComplete();
					
				}
			}
		}
	}
	/**
	 * Rows read the keys COVERURL, BOOKNAME and BOOKID from each book map.
	 */
	class MyLvAdapter extends AbstractEntityAdapter<Map<String, String>> {
		public MyLvAdapter(Context context) {
			super(context);
		}
		@Override
		protected View makeView(final int position, View v, ViewGroup parent) {
			// A fresh row is inflated on every call, so the view passed in is not reused.
			View view=inflater.inflate(R.layout.ranklistitem, null,false);
			TextView indexText=(TextView) view.findViewById(R.id.txt1);
			TextView nameText=(TextView) view.findViewById(R.id.txt2);
			TextView thirdText=(TextView) view.findViewById(R.id.txt3);
			ImageView img=(ImageView) view.findViewById(R.id.imgicon);
			System.out.println("map.get()"+data.get(position).get("COVERURL"));
			// The cover path in the reply is relative and is appended to the resource base URL.
			String imgurl=Constants.RESOURCE_BASE_URL+data.get(position).get("COVERURL");
			System.out.println("imgurl       "+imgurl);
			ImageFetcher imageFetcher = ImageFetcher.Instance(ActivitySearch.this);
			imageFetcher.setLoadingImage(R.drawable.cover);
			imageFetcher.loadImage(imgurl, img);
			LinearLayout layout1=(LinearLayout) view.findViewById(R.id.lly);
			// The shown rank is the list position plus one, so the first row reads 1.
			indexText.setText(position+1+"");
			nameText.setText(data.get(position).get("BOOKNAME").toString());
			// Captured as final, so the click listener below opens the detail screen for this
			// row's book.
			final String bookId=data.get(position).get("BOOKID");
			System.out.println("bookid````````````"+data.get(position).get("BOOKID"));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ActivitySearch.this,BookDetailActivity.class);
					intent.putExtra("bookID", bookId);
					startActivity(intent);
				}
			});
			return view;
		   }
        }
}
