/*
 * Shows a news home screen whose five menu buttons each fetch a list on a worker thread and hand
 * the result to a main-thread handler. On the first successful result that handler builds a
 * pull-to-refresh list and a poster pager, then fills them from the response. Tapping a row or
 * poster fetches its detail on another thread and opens DetailContentActivity with a Bundle.
 * Loading more rows slices the next page from the cached response, appends it through a posted
 * Runnable, then messages the handler to refresh. The options menu runs UpGrade, which compares
 * version numbers, downloads an APK with a progress dialog and launches the installer.
 */
package com.eltavel.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavel.Util.Declare;
import com.eltavel.Util.FileUtil;
import com.eltavel.Util.ImageFileCache;
import com.eltavel.Util.InitValue;
import com.eltavel.adapter.VideoPosterAdapter;
import com.eltavel.info.FlowParamsInfo;
import com.nordaren.util.AdapterHolder;
import com.nordaren.util.AsyncImageLoader;
import com.nordaren.util.BaseAdapter;
import com.nordaren.util.DropRefreshListView;
import com.nordaren.util.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class MainActivity extends TdxxBaseActivity implements  View.OnClickListener,ViewPager.OnPageChangeListener,AbsListView.OnScrollListener,DropRefreshListView.OnRefreshListener, DropRefreshListView.OnLoadListener {
	
	/**
	 * jsonStr keeps the message body of the last list response, and later pages are sliced from it
	 * by chageListView without another request.
	 */
	private String jsonStr,jsonWeatherStr,jsonPicStr;
	/**
	 * Row count of the most recent slice, compared against pageSize to decide hasNext.
	 */
	private  int dataCount;
	
	private VideoPosterAdapter posterAdapter;
	
	/**
	 * Poster entries, filled only for list type 1 (the first five parsed rows); their count is the
	 * offset at which the main list starts.
	 */
	private List<Map<String,String>> hotNews;

	private View posterLayout;
	private ViewPager posterPager;
	private TextView posterTitle;
	private View posterView;
	private  View[] views;
	
	private  View[] menuViews;
	
	private ImageView ivWeather;
	private TextView  tvWeather;
	private TextView  tvTemp;
	
	/**
	 * Rows requested per list slice, and per picture slice.
	 */
	private int pageSize = 15,pageSizePic = 5;
	private final int pageType = 1;
	
	private int pagecount;
	private String imgUrl="http://203.0.113.10/pub/sjz/shouye/201203/W020120314526909557980.png";
	
	private listViewAdapter adapter;
	private listViewPicAdapter adapterPic;
	private ImageView iv;
	private Button pb;
	private Button queryBtn;
	/**
	 * Written by the doGetNewsList worker thread and read on the main thread by
	 * onLoadOtherListData, which runs only after listHandler receives the message sent once resMap
	 * is set.
	 */
	private Map<String,String> resMap,resPicMap;
	private Map<String,String> weatherMap;
	/**
	 * Last tapped menu button; onRefresh clicks it again to reload the current list.
	 */
	private View lastMenu;
	/**
	 * Rows backing the list adapter; new pages are appended to it on the main thread only.
	 */
	private ArrayList<Map<String,String>> data;
	private DropRefreshListView lv;
	private View listview_footer_layout; 
	private View listview_footer_view; 
	private View listview_header_layout; 
	private View listview_header_view; 
	
	private View headItemView;
	private int lastEnd;
	/**
	 * Set to 1..5 by doGetNewsList and sent as msg.what; 1 is the only value that builds posters.
	 */
	private int listType = 1;
	private AlertDialog ad=null;
	private AlertDialog.Builder builder=null;
	
	private String TAG = "MainActivity";
	
	/**
	 * Receives msg.what = listType after a list fetch and renders the result held in resMap.
	 */
	Handler listHandler = new Handler() { 
		 // 重写消息处理函数 
		 public void handleMessage(Message msg) { 
		   dismissDialog(); 
		  
	       onLoadOtherListData(msg.what);
		 } 
	};
	
	/**
	 * what 1 means a detail fetch failed: the progress dialog is closed and a network-failure
	 * toast is shown.
	 */
	Handler failureHandler = new Handler() { 
		 // 重写消息处理函数 
		 public void handleMessage(Message msg) { 
		   dismissDialog(); 
		   if(msg.what == 1) {
			   Toast.makeText(MainActivity.this, "数据加载失败，请检查网络。",Toast.LENGTH_LONG).show();
		   } 
	       
		 } 
	};

	/**
	 * what 1 carries the Bundle built in doGetNewsDetail and opens the detail screen with it as
	 * extras.
	 */
	private Handler newsHandler = new Handler() { 
		// 重写消息处理函数 
		public void handleMessage(Message msg) { 
	          dismissDialog(); 
	          switch(msg.what) {
	              case 1:
	            	  Intent intent = new Intent();
	            	  intent.setClass(MainActivity.this, DetailContentActivity.class);
	            	  intent.putExtras(msg.getData());
	            	  startActivity(intent);
	              default:break;
	          }
		} 
	};
		 
	/**
	 * Message 1 comes from doGetMoreData after chageListView has posted its append Runnable; the
	 * Looper runs them in order, so the new rows are already in data when the adapter is notified.
	 */
	Handler handler =  new Handler(){
		// 重写消息处理函数 
	    public void handleMessage(Message msg) { 
		      // The footer's loading state ends whatever the message, including messages other
		      // than 1.
		      lv.onLoadComplete();
	    	  switch(msg.what) {
		          case 1: 
		        	  if("Shiping".equals(listType) || "Tupian".equals(listType)){
				        	adapterPic.count += dataCount;  
		        		    adapterPic.notifyDataSetChanged();
				        	
		        	  } else {
				        	adapter.notifyDataSetChanged();
		        	  }
		        	  
		        	  // hasNext is false when the last slice came back short, e.g. 9 rows for a
		        	  // pageSize of 15, so the user is told there is no more.
		        	  if(!hasNext) {
		        		  Toast.makeText(MainActivity.this, "已经是最后的消息。",Toast.LENGTH_SHORT).show();
		        	  }
		        	 
		        	  break;
		          default:break;
		      }
	    	
	    	  super.handleMessage(msg);
	    }
	};
	
	

	/**
	 * Runs on a worker thread: fetches contentUrl, treats status "0" or "01" as success, parses
	 * createDate and content, and bundles them with the row's title and three image URLs. Every
	 * failure path sends what 1 to failureHandler; both outcomes close the progress dialog shown
	 * first.
	 */
	private void doGetNewsDetail(final Map<String,String> data){
		showProgress();
		Thread thread = new Thread() {
			public void run() {
		    	try {
					
					String contentUrl = data.get("contentUrl");
					String title = data.get("title");
					String imgUrl1 = data.get("imgUrl1");
					String imgUrl2 = data.get("imgUrl2");
					String imgUrl3 = data.get("imgUrl3");
				
					// This local resMap hides the field, so the list response held in the field is
					// untouched.
					Map<String,String> resMap = InitValue.getUriContentJsonStr(MainActivity.this,contentUrl);
					if("0".equals(resMap.get("status"))|| "01".equals(resMap.get("status"))) {
						String jsonStr = resMap.get("message");
						resMap = InitValue.getContentData(jsonStr,contentUrl);
						String createDate = resMap.get("createDate");
						String content = resMap.get("content");
						String s = resMap.get("imgUrl");
						Bundle bundle = new Bundle();
						bundle.putString("contentUrl", contentUrl);
						bundle.putString("title", title);
						bundle.putString("createDate", createDate);
						bundle.putString("content", content);
						bundle.putString("imgUrl1", imgUrl1);
						bundle.putString("imgUrl2", imgUrl2);
						bundle.putString("imgUrl3", imgUrl3);
						Message msg =  new Message();	
						msg.what = 1;
						msg.setData(bundle);
						newsHandler.sendMessage(msg);
					} else {
						// 处理错误信息。
						Message msg =  new Message();
						msg.what = 1;
						failureHandler.sendMessage(msg);
					}
		    	}catch(Exception e) {
		    		e.getStackTrace();
		    		Message msg =  new Message();
					msg.what = 1;
					failureHandler.sendMessage(msg);
		    	}
		    	super.run();
			}
		};
		thread.start();
    }
    
	/**
	 * Binds title, abstract and contentUrl into list_item; getViewIds names the ids the holder
	 * looks up, and the image is loaded through the inherited setHttpImageBit.
	 */
	private static class listViewAdapter extends com.nordaren.util.BaseAdapter<Map<String,String>> implements AsyncImageLoader.ImageCallback  {

		public listViewAdapter(Context context){
			super(context);
		}
		@Override
		protected int getLayoutId() {
			return R.layout.list_item;
		}
		@Override
		protected int[] getViewIds() {
			return new int[]{ R.id.textView1,R.id.textView2,R.id.textView3,R.id.imageView1};
		}
	    public int getDefaultImage(int id) {
	    	return R.drawable.app_load4_3;
	    }
		@Override
		protected void initView(AdapterHolder holderView,
				Map<String, String> item, int position) {
			TextView title = (TextView) holderView.getView(R.id.textView1);
			TextView text = (TextView) holderView.getView(R.id.textView2);
			TextView url = (TextView) holderView.getView(R.id.textView3);
		
			ImageView iv1 = (ImageView) holderView.getView(R.id.imageView1);
			
			if(item != null) {
				title.setText(item.get("title").toString());
				text.setText(item.get("abstract").toString());
			    url.setText(item.get("contentUrl").toString());
			    
			    // An empty imgUrl3 falls back to imgUrl1.
			    String imgUrl = item.get("imgUrl3").toString();
			    if(imgUrl == null || "".equals(imgUrl)) {
			    	imgUrl = item.get("imgUrl1");
			    }
			    setHttpImageBit(imgUrl, iv1);
			}
		}
	};
	
	/**
	 * Builds picture rows from the outer data list. count is taken from data.size() once at
	 * construction and is only changed by handler adding dataCount, so it does not follow data on
	 * its own. A new row view is inflated on every call.
	 */
	private class listViewPicAdapter extends android.widget.BaseAdapter {

	    int count = data.size();
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			 final View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.list_item_pic,null);
			 TextView title = (TextView)view.findViewById(R.id.textView1);
			 TextView url = (TextView)view.findViewById(R.id.textView2);
			 TextView picUrl = (TextView)view.findViewById(R.id.textView3);
			 
			 ImageView iv1 = (ImageView)view.findViewById(R.id.imageView1);
			 title.setText(data.get(position).get("imgInfo").toString());
             url.setText(data.get(position).get("contentUrl").toString());
             String imgUrl = data.get(position).get("imgUrl").toString(); 
             picUrl.setText(imgUrl);
			 if(imgUrl != null && !"".equals(imgUrl)) {
				 // The URL is the tag so the load callback can find this ImageView again inside
				 // the row it belongs to.
				 iv1.setTag(imgUrl);
				 // Returns a cached bitmap right away, or null while a download runs; in that case
				 // the callback sets the image later.
				 Bitmap bm = returnBitMap(imgUrl, new ImageCallback() {
						        @Override
						        public void imageLoaded(
						          Bitmap imageBitmap, String imageUrl) {
						              
						             ImageView imageViewByTag = (ImageView) view
						              .findViewWithTag(imageUrl);
						           
						          
						             if (imageViewByTag != null) {
						                  
						            	 imageViewByTag.setImageBitmap(imageBitmap);
						             }
						         }
						     }
					);
				  if(bm != null)
	                  iv1.setImageBitmap(bm);
				 
			 }
			 
			return view;
		}
		
	};
	
	/**
	 * Runs on the main thread after a list fetch. On the first success (posterView still null) it
	 * inflates tdxx_list once and wires the list, pager, adapters and listeners; later calls reuse
	 * them. Type 1 then splits the response: posters from getListData with 0 and 5, list rows
	 * starting at hotNews.size() with pageSize. Other types take list rows from offset 0 and hide
	 * the posters.
	 */
	private void onLoadOtherListData(int type){
		 
		 LinearLayout lin = (LinearLayout)findViewById(R.id.linList);	
		 lin.setBackgroundResource(R.drawable.baise);
		 LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
		 if("0".equals(resMap.get("status")) || "01".equals(resMap.get("status"))) {
			 jsonStr = resMap.get("message");
		    
			 if(posterView == null) {
				    posterView = inflater.inflate(R.layout.tdxx_list,null).findViewById(R.id.listLayout);
				   	lv = (DropRefreshListView)posterView.findViewById(R.id.listView1);
 		    		lv.setonRefreshListener(MainActivity.this);
 		    		lv.setonLoadListener(this);
 		    		posterPager = (ViewPager) getView(posterView, R.id.video_poster_pager);
 		        	addIgnoredView(posterPager);
 		        	posterLayout = getView(posterView, R.id.video_poster);
					initPagerView(posterLayout);
					posterPager.setOnPageChangeListener(this);
 		        	posterAdapter = new VideoPosterAdapter(MainActivity.this);
 		        	posterAdapter.setType(0);
 		        	posterAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
 		    			@Override
 		    			public void onItemClick(View parentView, View clickView,
 		    					Object dataObj, int position) {
 		    				if (clickView.getId() == R.id.tdxx_sp_poster_layout) {
 		    					@SuppressWarnings("unchecked")
 		    					Map<String,String> data=(Map<String, String>) dataObj;
 		    					// The entry tagged "params" is the synthetic flow entry added
 		    					// below; it opens FlowGetterActivity instead of fetching a detail.
 		    					if(data.containsKey("tag") && "params".equalsIgnoreCase(data.get("tag"))) {
 		    						Intent intent = new Intent(MainActivity.this, FlowGetterActivity.class);
 		    						startActivity(intent);
 		    					} else {
 		    					 doGetNewsDetail(data);
 		    					}
 		    				}
 		    			}
 		    		});
 		        	posterAdapter.data = hotNews;
 		        	addPageMore();
 		        	
			      	
 		        	adapter = new listViewAdapter(MainActivity.this);	
					adapter.setParentView(lv);
			        adapter.setListObj(data);
 	    	        lv.setAdapter(adapter);
			        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			        	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
			        		@SuppressWarnings("unchecked")
			        		final Map<String,String> data = (Map<String, String>) parent.getAdapter().getItem(position);
 		    				doGetNewsDetail(data);
						}
			        });
			        // The list layout replaces whatever linList held before.
			        lin.removeAllViews();
			        lin.addView(posterView);
				
			    }
			 // Ends the pull-to-refresh indicator, whether this call built the list or reused it.
			 if(lv!= null) {
				 lv.onRefreshComplete();
			 }
			 try {
					if(type == 1) {
						
						
						hotNews = InitValue.getListData(jsonStr,0,5);
						int start = 0;
						if(hotNews != null) {
							start = hotNews.size();
						}
						// With 5 posters and a pageSize of 15 this slice starts at offset 5 and
						// asks for 15 rows.
						data = (ArrayList<Map<String,String>>) InitValue.getListData(jsonStr,start,pageSize);
						dataCount = data.size();
						hasNext = dataCount < pageSize ? false : true;
						ArrayList<Map<String,String>>dataList = new  ArrayList<Map<String,String>>();
						// When the saved flow parameters report result "0", an extra poster is
						// placed first, so the pager holds hotNews.size() + 1 pages.
						if(paramsInfo != null && "0".equalsIgnoreCase(paramsInfo.result)) {
							Map<String,String> mMap = new HashMap<String,String>();
							mMap.put("tag", "params");
							mMap.put("imgInfo", "流量领取");
							mMap.put("imgUrl1","poster_ad_default_icon");
							
							dataList.add(mMap);
						}
						dataList.addAll(hotNews);
						posterAdapter.data = dataList;
						posterPager.setAdapter(posterAdapter);
						posterLayout.setVisibility(View.VISIBLE);
						// Resets the dot indicator and title to page 0 after the pager's adapter
						// is replaced.
						setIconPosition(0);
						adapter.setListObj(data);
					    lv.setAdapter(adapter);
					} else  {
						data = (ArrayList<Map<String,String>>) InitValue.getListData(jsonStr,0,pageSize);
						dataCount = data.size();
						hasNext = dataCount >= pageSize ? true : false;
						// Hiding the posters also makes doGetMoreData stop offsetting by
						// hotNews.size().
						posterLayout.setVisibility(View.GONE);
						adapter.setListObj(data);
					    lv.setAdapter(adapter);
					}
					 					
				} catch (JSONException e) {
					e.printStackTrace();
				} 
            	   
		    } else {
		  	  Toast.makeText(MainActivity.this,"数据加载失败，请检查网络。",Toast.LENGTH_LONG).show();
		    }
	 }
	
	
	public void onBackPressed(){
		 onBack(R.string.toast_quit_jsxf_hint);
	}
	/** 创建右上方菜单目录 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        return true;
	}
	/** 处理右上方目录事件  */
	public boolean onOptionsItemSelected(MenuItem item) {
		//根据ID匹配菜单项
		switch(item.getItemId()){
			// This menu item starts the version check instead of reloading the list.
			case R.id.menuRefresh:
			      UpGrade mUpGrade  = new UpGrade();
			      mUpGrade.checkNewVersion(getString(R.string.banbenxinxiUri));
			break;
			case R.id.menuAbout:
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.alertTitle))
			.setMessage(getString(R.string.alertInfo))
			//实现监听事件
			.setPositiveButton("确认", 
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which){
			}
			})
			.show();//产生提示对话框
			
			break;
		// Exit goes through the same path as the back key.
		case R.id.menuExit:
			  onBackPressed();
			break;
		}
		//返回已处理的菜单项
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs on a worker thread. It slices rows from the cached jsonStr at pageStart and records
	 * dataCount, then posts the append to handler so data changes only on the main thread, ahead
	 * of the message doGetMoreData sends next. On a parse exception nothing is appended and
	 * dataCount keeps its earlier value.
	 */
	private void chageListView(int pageStart){
	  	List<Map<String,String>> dataChange;
		  try {
			  if("Shiping".equals(listType) || "Tupian".equals(listType)) {
			    	dataChange = InitValue.getListPicData(jsonStr,pageStart,pageSizePic);
			    } else {
			    	dataChange = InitValue.getListData(jsonStr,pageStart,pageSize);
			    }
			  dataCount = dataChange.size();
			  // The Runnable captures the current data list, so a reload that replaces data does
			  // not receive these rows.
			  final List<Map<String,String>> rows = dataChange;
			  final ArrayList<Map<String,String>> list = data;
			  // 在主线程追加，排在handler的刷新之前
			  handler.post(new Runnable() {
				  public void run() {
					  for (Map<String,String> map:rows) {
						// 追加ArrayList
					      list.add(map);
					  }
				  }
			  });
		  }catch(Exception e){
			
		  }
	  }
	private void addPageMore() {
		
		initScroll();
		
	}
	/**
	 * Computes the next offset on a worker thread: the current row count, plus the poster count
	 * while posters are visible. Example: 5 posters and 15 rows give 20; a list without posters
	 * and 15 rows gives 15.
	 */
	private void doGetMoreData(){
		Thread thread = new Thread() {
			public void run() {
				// 异步操作
				int start = 0;
				if(posterLayout.getVisibility() == View.VISIBLE) {
					if(hotNews != null) {
						start = hotNews.size();
					}
				}
				
				chageListView(data.size() + start);
				Message msg = handler.obtainMessage(1);
				// Set after chageListView returns, so it reflects the slice just taken when
				// handler reads it.
				hasNext = dataCount < pageSize ? false : true;
				handler.sendMessage(msg);
			}
		};
		thread.start();

	}
	
	
	 /**
	  * Shared with the application object; soft references let the VM drop bitmaps, after which
	  * lookups fall through to the file cache.
	  */
	 private Map<String, SoftReference<Bitmap>> imageCache;
	 private ImageFileCache fileCache;
	 /**
	  * Two threads run image downloads, so at most two run at once.
	  */
	 private ExecutorService executorService=Executors.newFixedThreadPool(2);//固定两个线程来执行任务

	 /**
	  * Looks in the memory cache, then the file cache, and otherwise queues a download and returns
	  * null. A download decodes the stream, stores the bitmap in both caches and passes it to
	  * imageCallback through a Handler.
	  */
	 public  Bitmap returnBitMap ( final String url,final ImageCallback imageCallback) {
		    //若缓存中不存在，则从网络下载,使用软引用下载
			 Bitmap bitmap = null;
		     if (imageCache.containsKey(url)) {
		          SoftReference<Bitmap> softReference = imageCache.get(url);
		          // A cleared soft reference yields null, so the file cache is tried next.
		          bitmap = softReference.get();
		           if (bitmap != null) {
		              return bitmap;
		           }
		     }
		     //本地缓存
		   	  bitmap=fileCache.getImage(url);
		   	  if(bitmap != null){
		   		  return bitmap;
		   	  }
		    
		 executorService.submit(new Runnable() {
		      // This Handler is created while the Runnable is built on the calling thread, so
		      // imageLoaded runs on that thread's looper (the UI thread when called from getView).
		      final Handler handler =new Handler(){
		       @Override
		         public void handleMessage(Message message) {
		              imageCallback.imageLoaded((Bitmap) message.obj, url);
		       }
		      };
		   public void run() {
		    URL myFileUrl;
		    Bitmap bitmap1 =  null;
		    try {
		        myFileUrl = new URL(url);
		        try {
		              HttpURLConnection conn = (HttpURLConnection) myFileUrl
		                .openConnection();
		              conn.setDoInput(true);
		     		  conn.connect();
		             
		             InputStream is =conn.getInputStream();
		             bitmap1 = BitmapFactory.decodeStream(is);
		             imageCache.put(url, new SoftReference<Bitmap>(bitmap1));
		             fileCache.saveBmpToSd(bitmap1, url);
		             is.close();
		             Message message = handler.obtainMessage(0, bitmap1);
		             handler.sendMessage(message);
		        } catch (IOException e) {
		          e.printStackTrace();
		      }
		     } catch (MalformedURLException e1) {
		      e1.printStackTrace();
		    }
		   
		   }
		  });
		return null;
	 }
	 
	 public interface ImageCallback {
		       public void imageLoaded(Bitmap imageBitmap, String imageUrl);
		   }
	 
	
/**
 * Version check and self-update. checkNewVersion fetches and parses the version data on a thread;
 * when the server's verCode is higher than the installed one, doNewVersionUpdate is posted to the
 * UI thread. A forced update downloads at once, otherwise a dialog asks first. downFile streams
 * the APK to external storage, and when not cancelled down and update launch the installer.
 */
public class UpGrade {
			
			private ProgressDialog pBar;
			
			/**
			 * -1 stays in place if parsing never runs.
			 */
			private double newVerCode = -1;	
	    	private int newApkSize = 0;
			private String apkUrl = "";
			/**
			 * Bound to the thread that creates UpGrade (the UI thread from onOptionsItemSelected),
			 * so runnables posted here touch dialogs safely.
			 */
			private Handler handler = new Handler();
			private Thread downloadThread = null;
			private boolean force = false;
			private String updateMsg ="";

		  private void  checkNewVersion(final String uri){
		        new Thread(){
		        	public void run() {
		        		try {
		        			Map<String,String> resVerMap = InitValue.getVersionJsonStr(MainActivity.this,uri);
							if("0".equals(resVerMap.get("status"))|| "01".equals(resVerMap.get("status"))) {
								
								Map<String,String> m = InitValue.getVerContentData(resVerMap.get("message"));// 返回MAP 包含 apkUrl，verCode，force(是否强制)，updateMsg(更新信息)；
								apkUrl = m.get("apkUrl").trim();
								// Concatenating "" turns a missing value into the string "null",
								// which parses to false; only "true", in any case, forces the
								// update.
								force = Boolean.valueOf(m.get("force")+"");
								// 更显提示信息
								updateMsg = m.get("updateMsg").trim();
								// Versions are compared as doubles, e.g. "1.2" becomes 1.2; a
								// value like "1.2.3" throws NumberFormatException, which the catch
								// below handles, ending the check.
								newVerCode = Double.parseDouble(m.get("verCode").trim());
								// 更新操作，比较版本号
								if(newVerCode > getVerCode(MainActivity.this) )
					                notifyUpdate();
								
							} else {
								Log.d(TAG,"获取服务器版本失败") ;
							}
		        			
		        		} catch (Exception e) {
					           e.printStackTrace();
					        }
		        	};
		        
		         }.start();
		        
		        }
		        
		    
		        
    /**
     * Parses the installed versionName as a double and returns -1 if the package is not found; a
     * non-numeric name throws, and that exception reaches checkNewVersion's catch.
     */
    private double getVerCode(Context context){
            double verCode = -1;
            try {
                verCode = Double.parseDouble(context.getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
            }
            Log.d(TAG, "current version code is " + verCode);
            
            return verCode;
   }
    
    private void  notifyUpdate(){
          handler.post(new Runnable(){
        	
                public void run(){
                	
                	doNewVersionUpdate();
                }
          });
   }
    
    private void showInfo(){
       
    	handler.post(new Runnable(){
            
        public void run(){
        	
        	Toast.makeText(MainActivity.this,"已经是最新版本。",Toast.LENGTH_SHORT).show();
          
         }
        });
    }
    
    
    /**
     * Both branches build the same horizontal progress dialog before downFile, which shows it; the
     * non-forced branch waits for the user's choice.
     */
    private void doNewVersionUpdate(){
    	
    	if(force) {
            pBar =  new ProgressDialog(MainActivity.this);
            pBar.setTitle("正在下载");
            pBar.setMessage("请稍候...");
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancel interrupts the download thread; the copy loop checks isInterrupted between
            // chunks, and the installer step is skipped.
            pBar.setButton("取消", new  DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton) {
                	if(downloadThread != null ) {
                	}
                	downloadThread.interrupt();
                	}
            });
    	    downFile(apkUrl);
    	}
    	  else 
        {  
        	 
	           Dialog dialog = new AlertDialog.Builder(MainActivity.this)
	             .setTitle("软件升级")
	             .setMessage("检测到新版本，更新内容：" + updateMsg)
	             .setPositiveButton("更新",
	                         new DialogInterface.OnClickListener() {
	                         public void onClick(DialogInterface dialog, int which) {
	                         	 pBar =  new ProgressDialog(MainActivity.this);
	                             pBar.setTitle("正在下载");
	                             pBar.setMessage("请稍候...");
	                             pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	                             pBar.setButton("取消", new  DialogInterface.OnClickListener(){
	                             public void onClick(DialogInterface dialog, int whichButton) {
	                             	if(downloadThread != null ) {
	                             	}
	                             	downloadThread.interrupt();
	                             	}
	                             });
	                         	    downFile(apkUrl);
	                              
	                         }
	           })
	            .setNegativeButton("暂不更新",
	                         new DialogInterface.OnClickListener() {
	                         public void onClick(DialogInterface dialog, int whichButton) {
	                         }
	           })
	             .create();
	           dialog.show();
	      }
    }
    
    /**
     * Shows the progress dialog, then copies the APK in a thread to download/ under external
     * storage, using a file name from FileUtil.convertUrlToFileName(apkUrl); update later rebuilds
     * the same path.
     */
    private void downFile(final String url)
	    {
		    
	            pBar.show();
	            downloadThread = new Thread(){
	                @Override
	                public void run() {
	                	HttpClient client = new DefaultHttpClient();
	                	HttpGet get = new HttpGet(url);
	                	HttpResponse response;
	                    try {
	                    	
	                    	URL urlFile = new URL(url);
	    		            // This connection only supplies the content length for the percentage
	    		            // (getContentLength makes it connect); the bytes themselves come from
	    		            // the HttpClient GET below.
	    		            HttpURLConnection connection = (HttpURLConnection)urlFile.openConnection();
	    		            newApkSize =  connection.getContentLength();
	                    	
	    		            if(TEST) {
	    		            	System.out.println("download.url=" + url);
	    		            	System.out.println("download.size=" + newApkSize);
	    		            }
	    		            
	                    	response = client.execute(get);
	                    	HttpEntity entity = response.getEntity();
	                        entity.getContentLength();
	                        InputStream is = entity.getContent();
	                        FileOutputStream fileOutputStream = null;
	                        if (is != null) {     
	                            File fileDis = new File(Environment.getExternalStorageDirectory(),"download");
	                            if(!fileDis.exists()) {
	                            	fileDis.mkdirs();
	                            }
	                            File file = new File( Environment.getExternalStorageDirectory() ,"download/"+ FileUtil.convertUrlToFileName(apkUrl) );    
	                            fileOutputStream = new FileOutputStream(file);     
	                            byte[] buf = new byte[1024];
	                            int count = 0;
	                            int ch = -1;
	                            while (!isInterrupted()) {
	                                ch = is.read(buf);
	                                if (ch == -1) {
	                                	 break;
	                                }
	                                fileOutputStream.write(buf, 0, ch);
	                                count += ch;
	                                
	                                // Progress percent: 512000 of 1024000 bytes gives 0.5, shown
	                                // as 50.
	                                double sizeD = count /(double) newApkSize;
	           		             	int size = (int)(sizeD * 100);
	           		             	
	           		             Log.d(TAG, ""+count);
	           		             pBar.setProgress(size);
	                                
	                            }   
	                        }
	                        
	                        fileOutputStream.flush();
	                        if(fileOutputStream != null) {
	                        	 fileOutputStream.close();
	                        }
	                       
	                        // The installer runs only when the loop ended at end of stream rather
	                        // than by cancellation.
	                        if(!isInterrupted()) {
		                        down();
		                    }
	                    
	                    }  catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	                }
	            };
	            downloadThread.start();
	            
	    }
    
    
    /**
     * Hands the finish step back to the UI thread through UpGrade's handler.
     */
    private void down() {
            handler.post(new Runnable(){
                public void run() {
                    pBar.cancel();
                    update();
                }
            });
    }
    
    /**
     * Installs only if the file exists and is non-empty: it opens the APK with the package-archive
     * MIME type, then finishes this activity.
     */
    private void update() {
    	 
            File file=new File(Environment.getExternalStorageDirectory(),"download/"+ FileUtil.convertUrlToFileName(apkUrl));
    		
            if(file.exists() && file.length()!=0){
            	 Intent intent = new Intent(Intent.ACTION_VIEW);
                 intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                 MainActivity.this.startActivity(intent);
                 MainActivity.this.finish();
            }else{
            	Toast.makeText(MainActivity.this,"下载地址不存在",Toast.LENGTH_SHORT).show();
            }
           
    }
  }
	  

	/**
	 * Stores the pager scroll state; the start of a drag clears selectedChanged.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		if (TEST)
		   System.out.println("arg0 ="+ arg0);
		scrollstate = arg0;
		if(scrollstate == ViewPager.SCROLL_STATE_DRAGGING) {
			selectedChanged = false;
		} else 	if(scrollstate == ViewPager.SCROLL_STATE_IDLE) {
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (TEST)
		 System.out.println("arg0,arg1,arg2 = "+ arg0+","+arg1+","+arg2);
	}
	
	/**
	 * Acts only while posters exist and the poster layout is not gone. It shows up to six dots,
	 * highlights the one for position and sets the title from that item's imgInfo.
	 */
	private void setIconPosition(int position){
		if(hotNews != null &&  hotNews.size() != 0) {
			if (posterLayout.getVisibility() != View.GONE) {
				@SuppressWarnings("unchecked")
				Map<String,String> map=(Map<String, String>) posterAdapter.getItem(position);
				setVisibity(views);
				viewSelected(views,views[position]);
				posterTitle.setText("" + map.get("imgInfo"));
			}
		}
	}

	
	public int lastSelected = 0;
	private int scrollstate = 0;
	public boolean selectedChanged = false;
	@Override
	public void onPageSelected(int arg0) {
		if (TEST)
			   System.out.println("arg0 selected="+ arg0);
		selectedChanged = true;
		lastSelected = arg0;
		setIconPosition(arg0);
	}

	void initScroll() {
	}
	 /**
	  * Page counter for incremental loading, reset to 1 by onRefresh and raised by onLoad.
	  */
	 private int pageNo = 1;
	 private boolean hasNext = false;
	 private int endPosition = 0;
	 private int startPositon = 0;
	 


	/**
	 * Calls lock on the adapter during touch scrolling and fling, and unlock once the list is
	 * idle.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://无状态，即列表静止
			adapter.unlock();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://触摸滚动
			adapter.lock();
			
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING://滑动

			adapter.lock();
			break;
		default:
			break;
		}
		        
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	}
	/**
	 * Pull-to-refresh reloads the whole list by clicking the last menu button again, which
	 * refetches through doGetNewsList.
	 */
	public void onRefresh() {
		
		pageNo = 1;
		if(lastMenu != null ) {
			lastMenu.performClick();
		}
		
	}

	/**
	 * Raises pageNo and fetches the next slice from the cached response while pageNo differs from
	 * pagecount.
	 */
	public void onLoad() {

		if(pageNo!=pagecount) {
				pageNo++;
			    
				doGetMoreData();
		}
		
	}
	/**
	 * Maps the tapped button to its list URL resource and listType, fetches on a worker thread
	 * into resMap, then sends listType as msg.what to listHandler. The progress dialog shown here
	 * is closed by listHandler.
	 */
	private void doGetNewsList(final int viewId){
		showProgress();
		Thread thread = new Thread() {
			public void run() {
				// 异步操作
				int urlResId = 0;
				switch(viewId) {
				    case R.id.ivSy:
				    	urlResId = R.string.shouyenewListUri;
				    	listType = 1;
				    	break;
				    case R.id.ivYw:
				    	urlResId = R.string.yaowenListUri;
				    	listType = 2;
				    	break;
				    case R.id.ivSn:
				    	urlResId = R.string.sannongnewListUri;
				    	listType = 3;
				    	break;
				    case R.id.ivZg:
				    	urlResId = R.string.zugongListUri;
				    	listType = 4;
				    	break;
				    case R.id.ivYj:
				    	urlResId = R.string.yuanjiaoListUri;
				    	listType = 5;
				    	break;
				    	default:break;
				}
				resMap = InitValue.getUriListJsonStr(MainActivity.this,getString(urlResId));
				Message msg = new Message();
				msg.what = listType;
				listHandler.sendMessage(msg);
				super.run();
			}
		};
		thread.start();
   }
	
	/**
	 * Every menu button highlights itself, becomes lastMenu and loads its list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivSy:
			case R.id.ivYw:
			case R.id.ivSn:
			case R.id.ivZg:
			case R.id.ivYj:
				 lastMenu = v;
				 viewSelected(menuViews, v);
				 doGetNewsList(v.getId());
		         break;
			default:break;	 
		}
		
	}
	
	@Override
	public void onAfterRequest(Object result, int resultType, int requestCode,
			Serializable tag, int... progressParams) {

	}


	/**
	 * Also asks for no title bar, which Android accepts only before content is set, and loads the
	 * saved FlowParamsInfo under "flow_param" that later decides whether the flow poster is added.
	 */
	@Override
	protected int getContentViewLayoutId() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		paramsInfo = new ShareUtils(this).getObject("flow_param", FlowParamsInfo.class);
		return R.layout.main;
		
	}
	
	/**
	 * The caches must be set before the click below, because the first list load leads to image
	 * lookups through them.
	 */
	protected void initViews() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Declare declare = (Declare) getApplicationContext();
       	imageCache=declare.getImageCache();
       	fileCache = new ImageFileCache(this);
        ivWeather = (ImageView)findViewById(R.id.ivWeather);
        tvWeather = (TextView)findViewById(R.id.tvWeather);
        tvTemp  =  (TextView)findViewById(R.id.tvTemp);
		jsonWeatherStr = getIntent().getExtras().getString("jsonWeatherStr"); 
		menuViews = new View[5];
		menuViews[0] = findViewById(R.id.ivSy);
		menuViews[1] = findViewById(R.id.ivYw);
		menuViews[2] = findViewById(R.id.ivSn);
		menuViews[3] = findViewById(R.id.ivZg);
		menuViews[4] = findViewById(R.id.ivYj);
		// Clicking the first menu button starts the first load of the home list through onClick.
		menuViews[0].performClick();
		lastSelected = 0;
	}

	@Override
	protected void setViewData() {
		
	}
	/**
	 * Shows the first min(poster count, 6) dots and hides the rest; e.g. 5 posters plus the flow
	 * entry show all 6, while 3 posters show dots 0 to 2.
	 */
	private void setVisibity(View[] views){
		// max = 6;
		int size = 0;
		if(posterAdapter != null) {
			size = posterAdapter.getCount();
		}
		if(size > 6){
			size = 6;
		}
		for(int i=0;i< views.length;i++){
			if(i < size) {
				views[i].setVisibility(View.VISIBLE);
			} else{
				views[i].setVisibility(View.GONE);
				
			}
		}
	}
	/**
	 * Finds the title and six indicator dots, then sizes the poster area at a 16:11 ratio of the
	 * screen width: a width of 1080 gives Math.round(742.5) = 743 pixels high.
	 */
	private void initPagerView(View view){
		posterTitle = (TextView) view.findViewById(R.id.tdxx_sp_poster_title);
		views = new View[6];
		views[0] = view.findViewById(R.id.tdxx_icon_1);
		views[1] = view.findViewById(R.id.tdxx_icon_2);
		views[2] = view.findViewById(R.id.tdxx_icon_3);
		views[3] = view.findViewById(R.id.tdxx_icon_4);
		views[4] = view.findViewById(R.id.tdxx_icon_5);
		views[5] = view.findViewById(R.id.tdxx_icon_6);
		setVisibity(views);
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = 0;
		height = Math.round(width*11.0f/16.0f);
		
		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(width, height);
		view.setLayoutParams(params);
	}
	/**
	 * Saved flow parameters read in getContentViewLayoutId; result "0" adds the flow-entry poster.
	 */
	private FlowParamsInfo paramsInfo;
	
}
