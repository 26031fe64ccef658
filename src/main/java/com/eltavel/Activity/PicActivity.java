/*
 * Shows a swipeable gallery of up to six images passed in the launching intent, with a page
 * counter, a favorite toggle stored through BaseDAO, and sharing to three targets. onCreate
 * collects the non-empty image URLs into list, feeds them to ImageAdapter on the ViewFlow, then
 * sets up the share SDK and reads the favorite state. Sharing first fetches a fixed share image
 * into external storage on a worker thread. It then hands the local path back to the main thread
 * through handler, which dispatches on the tag. returnBitMap is a separate loader that checks the
 * application-wide soft-reference cache, then the file cache, then downloads on a single-thread
 * executor and reports back through ImageCallback.
 */
package com.eltavel.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavel.Util.Declare;
import com.eltavel.Util.ImageFileCache;
import com.eltavel.database.BaseDAO;
import com.eltavel.database.FavoriteDBInfo;
import com.eltavel.info.FavoriteInfo;
import com.nordaren.android.share.ShareUtil;
import com.nordaren.util.AdapterHolder;
import com.nordaren.util.BaseAdapter;
import com.nordaren.util.HttpResponseValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class PicActivity extends Activity implements View.OnClickListener{
	private Dialog dialog;
	private AdapterHolder holder;
	private FavoriteInfo info;
	ViewFlow viewFlow;
	/**
	 * Taken from the Declare application object, so entries outlive this activity; soft references
	 * let the VM reclaim bitmaps, which is why every read must check get() for null.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache ;
	private BaseDAO dao;
	private ArrayList<String> list;
	/**
	 * Comma-joined full-size URLs of the slots that are present, built in onCreate; a comma is
	 * added only when something precedes it, so slots 2 and 5 alone give two URLs and one comma.
	 */
	private StringBuilder shareImageSb=new StringBuilder();
	/**
	 * One worker thread, so downloads submitted by returnBitMap run one at a time in submission
	 * order.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);// 单个线程执行下载任务
	private ImageView favoriteView;
	private String imageInfo;
	private View parent;
	private TextView moreFavoriteText;
	private ShareUtil util;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The application object must be a Declare or this cast throws ClassCastException.
		Declare declare =  (Declare)getApplicationContext();
		util=ShareUtil.getInstance(this);
		imageCache = declare.getImageCache();
		super.onCreate(savedInstanceState);
		View parent = getLayoutInflater().inflate(R.layout.pic, null);
		holder = new AdapterHolder(parent);
		setContentView(parent);
		favoriteView = (ImageView)findViewById(R.id.app_favorite_icon);
		Bundle bundle =getIntent().getExtras();
		list = new ArrayList<String>();
		// Extras are required: with no extras bundle every getString call below throws
		// NullPointerException.
		imageInfo = bundle.getString("imageInfo");
		info = new FavoriteInfo();
		info.album = false;
		info.type = 2;
		info.contentUrl = bundle.getString("contentUrl");
		info.imgUrl1 = bundle.getString("imgUrl1");
		info.imgUrl1_100 = bundle.getString("imgUrl1_100");
		info.imgUrl1_320 = bundle.getString("imgUrl1_320");
		info.imgUrl2 = bundle.getString("imgUrl2");
		info.imgUrl2_100 = bundle.getString("imgUrl2_100");
		info.imgUrl2_320 = bundle.getString("imgUrl2_320");
		info.imgUrl3 = bundle.getString("imgUrl3");
		info.imgUrl3_100 = bundle.getString("imgUrl3_100");
		info.imgUrl3_320 = bundle.getString("imgUrl3_320");
		info.imgUrl4 = bundle.getString("imgUrl4");
		info.imgUrl4_100 = bundle.getString("imgUrl4_100");
		info.imgUrl4_320 = bundle.getString("imgUrl4_320");
		info.imgUrl5 = bundle.getString("imgUrl5");
		info.imgUrl5_100 = bundle.getString("imgUrl5_100");
		info.imgUrl5_320 = bundle.getString("imgUrl5_320");
		info.imgUrl6 = bundle.getString("imgUrl6");
		info.imgUrl6_100 = bundle.getString("imgUrl6_100");
		info.imgUrl6_320 = bundle.getString("imgUrl6_320");
		info.title = imageInfo;
		String endWith="";
		
		// Each slot is taken only if non-null and non-empty, so gaps are skipped and list stays
		// compact; with slots 1 and 3 set, list has two entries and the pager shows two pages.
		if(bundle.getString("imgUrl1"+endWith)!=null &&!"".equals(bundle.getString("imgUrl1"+endWith))){
			list.add(bundle.getString("imgUrl1"+endWith));
			shareImageSb.append(info.imgUrl1);
		}
		if(bundle.getString("imgUrl2"+endWith)!=null &&!"".equals(bundle.getString("imgUrl2"+endWith))){
			list.add(bundle.getString("imgUrl2"+endWith));
			if(shareImageSb.length()>0)shareImageSb.append(",");
			shareImageSb.append(info.imgUrl2);
		}
		if(bundle.getString("imgUrl3"+endWith)!=null &&!"".equals(bundle.getString("imgUrl3"+endWith))){
			list.add(bundle.getString("imgUrl3"+endWith));
			if(shareImageSb.length()>0)shareImageSb.append(",");
			shareImageSb.append(info.imgUrl3);
		}
		if(bundle.getString("imgUrl4"+endWith)!=null &&!"".equals(bundle.getString("imgUrl4"+endWith))){
			list.add(bundle.getString("imgUrl4"+endWith));
			if(shareImageSb.length()>0)shareImageSb.append(",");
			shareImageSb.append(info.imgUrl4);
		}
		if(bundle.getString("imgUrl5"+endWith)!=null &&!"".equals(bundle.getString("imgUrl5"+endWith))){
			list.add(bundle.getString("imgUrl5"+endWith));
			if(shareImageSb.length()>0)shareImageSb.append(",");
			shareImageSb.append(info.imgUrl5);
		}
		if(bundle.getString("imgUrl6"+endWith)!=null &&!"".equals(bundle.getString("imgUrl6"+endWith))){
			list.add(bundle.getString("imgUrl6"+endWith));
			if(shareImageSb.length()>0)shareImageSb.append(",");
			shareImageSb.append(info.imgUrl6);
		}

		final int size = list.size();
		// No usable image: the user is told and the activity finishes; the else branch keeps the
		// pager, share SDK and DAO from being set up, so dao stays null on this path.
		if (size == 0) {
			Toast.makeText(getApplicationContext(), "没有图片", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			ImageAdapter myAdapter = new ImageAdapter(this);

			myAdapter.setListObj(list);
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);
			myAdapter.setParentView(viewFlow);
			final TextView tvPage = (TextView) findViewById(R.id.tvPage);
			// The label starts at 1 because the adapter is attached at position 0 on the next
			// lines.
			final String s = 1+"/"+list.size();
			tvPage.setText("("+s+") "+imageInfo);
			viewFlow.setAdapter(myAdapter, 0);
			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);//设置页标
			viewFlow.setFlowIndicator(indic);
			viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
				@Override
				public void onSwitched(View view, int position) {

					// ViewFlow positions are zero-based, so page 3 of 5 arrives as position 2 and
					// is shown as 3/5.
					final String s = (position + 1) + "/" + list.size();
					tvPage.setText("("+s+") "+imageInfo);
				}

			});
			util.initSDK();
			initFavorite();
		}

	}
	
	  protected void dismissDialog(){
	  	  if(dialog!=null && dialog.isShowing()){
	  	  	dialog.dismiss();
	  	  }
	  }
	  
	  /**
	   * Creates one non-cancelable dialog on first use and reuses it; the isShowing check keeps
	   * repeated calls from showing it twice.
	   */
	  protected void showProgress(){
	  	  if(dialog==null){
	  	  	dialog=new Dialog(this,R.style.dialog_mine);
	  		dialog.setContentView(R.layout.dialog_progress);
	  		dialog.setCancelable(false);
	  	  }
	  	  if(!dialog.isShowing()){
	  	  	dialog.show();
	  	  }
	  }
	
	/**
	 * Must run after info is filled, because the DAO lookup matches on that record; the icon is
	 * refreshed even when no saved record exists.
	 */
	void initFavorite(){
		dao = new BaseDAO(this, new FavoriteDBInfo());
		if(dao.exists(info)){
			info.favorite = true;
		}
		setFavoriteIcon();
	}
	/**
	 * Returns a bitmap immediately when the memory or file cache has it; otherwise it returns
	 * null, queues a download, and delivers the bitmap later through imageCallback. The Handler is
	 * built while the Runnable is constructed, so it binds to the calling thread's Looper, and the
	 * callback runs on that thread.
	 */
	public Bitmap returnBitMap(final String url,final ImageCallback imageCallback) {
		if (imageCache.containsKey(url)) {
			SoftReference<Bitmap> softReference = imageCache.get(url);
			Bitmap bitmapp = softReference.get();
			if (bitmapp != null) {
				return bitmapp;
			}
		}

        ImageFileCache fileCache = new ImageFileCache(this);
		Bitmap bitmap = fileCache.getImage(url);
		// A null result is also stored; a later call finds the key but a null referent, so it
		// falls through to the file cache again instead of returning a stale hit.
		imageCache.put(url, new SoftReference<Bitmap>(bitmap));

		if (bitmap == null) {
			executorService.submit(new Runnable() {
				final Handler handler = new Handler() {
					public void handleMessage(Message message) {
						imageCallback.imageLoaded((Bitmap) message.obj, url);
					}
				};

				@Override
				public void run() {
					Bitmap bitmap = null;
					URL myFileUrl = null;
					try {
						myFileUrl = new URL(url);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					try {
						HttpURLConnection conn = (HttpURLConnection) myFileUrl
								.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
						// 把加载好的图片缓存到cache和SD卡
						imageCache.put(url, new SoftReference<Bitmap>(bitmap));
						ImageFileCache fileCache = new ImageFileCache(PicActivity.this);
						fileCache.saveBmpToSd(bitmap, url);
						is.close();
						// Only reached on a successful download; if an IOException is thrown, no
						// message is sent and imageLoaded is never called.
						Message message = handler.obtainMessage(0, bitmap);
						// 把消息发送到主UI线程
						handler.sendMessage(message);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			return null;
		} else {
			return bitmap;
		}
	}
	
	/**
	 * Receives a bitmap that returnBitMap could not return synchronously, together with its URL,
	 * so callers can match it to the view that asked for it.
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap,String url);
	}
	
	/**
	 * Turning the favorite on stamps the current time in milliseconds and upserts the record;
	 * turning it off deletes it. Either way, the label and icon are redrawn from info.favorite.
	 */
	void setFavorite(boolean favorite){
		info.favorite = favorite;
		if(favorite){
			info.favoriteTime = new Date().getTime();
			dao.insertOrUpdateInfo(info);
			toast("收藏成功");
		}else{
			dao.deleteRecord(info);
			toast("取消收藏成功");
		}
		setFavoriteIcon();
	}
	private void setFavoriteIcon() {
		// The label names the action the next tap will perform, so a favorited item shows the
		// cancel text.
		holder.setText(R.id.more_favorite_lbl, info.favorite ? "取消收藏" : "收藏");
		 holder.setImageResource(R.id.share_favorite_icon,
				 info.favorite ? R.drawable.share_favorite_off_icon : R.drawable.share_favorite_icon);
	}
	private void toast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		case R.id.app_favorite_btn:
			// This button only toggles the panel; the favorite change itself happens through
			// more_favorite_btn.
			holder.changeVisibility(R.id.more_layout);
			break;
		case R.id.more_cancell_btn:
			holder.setVisibility(R.id.more_layout, View.GONE);
			break;
		case R.id.more_wx_btn:
			share("wx");
			break;
		case R.id.more_yx_btn:
			share("yx");
			break;
		case R.id.more_sina_btn:
			share("sina");
			break;
		case R.id.more_favorite_btn:
			// Flips the flag first, then setFavorite persists the new value and shows the matching
			// toast.
			info.favorite = !info.favorite;
			setFavorite(info.favorite);
			break;
		}
	}

	private void share(String tag) {
		// Every share uses the same fixed image; the local file name is derived from its URL by
		// conver.
		String sharedImageUrl = getString(R.string.share_base_url) + "/test_for_demo/ic_launcher.png";
    	doGetImage(sharedImageUrl, Environment.getExternalStorageDirectory() + "/jsxf/" + getPackageName() + "/" + conver(sharedImageUrl), tag);
	}
	 /**
	  * Replaces every '?', ':' and '/' with '_' and appends ".cach", so "a:b/c?d" becomes
	  * "a_b_c_d.cach".
	  */
	 public String conver(String url) {
	    	return url.replaceAll("[?:/]", "_") + ".cach";
		}
	 private HashMap<String, Object> initMaps(String path) {
			// The shared link is the photo page with info.contentUrl appended as the url query
			// value; the same link fills several ShareUtil parameters.
			String url = getString(R.string.share_base_url) + "/ZZBWX/tdmob/demos/photoInfo.jsp?url="+info.contentUrl;
			return util.initParams(null, info.title, url, info.title, path, getString(R.string.share_base_url) + "/test_for_demo/ic_launcher.png", url, null, "江苏先锋", url);
	 }
	/**
	 * Shows the progress dialog on the caller's thread, then downloads on a new thread only when
	 * the file is not already cached. The message is sent whether or not the download succeeded,
	 * so the share step always runs and the dialog is always dismissed.
	 */
	public void doGetImage(final String sharedImageUrl,final String fileName, final String tag) {
		showProgress();
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = WHAT_GET_IMAGE;
				msg.obj = fileName;
				Bundle data = new Bundle();
				data.putString("tag", tag);
				msg.setData(data);
				File f = new File(fileName);
				if (!f.exists()) {
					HttpResponseValue.getFile(sharedImageUrl, 1000 * 15, fileName, null);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Message code that marks a finished share-image fetch for handler.
	 */
	final int WHAT_GET_IMAGE = 1111;
	/**
	 * Created during field initialization, so it runs on the thread that constructed the activity.
	 * It closes the dialog and the panel, then routes the local image path to the share target
	 * named by the tag; an unknown tag only closes the UI.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_GET_IMAGE:
				dismissDialog();
				holder.setVisibility(R.id.more_layout, View.GONE);
				String path = (String)msg.obj;
				String tag = msg.getData().getString("tag");
				if("wx".equals(tag)){
					util.shareToWx(initMaps(path), true);
				}else if("yx".equals(tag)){
					util.shareToYx(initMaps(path), true);
				}else if("sina".equals(tag)){
					util.shareToSina(initMaps(path), true);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Stops the share SDK before the activity is torn down; util is assigned at the start of
		// onCreate, so it is set even when the activity finished early.
		util.stop();
		super.onDestroy();
	}
	
	private void share(){
		util.share(info.title, "http://share.example/post/368.html", "sssss", null, "http://203.0.113.2:8082/test_for_demo/ic_launcher.png", "http://share.example/post/368.html", null, "江苏先锋", "http://share.example/post/368.html");
	}
	/**
	 * Static nested adapter, so it holds no reference to PicActivity; each page inflates
	 * image_item and loads its URL through setHttpImageBit.
	 */
	public static class ImageAdapter extends BaseAdapter<String> {

		public ImageAdapter(Context context) {
			super(context);
		}

		
		@Override
		protected void initView(AdapterHolder holderView, String object, int position) {
			ImageView iv = holderView.getView(R.id.imgView);
			// A null URL leaves the ImageView untouched, so it keeps whatever the layout or a
			// previous bind gave it.
			if (object != null) {
				setHttpImageBit(object, iv);
			}
		}

		@Override
		protected int getLayoutId() {
			return R.layout.image_item;
		}


		@Override
		protected int[] getViewIds() {
			return new int[]{R.id.imgView};
		}
		 @Override
		 public int getDefaultImage(int what){ //大图默认图片
				return R.drawable.app_load4_3_big;
		 }
	//图片加载完成回调
	@Override
	public void onAfterLoad(ImageView imgView) {
		// The progress view sits in the same parent as the image; the null check allows item
		// layouts that have no progress view.
		View parent = (View) imgView.getParent();
		View progressBar = parent.findViewById(R.id.tdxx_pic_progress);
		if(progressBar!=null)progressBar.setVisibility(View.GONE);
	}
	}

}
