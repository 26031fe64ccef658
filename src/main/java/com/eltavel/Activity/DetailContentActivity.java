/*
 * Shows one news item whose title, date, text and image URLs arrive as intent extras, and lets the
 * user favorite it or share it. Favorite state is read from and written to the favorites table
 * through BaseDAO, and the label and icon are refreshed after each change. Sharing runs on a
 * worker thread that downloads a fixed icon to external storage, then posts WHAT_GET_IMAGE to the
 * main-thread handler, which calls ShareUtil with that file's path. getContentViewLayoutId sets up
 * the shared memory cache and the file cache that returnBitMap reads.
 */
package com.eltavel.Activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavel.Util.Declare;
import com.eltavel.Util.ImageFileCache;
import com.eltavel.database.BaseDAO;
import com.eltavel.database.FavoriteDBInfo;
import com.eltavel.info.FavoriteInfo;
import com.nordaren.android.share.ShareUtil;
import com.nordaren.util.AsyncImageLoader;
import com.nordaren.util.HttpResponseValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class DetailContentActivity extends TdxxBaseActivity implements View.OnClickListener {

	/**
	 * Every image type gets the same 4:3 placeholder.
	 */
	@Override
	public int getDefaultImage(int type) {
		return R.drawable.app_load4_3_big;
	}

	private ImageView favoriteView;
	private FavoriteInfo info;
	private BaseDAO dao;
	private AsyncImageLoader imageLoader;
	private ShareUtil util;
	private Map<String, SoftReference<Bitmap>> imageCache;
	private ImageFileCache fileCache;

	/**
	 * Sizes the view to full screen width at a 4:3 ratio; for example, a width of 1080 px gives a
	 * height of round(810.0) = 810.
	 */
	private void initImage(ImageView imgView) {
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = Math.round(width * 3.0F / 4.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		imgView.setLayoutParams(params);
	}

	/**
	 * util is assigned in initViews, so this assumes initViews has already run.
	 */
	@Override
	protected void onDestroy() {
		util.stop();
		super.onDestroy();
	}

	/**
	 * The share link puts info.contentUrl after "url=" exactly as it is, and the same link fills
	 * several ShareUtil slots; filePath is the local image fetched by share.
	 */
	private HashMap<String, Object> initMaps(String filePath) {
		String url = getString(R.string.share_base_url) + "/ZZBWX/tdmob/demos/newsInfo.jsp?url="+info.contentUrl;
		return util.initParams(null, info.title, url, info.title, filePath,
				getString(R.string.share_base_url) + "/test_share/ic_launcher.png", url, null,
				"江苏先锋", url);
	}

	/**
	 * Every target shares the same launcher icon, cached under /jsxf/<package>/ with a name from
	 * conver, so only the first share needs a download; tag travels with the message to pick the
	 * target.
	 */
	private void share(String tag) {
		String imageUrl = getString(R.string.share_base_url) + "/test_share/ic_launcher.png";
		doGetImage(imageUrl, Environment.getExternalStorageDirectory()
				+ "/jsxf/" + getPackageName() + "/" + conver(imageUrl), tag);
	}

	/**
	 * Builds a path under the pictures folder; dir already ends in "/", so the result contains
	 * "//".
	 */
	private String getFile(String url) {
		String dir = Environment.getExternalStorageDirectory() + "/jsxf/"
				+ getPackageName() + "/pictures/";
		return dir + "/" + conver(url);
	}
	public String conver(String url) {
		url = String.format("%s.cach", url.replaceAll("[?:/]", "_"));
		return url;
	}


	final int WHAT_GET_IMAGE = 1111;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_GET_IMAGE:
				// The worker thread in doGetImage posts this message, so the progress shown there
				// is dismissed here on the main thread, and the share panel is closed before the
				// share screen opens.
				dismissDialog();
				holder.setVisibility(R.id.more_layout, View.GONE);
				String filePath = (String) msg.obj;
				String tag = msg.getData().getString("tag");
				// A tag other than "wx", "yx" or "sina" only closes the dialog and the panel.
				if ("wx".equals(tag)) {
					util.shareToWx(initMaps(filePath), true);
				} else if ("yx".equals(tag)) {
					util.shareToYx(initMaps(filePath), true);
				} else if ("sina".equals(tag)) {
					util.shareToSina(initMaps(filePath), true);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The download is skipped when the file already exists. The message is sent whether or not
	 * HttpResponseValue.getFile produced the file, so the handler always receives the path.
	 */
	public void doGetImage(String imageUrl, String fileName, String tag) {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = WHAT_GET_IMAGE;
				msg.obj = fileName;
				Bundle bundle = new Bundle();
				bundle.putString("tag", tag);
				msg.setData(bundle);
				File file = new File(fileName);
				if (!file.exists()) {
					HttpResponseValue.getFile(imageUrl, 15000, fileName, null);
				}
				handler.sendMessage(msg);
			};
		}

		.start();

	}

	/**
	 * A stored match only sets the flag; an unmatched item keeps the default value that
	 * FavoriteInfo gives it.
	 */
	void initFavorite() {
		dao = new BaseDAO(DetailContentActivity.this, new FavoriteDBInfo());
		if (dao.exists(info)) {
			info.favorite = true;
		}
		setFavoriteIcon();

	}

	private void setFavoriteIcon() {
		holder.setText(R.id.more_favorite_lbl, info.favorite ? "取消收藏" : "收藏");
		holder.setImageResource(
				R.id.share_favorite_icon,
				info.favorite ? R.drawable.share_favorite_off_icon
						: R.drawable.share_favorite_icon);

	}

	/**
	 * Looks in three places: the soft-reference memory cache, then the file cache, then the
	 * network. When it has to download, it returns null at once and hands the bitmap to
	 * imageCallback later. imageHandler is a field initializer of the anonymous Thread, so it is
	 * built on the calling thread and the callback runs on that thread's looper.
	 */
	public Bitmap returnBitMap(final String url, final ImageCallback imageCallback){
		 Bitmap bitmap=null;
		  if (imageCache.containsKey(url)) {
			  SoftReference<Bitmap> softReference=imageCache.get(url);
			  bitmap=softReference.get();
			  if (bitmap!=null) {
					return bitmap;
				}
		  }
		  if (bitmap==null) {
			   //缓存中没有图像，则从SD卡中读取
			bitmap=fileCache.getImage(url);
			if(bitmap==null){
				  new Thread() {
					  final Handler imageHandler=new Handler(){
						  public void handleMessage(Message message) {
							  imageCallback.imageLoaded((Bitmap)message.obj,url);
						  }
					  };
					  @Override
					  public void run() {
						   URL myFileUrl=null;
						   try{
							myFileUrl=new URL(url);
						   } catch (MalformedURLException e) {
							e.printStackTrace();
							return;
						   }
						    try {
							    HttpURLConnection conn=(HttpURLConnection)myFileUrl.openConnection();
							    conn.setDoInput(true);
							    conn.connect();
							    InputStream is=conn.getInputStream();
							    Bitmap bitmap=BitmapFactory.decodeStream(is);
							    fileCache.saveBmpToSd(bitmap, url);
							    // Both caches are filled before the callback fires, so a repeat
							    // call for this url can return straight from memory or disk.
							    imageCache.put(url, new SoftReference<Bitmap>(bitmap));
							    is.close();
							    Message message=imageHandler.obtainMessage(0,bitmap);
							    imageHandler.sendMessage(message);
						   } catch (IOException e) {
							e.printStackTrace();
						   }
					  };
				  }.start();
			}
		  }
		  return bitmap;
	}
	// 接口回调
	  public interface ImageCallback {
		  public void imageLoaded(Bitmap bitmap,String imageUrl);
	  }
	   

	/**
	 * This screen sends no requests through the base class, so the callback is left empty.
	 */
	@Override
	public void onAfterRequest(Object result, int result_code, int req_code,
			Serializable data, int... progress) {

	}
	/**
	 * requestWindowFeature has to run before content is set, so it sits in the method that
	 * supplies the layout. The image cache is the application-wide map held by Declare, which
	 * every screen shares.
	 */
	@Override
	protected int getContentViewLayoutId() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Declare declare=(Declare) getApplicationContext();
		imageCache=declare.getImageCache();
		fileCache=new ImageFileCache(this);
		imageLoader=new AsyncImageLoader();
		return R.layout.detail_content;
	}
	@Override
	protected void initViews() {
		util = ShareUtil.getInstance(this);
		info = new FavoriteInfo();
		info.type = 0;
		Bundle bundle = getIntent().getExtras();
		info.title = bundle.getString("title");
		info.createDate = bundle.getString("createDate");
		info.content = bundle.getString("content");
		info.imgUrl1 = bundle.getString("imgUrl1");
		info.imgUrl2 = bundle.getString("imgUrl2");
		info.imgUrl3 = bundle.getString("imgUrl3");
		info.contentUrl = bundle.getString("contentUrl");
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		TextView tvCreateTime = (TextView) findViewById(R.id.tvCreateTime);
		TextView tvContent = (TextView) findViewById(R.id.tvContent);
		ImageView ivContenImg = (ImageView) findViewById(R.id.ivContenImg);
		favoriteView = (ImageView) findViewById(R.id.app_favorite_icon);
		tvTitle.setText(info.title);
		tvCreateTime.setText(info.createDate);
		tvContent.setText(info.content);
		// The image falls back from imgUrl3 to imgUrl1; for example, imgUrl3 "" with imgUrl1
		// "a.jpg" shows a.jpg, and an empty result hides the view.
		String imgUrl = info.imgUrl3;
		if (imgUrl == null || "".equals(imgUrl)) {
			imgUrl = info.imgUrl1;
		}
		if ("".equals(imgUrl)) {
			ivContenImg.setVisibility(View.GONE);
		} else {
			ivContenImg.setVisibility(View.VISIBLE);
			 initImage(ivContenImg);
			    setHttpImageBit(imgUrl,ivContenImg);
		}
		initFavorite();
	}
	@Override
	protected void setViewData() {

	}
	/**
	 * true stores the item with the current epoch time in milliseconds, which FavoriteActivity
	 * sorts by; false deletes the row. The label and icon are refreshed either way.
	 */
	void setFavorite(boolean favorite) {
		info.favorite = favorite;
		if (favorite) {
			info.favoriteTime = new Date().getTime();
			dao.insertOrUpdateInfo(info);
			toast("收藏成功");
		} else {
			dao.deleteRecord(info);
			toast("取消收藏成功");
		}
		setFavoriteIcon();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		case R.id.app_favorite_btn:
			// The favorite button only shows or hides more_layout, the panel that holds the share
			// buttons and the actual favorite toggle.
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
			// The in-memory flag is flipped first, and setFavorite then saves or deletes to match
			// it.
			info.favorite = !info.favorite;
			setFavorite(info.favorite);
			break;
		default:
			break;
		}
	}
	
}
