/*
 * Shows a grid of picture entries and opens a detail screen for the one tapped. initViews fetches
 * the list JSON on a worker thread and hands it to listHandler, which builds a fresh GridView
 * backed by GridViewPicAdapter and swaps it into linList. A tap fetches that entry's content JSON
 * on another thread, and resultHandler either shows a toast or starts PicActivity with the image
 * URLs and caption. returnBitMap looks for a bitmap in the shared soft-reference map, then the
 * file cache, then downloads it on a one-thread executor. The options menu runs UpGrade, which
 * compares the server's version code with the installed one, downloads the APK with a progress bar
 * and opens the installer.
 */
package com.eltavel.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavel.Util.Declare;
import com.eltavel.Util.FileUtil;
import com.eltavel.Util.ImageFileCache;
import com.eltavel.Util.InitValue;
import com.nordaren.util.AdapterHolder;
import com.nordaren.util.BaseAdapter;
import com.nordaren.util.widget.GridView;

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
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class MainTpActivity  extends TdxxBaseActivity {
	/**
	 * Replaced by a newly inflated grid on every successful list load.
	 */
	private GridView lv;
	/**
	 * Parsed list rows; the adapter indexes this by position, so it must be the same list passed
	 * to setListObj.
	 */
	private ArrayList<Map<String, String>> data;
	/**
	 * Shared through the application object and assigned in initViews, so it must be set before
	 * returnBitMap runs; keys are image URLs, and a cleared soft reference counts as a miss.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache;
	
	@Override
	public void onBackPressed() {
		this.onBack(R.string.toast_quit_jsxf_hint);
	}

	/**
	* @category 菜单
	*/	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    this.getMenuInflater().inflate(R.menu.menu, menu);
	    return true;
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread; msg.obj must be the result map from the initViews worker, and msg.what is ignored.
	 */
	Handler listHandler = new Handler() {  
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {   
			dismissDialog();
			onLoadPicListData((Map)msg.obj);
		}
	};
	
	/**
	 * A status of "0" or "01" counts as success and "message" holds the list JSON; any other
	 * status only shows a toast and leaves the current views in place.
	 */
	private void onLoadPicListData(Map<String, String> resMap){
    	// 加入布局，在这里布局是由GridView替换
		LinearLayout lin = (LinearLayout) findViewById(R.id.linList);
		LayoutInflater inflater = LayoutInflater.from(this);
    	if("0".equals(resMap.get("status")) || "01".equals(resMap.get("status"))){
    		String jsonStr = resMap.get("message");
    		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.gridview, null);
    		// The inflated root is discarded in favour of its listLayout child, whose first child
    		// must be the GridView.
    		layout = (LinearLayout) layout.findViewById(R.id.listLayout);
	    	lv = (GridView) layout.getChildAt(0);
            try {
				data = (ArrayList<Map<String, String>>) InitValue.getListPicData(jsonStr, 0, -1);
				GridViewPicAdapter adapterPic = new GridViewPicAdapter(MainTpActivity.this);
				adapterPic.setParentView(lv);
	        	adapterPic.setListObj(data);
	        	lv.setAdapter(adapterPic);
	        	// Reads the URL and caption back from the clicked cell's TextViews rather than
	        	// from data.
	        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						final TextView tvUrl = (TextView) view.findViewById(R.id.tvUrl);
						final TextView imgInfoTxt = (TextView) view.findViewById(R.id.tvTpinfo);
						showProgress();
						// Network work runs off the UI thread; the outcome always reaches
						// resultHandler, with what 2 plus a bundle on success and what 1 on a bad
						// status or any exception.
						new Thread(new Runnable() {
							public void run() {
								try {
									String contentUrl = tvUrl.getText().toString().trim();
									Map<String, String> resMap = InitValue.getUriContentJsonStr(MainTpActivity.this, contentUrl);
									if("0".equals(resMap.get("status")) || "01".equals(resMap.get("status"))){
										Map<String, String> m = InitValue.getPicContentData(resMap.get("message"));
										Bundle bundle = new Bundle();
							        	bundle.putString("contentUrl", contentUrl);
							        	// Copies six full image URLs and their _320 and _100
							        	// variants; a key missing from the content map is stored
							        	// as null.
							        	String[] values = new String[]{
												"imgUrl1","imgUrl2","imgUrl3","imgUrl4","imgUrl5","imgUrl6",
												"imgUrl1_320","imgUrl1_100",
												"imgUrl2_320","imgUrl2_100",
												"imgUrl3_320","imgUrl3_100",
												"imgUrl4_320","imgUrl4_100",
												"imgUrl5_320","imgUrl5_100",
												"imgUrl6_320","imgUrl6_100"
									        };
							        	for(int i = 0; i < values.length; i++){
							        		bundle.putString(values[i], m.get(values[i]));
							        	}
										// Appending "" turns the CharSequence into a String.
										bundle.putString("imageInfo", imgInfoTxt.getText() + "");
							            Message msg = new Message();
							            msg.what = 2;
							            msg.setData(bundle);
							            resultHandler.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.what = 1;
										resultHandler.sendMessage(msg);
									}
								} catch (Exception e) { 
									e.getStackTrace();
									Message msg = new Message();
									msg.what = 1;
									resultHandler.sendMessage(msg);
								}
							}
						}).start();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
            // Clearing first makes a repeated load replace the old grid instead of stacking a
            // second one under it.
            lin.removeAllViews();
            lin.addView(layout);
    	} else {
    		Toast.makeText(this, "数据加载失败，请检查网络。", Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 *  显示图片
	 * @param url
	 * @param imageCallback
	 * @return Bitmap
	 */
	public Bitmap returnBitMap(final String url, final ImageCallback imageCallback) {  
		// Returns the bitmap at once when memory or file cache has it; otherwise starts a
		// background download and returns null, and the image later arrives through imageCallback.
		Bitmap bitmap = null;
        if (imageCache.containsKey(url)) {
	          SoftReference<Bitmap> softReference = imageCache.get(url);
	          bitmap = softReference.get();
	          if (bitmap != null) {
	        	  return bitmap;
	          }
         }
	    ImageFileCache fileCache = new ImageFileCache(MainTpActivity.this);
	    bitmap = fileCache.getImage(url);
	    // The file-cache result is stored even when null; the next call then sees a null referent
	    // and falls through again.
	    imageCache.put(url, new SoftReference<Bitmap>(bitmap));
	    if (bitmap != null)
	          return bitmap;
	    // 如果本地也没有的话，就从网络上下载图片
		executorService.submit(new Runnable() {
	         // This field is initialised when the Runnable is constructed, on the thread calling
	         // returnBitMap, so the callback runs on that thread's Looper.
	         final Handler handler = new Handler() {
	               @Override
	               public void handleMessage(Message message) {
	            	   imageCallback.imageLoaded((Bitmap) message.obj, url);
	               }
	          };
		     @Override
		     public void run() {
		         URL myFileUrl = null;
		         Bitmap bitmap = null;
		         try {
		             myFileUrl = new URL(url);
		         } catch (MalformedURLException e) {
		               e.printStackTrace();
		         }
		         try {
		        	 	// 获得连接
		               HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
		               // 设置输入流
		               conn.setDoInput(true);
		               // 连接
		               conn.connect();
		               // 获得输入流
		               InputStream is = conn.getInputStream();
		               // 将返回的输入流转换成imageBitmap
		               bitmap = BitmapFactory.decodeStream(is);
		               // The memory cache is updated before the file is written, so a later call
		               // can hit memory even while the save is in progress.
		               imageCache.put(url, new SoftReference<Bitmap>(bitmap));
		               // 保存图片
		               ImageFileCache fileCache = new ImageFileCache(MainTpActivity.this);
		               fileCache.saveBmpToSd(bitmap, url);
		               // 关闭流
		               is .close();
		               // 获取一个Message对象，设置what为0
		               Message message = handler.obtainMessage(0, bitmap);
		               // 发送消息
		               handler.sendMessage(message);
		         } catch (IOException e) {
		               e.printStackTrace();
		         }
		      }
	    });
		return null;
  }

  /**
   * 回调显示图片
   */
  public interface ImageCallback {
	    /**
	     * imageBitmap is whatever BitmapFactory.decodeStream returned, which is null for data it
	     * cannot decode; imageUrl lets the receiver match the result to its view.
	     */
	    public void imageLoaded(Bitmap imageBitmap, String imageUrl);
  }

  /**
   * 获取缓存加载图片
   *
   */
  private ExecutorService executorService = Executors.newFixedThreadPool(1);
  
	private class GridViewPicAdapter extends BaseAdapter<Map<String, String>> {
	        public GridViewPicAdapter(Context c){
	        	super(c);
	        }
	        @Override
			protected int getLayoutId() {
				return R.layout.gridview_item;
			}
	   		@Override
	   		protected int[] getViewIds() {
	   			return new int[] {R.id.tvTpinfo, R.id.ivTp, R.id.tvUrl};
	   		}
			@Override
			public int getDefaultImage(int imageId) {
				// The same placeholder drawable is used for every image id.
				return R.drawable.app_load4_3;
			}
			@Override
			protected void initView(AdapterHolder holderView, Map<String, String> item, int position) {
				//Getting views
            	TextView title = (TextView) holderView.getView(R.id.tvTpinfo);
                ImageView iv1= (ImageView) holderView.getView(R.id.ivTp);
                TextView tvUrl = (TextView) holderView.getView(R.id.tvUrl);
                //Setting views values
                if(item != null) {
                	// Each row must carry imgInfo and contentUrl; a missing value makes toString
                	// throw.
                	title.setText(item.get("imgInfo").toString());
                	// The content URL is kept in the cell's view so the click handler can read it
                	// back.
                	tvUrl.setText(item.get("contentUrl").toString());
                	String imgUrl = data.get(position).get("imgUrl1");
                	if(imgUrl == null || "".equals(imgUrl)){
                		imgUrl = data.get(position).get("imgUrl1");
                    }
					setHttpImageBit(imgUrl, iv1);
	            }
			}
	   }
	
	/**
	 * Also used by the initViews worker for failures; any what other than 1 or 2 only dismisses
	 * the dialog.
	 */
	Handler resultHandler = new Handler() {  
		public void handleMessage(Message msg) { 
			dismissDialog();
			if(msg.what == 1){
				Toast.makeText(MainTpActivity.this, "数据加载失败，请检查网络。", Toast.LENGTH_LONG).show();
			}else if(msg.what == 2){ 
				Intent intent = new Intent();
				intent.setClass(MainTpActivity.this, PicActivity.class);
				intent.putExtras(msg.getData());
				startActivity(intent);
			}
		}
	};

	@Override
	protected int getContentViewLayoutId() {
		// A window feature only takes effect before content is set, so this relies on being called
		// before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return R.layout.main_tp;
	}
	
	@Override
	protected void initViews() {
		this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final Declare declare = (Declare) this.getApplicationContext();
		// Must run before any image load, because returnBitMap reads imageCache.
		this.imageCache = declare.getImageCache();
		
		showProgress();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> resMap = InitValue.getUriListJsonStr(MainTpActivity.this, getString(R.string.tupiannewListUri));
					// An empty result sends nothing, so the grid stays empty with no toast.
					if(!resMap.isEmpty()){
						Message msg = new Message();
						msg.what = 1;
						msg.obj = resMap;
						listHandler.sendMessage(msg);						
					}
					dismissDialog();
				} catch (Exception e) { 
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 1;
					resultHandler.sendMessage(msg);
				}
			}
		}).start();
		
	}
	@Override
	protected void setViewData() {
		
	}

	/**
	 * A new instance is made for each menu tap; its fields are shared by the check thread, the UI
	 * handler and the download thread.
	 */
	public class UpGrade{
		private ProgressDialog pBar;
		/**
		 * Stays -1 until the server reply has been parsed.
		 */
		private double newVerCode = -1;
		private int newApkSize = 0;
		private String apkUrl = "";
		/**
		 * Built on the thread that creates UpGrade, the main thread in onOptionsItemSelected, so
		 * posted runnables run on the UI thread.
		 */
		private Handler handler = new Handler();
		private Thread downloadThread = null;

		/**
		 * Compares the codes as doubles: for example, server "12" against installed 11 shows the
		 * update dialog, and 11 against 11 shows the up-to-date toast; a non-success status or an
		 * exception is only logged or ignored.
		 */
		private void checkNewVersion(final String uri) { 
			new Thread(){
				public void run() {
					try {
						Map<String, String> resVerMap = InitValue.getVersionJsonStr(MainTpActivity.this, uri);
						if("0".equals(resVerMap.get("status")) || "01".equals(resVerMap.get("status"))){
							Map<String, String> m = InitValue.getVerContentData(resVerMap.get("message"));
							apkUrl = m.get("apkUrl").trim();
							newVerCode = Double.parseDouble(m.get("verCode").trim());
							if (newVerCode > getVerCode(MainTpActivity.this)) {
								notifyUpdate();
							} else {
								showInfo();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

		/**
		 * Returns -1 when the package is not found, so any non-negative server code then counts as
		 * newer.
		 */
		private double getVerCode(Context context) {
			int verCode = -1;
			try {
				verCode = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				
			} catch (PackageManager.NameNotFoundException e) {}
			return verCode;
		}

		/**
		 * Posted to the UI thread because it is called from the check thread.
		 */
		private void notifyUpdate() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					doNewVersionUpdate();
				}
			});
		}

		private void showInfo() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainTpActivity.this, "已经是最新版本。", Toast.LENGTH_SHORT)
					.show();
				}
			});
		}

		private void doNewVersionUpdate() {
			Dialog dialog = new AlertDialog.Builder(MainTpActivity.this)
					.setTitle("软件升级")
					.setMessage("检测到新版本，是否更新？")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// A new progress dialog is built for each confirmation; its cancel
							// button interrupts the download thread, which checks for interruption
							// between reads.
							pBar = new ProgressDialog(MainTpActivity.this);
							pBar.setTitle("正在下载");
							pBar.setMessage("请稍候...");
							pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pBar.setButton("取消",new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									if(downloadThread != null){};
									downloadThread.interrupt();									
								}
							});
							
							downFile(apkUrl);						}
					})
					.setNegativeButton("暂不更新",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();// 创建
			// 显示对话框
			dialog.show();
		}
		/**
		 * The URLConnection is used only to read the content length into newApkSize; the bytes
		 * themselves come from the HttpClient request.
		 */
		private void downFile(final String url) {
			pBar.show();
			downloadThread = new Thread(){
				@Override
				public void run() {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					try {
						URL url1 = new URL(url);
						HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
						newApkSize = connection.getContentLength();
						HttpResponse response = client.execute(get);
						HttpEntity entity = response.getEntity();
						entity.getContentLength();
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if (is != null) {
							File destDir = new File(Environment.getExternalStorageDirectory(), "download");
							if (!destDir.exists()) {
								destDir.mkdirs();
							}
							// update rebuilds this same path from apkUrl, so the two file names
							// must stay in step.
							File file = new File(Environment.getExternalStorageDirectory(),"download/"+ FileUtil.convertUrlToFileName(apkUrl));
							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							// Ends at end of stream or on interrupt; an interrupted download is
							// never passed to the installer because down runs only when not
							// interrupted.
							while (!isInterrupted()) {
								ch = is.read(buf);
								if (ch == -1) {
									break;
								}
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								// Percentage of the expected size: for example, 512000 of 1024000
								// bytes gives 0.5, which becomes 50.
								double sizeD= (double)count/(double)newApkSize;
								int size = (int) (sizeD * 100);
								pBar.setProgress(size);
							}
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (!isInterrupted()) {
							down();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			downloadThread.start();
		}
		/**
		 * Hops to the UI thread to close the progress bar and then launch the installer.
		 */
		private void down() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					pBar.cancel();
					update();
				}
			});
			
		}
		private void update() {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The APK MIME type routes the intent to the package installer; this screen then
			// finishes.
			intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"download/"+ FileUtil.convertUrlToFileName(apkUrl))),"application/vnd.android.package-archive");
			startActivity(intent);
			MainTpActivity.this.finish();
		}
	}
	
	/**
	* @category 单击事件
	*/	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Refresh runs the version check, not a reload of the list.
	    case R.id.menuRefresh:
            UpGrade mUpGrade = new UpGrade();
            mUpGrade.checkNewVersion(getString(R.string.banbenxinxiUri));
	        break;
	    case R.id.menuAbout:
	        new AlertDialog.Builder(MainTpActivity.this).setTitle(getString(R.string.alertTitle)).setMessage(getString(R.string.alertInfo)).setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
	        }).show();
	        break;
	    case R.id.menuExit:
            // Exit follows the same path as the back key.
            onBackPressed();
	        break;
	    }
	    // The superclass is called for every item, handled or not.
	    return super.onOptionsItemSelected(item); 
	}

	/**
	 * Left empty; this screen does not use request callbacks.
	 */
	@Override
	public void onAfterRequest(Object result, int resultType,
			int requestCode, Serializable tag, int... progressParams) {
	}

	/**
	 * Left empty; no views here route clicks through this method.
	 */
	@Override
	public void onClick(View v) {
	}
}
