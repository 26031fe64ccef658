/*
 * Shows one video item built from intent extras, and lets the user favorite it, share it, play it
 * from the network, download it to external storage and play the local copy. Network work runs on
 * background threads that report back through handlers as integer message codes. The handlers run
 * on the main thread and update the file size label, the progress dialog and which play button is
 * visible. The worker threads and the handlers share fileLength, downedFileLength and
 * savePathString. initViews must run before the click handlers, because every method reads the
 * info object it builds.
 */
package com.eltavel.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavel.Util.Declare;
import com.eltavel.Util.FileUtil;
import com.nordaren.util.HttpResponseValue;
import com.eltavel.Util.ImageFileCache;
import com.eltavel.database.BaseDAO;
import com.eltavel.database.FavoriteDBInfo;
import com.eltavel.info.FavoriteInfo;
import com.eltavel.service.SenderService;
import com.nordaren.android.share.ShareUtil;
import com.nordaren.util.AsyncImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VideoContentNewActivity extends TdxxBaseActivity implements
		OnClickListener {

	private FavoriteInfo info;
	/**
	 * Content-Length of the video, written by both the size thread and the download thread; it is
	 * -1 when the server sends no length, and the download loop treats that as an unknown length.
	 */
	private int fileLength;
	private InputStream inputStream;
	private OutputStream outputStream;
	private ProgressDialog pBar;
	private Thread downLoadThread;
	/**
	 * Bytes written so far. Progress case 1 divides it by fileLength.
	 */
	private int downedFileLength = 0;
	/**
	 * Timeout in milliseconds passed to every HttpResponseValue probe in setVodTypeView.
	 */
	private final int FOUND_404_TIMEOUT = 3000;
	/**
	 * Target file under external storage. initViews sets it and DownFile sets it again; handler
	 * cases 4 and 5 delete this path.
	 */
	private String savePathString;
	private ImageView favoriteView;
	private ImageView ivZxbf;
	private ImageView ivBdbf;
	private ImageView ivXzsp;
	private TextView tvContent;
	private TextView tvFileSize;

	/**
	 * Code 0 shows fileLength in megabytes with one decimal, e.g. 5,242,880 bytes / 1024 / 1024 =
	 * 5.0MB; every other code shows N/A.
	 */
	Handler fileSizeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				double temp = fileLength / 1024.00 / 1024.00;
				DecimalFormat df = new DecimalFormat("#0.0");
				tvFileSize.setText("文件大小:" + df.format(temp) + "MB");
				break;
			case 1:
				tvFileSize.setText("文件大小:N/A");
				break;
			default:
				tvFileSize.setText("文件大小:N/A");
				break;
			}
		}
	};

	// Handler处理消息队列
	Handler downLoadHandler = new Handler() {
		// Codes: 0 started, 1 progress, 2 finished, 3 not enough space, 4 error, 5 cancelled. The
		// handler runs on the main thread, so it may touch views and the dialog.
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					Log.i("文件长度----------->",
							pBar.getMax() + "");
					break;
				case 1:
					// The cast to double avoids integer division; e.g. 1,048,576 of 4,194,304
					// gives 0.25, so the bar shows 25 on the dialog's default 0–100 scale.
					double d = downedFileLength / (double) fileLength;
					Log.i("d----------->", d + "");
					int percent = (int) (d * 100);

					pBar.setProgress(percent); // 按已下载比例更新进度条
					break;
				case 2:
					// 下载完毕后，变换通知形式
					Toast.makeText(getApplicationContext(), "下载完成，您可以进行本地观看。",
							Toast.LENGTH_LONG).show();
					pBar.cancel();
					ivBdbf.setVisibility(View.VISIBLE);
					ivZxbf.setVisibility(View.GONE);
					break;
				case 3:
					// 磁盘空间不足
					Toast.makeText(getApplicationContext(), "磁盘空间不足，不能进行下载！",
							Toast.LENGTH_LONG).show();
					break;
				case 4:// 异常
					Toast.makeText(getApplicationContext(),
							"下载过程中出现异常错误，可能是您的网络连接中断，请重新下载。", Toast.LENGTH_LONG)
							.show();
					pBar.cancel();
					// The partial file is removed so the local play button never opens an
					// incomplete file, and the buttons go back to the pre-download state.
					File fileTmp = new File(savePathString);
					if (fileTmp.exists()) {
						fileTmp.delete();
					}

					ivBdbf.setVisibility(View.GONE);
					ivZxbf.setVisibility(View.VISIBLE);
					break;
				case 5:// 中断下载
					Toast.makeText(getApplicationContext(), "下载已停止，可以进行其他操作。",
							Toast.LENGTH_LONG).show();
					File fileTmp1 = new File(savePathString);
					if (fileTmp1.exists()) {
						fileTmp1.delete();
					}

					ivBdbf.setVisibility(View.GONE);
					ivZxbf.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	};

	/**
	 * Created in initFavorite; setFavorite uses it, so initFavorite must run first.
	 */
	private BaseDAO dao;

	private ImageFileCache fileCache;
	/**
	 * Shared through the application object in getContentViewLayoutId; soft references let the VM
	 * reclaim bitmaps under memory pressure.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache;
	private AsyncImageLoader imageLoader;
	/** 获得图片 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	// 媒体服务器的图片地址后追加指定的宽高
	public String getSizedUrl(String imgUrl, int width, int height) {
		// Only URLs that contain the media server host get a size suffix, e.g. "x/img" with 640
		// and 360 becomes "x/img_640_360.jpg"; other URLs come back unchanged.
		String s = new String(imgUrl);

		if (s != null && s.contains("media.video.example:88")) {
			s += "_" + width + "_" + height + ".jpg";
			return s;
		} else
			return imgUrl;
	}

	@Override
	public int getDefaultImage(int resoulution) {
		// Returns the same placeholder whatever resolution is passed.
		return R.drawable.app_load16_9;// 默认的背景
	}

	private void initImage(View imgView) {
		int dwidth = getResources().getDisplayMetrics().widthPixels;
		// The image gets a 4:3 box at full screen width, e.g. 1080 px wide gives round(810.0) =
		// 810 px high.
		int dheight = Math.round(dwidth * 3 / 4f);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				dwidth, dheight);
		imgView.setLayoutParams(layoutParams);
	}



	void initFavorite() {
		dao = new BaseDAO(this, new FavoriteDBInfo());

		// An item that is already stored is marked as a favorite, so the label and icon match the
		// database when the screen opens.
		if (dao.exists(info)) {
			info.favorite = true;
		}

		setFavoriteIcon();
	}

	private void setFavoriteIcon() {
		holder.setText(R.id.more_favorite_lbl, info.favorite ? "取消收藏" : "收藏");

		holder.setImageResource(R.id.share_favorite_icon,
				(info.favorite ? R.drawable.share_favorite_off_icon
						: R.drawable.share_favorite_icon));
	}

	/**
	 * Hands a log record to SenderService; the payload is the URL prefixed with "video".
	 */
	private void sendVideo(String url) {
		Intent intent = new Intent(this, SenderService.class);
		Bundle bundle = new Bundle();
		bundle.putString("action", "sender_log");
		bundle.putString("ip", "192.168.99.111");
		bundle.putInt("port", 1324);
		bundle.putString("data", "video" + url);
		intent.putExtras(bundle);
		startService(intent);
	}

	/**
	 * Set by setVodTypeView's thread and read by DownFile and the network play button, which pick
	 * lUrl first, then hUrl, then upUrl.
	 */
	private boolean lExists, hExists, up;
	private String hUrl, lUrl, upUrl;
	private int h_size, l_size, up_size;

	private void setVodTypeView() {

		Thread t = new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				msg.what = 6;
				Bundle bundle = new Bundle();
				// Keeps everything up to and including the last slash, e.g. "a/b/123/x.mp4"
				// becomes "a/b/123/", and the variant file names are appended to that base.
				String url = info.videoUrl.substring(0,
						info.videoUrl.lastIndexOf("/") + 1);
				hUrl = url + "mp4h.mp4";
				lUrl = url + "mp4l.mp4";
				upUrl = url + "up.mp4"; // 源文件地址 固定名称?end 暂时固定为mp4

				boolean h = HttpResponseValue
						.webExists(hUrl, FOUND_404_TIMEOUT);
				if (h) {
					// The field keeps the size even when it is not positive, but the bundle only
					// gets positive sizes.
					int size = HttpResponseValue.getFileSize(hUrl,
							FOUND_404_TIMEOUT); // 获取文件大小
					if (size > 0)
						bundle.putInt("h_size", size);
					h_size = size;
				}
				bundle.putBoolean("h", h);

				boolean l = HttpResponseValue
						.webExists(lUrl, FOUND_404_TIMEOUT);
				if (l) {
					int size = HttpResponseValue.getFileSize(lUrl,
							FOUND_404_TIMEOUT); // 获取文件大小
					if (size > 0)
						bundle.putInt("l_size", size);
					l_size = size;
				}
				bundle.putBoolean("l", l);

				// 依次尝试各种源文件格式
				String[] ups = new String[] { "mp4", "wmv", "asf", "mpg" };
				// Extensions are tried in array order and the loop stops at the first one that
				// exists, so upUrl holds that hit, or the "mpg" candidate when none exists.
				boolean b = false;
				for (int i = 0; i < ups.length; i++) {
					upUrl = url + "up." + ups[i];
					b = HttpResponseValue.webExists(upUrl,
							FOUND_404_TIMEOUT);
					if (b) {
						int size = HttpResponseValue.getFileSize(upUrl,
								FOUND_404_TIMEOUT); // 获取文件大小
						up_size = size;
						if (size > 0)
							bundle.putInt("up_size", size);
						break;
					}
				}

				bundle.putBoolean("up", b);

				msg.setData(bundle);
				// Results travel to downLoadHandler as code 6, together with the bundle of flags
				// and sizes.
				downLoadHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	// 获取内容长度
	private void GetFileSize() {

		// Runs off the main thread, because Android rejects network I/O on the main thread.
		new Thread() {
			public void run() {
				try {
					URL url = new URL(info.videoUrl);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					if (conn.getReadTimeout() == 5) {
						Message msg = new Message();
						msg.what = 1;
						fileSizeHandler.sendMessage(msg);
					}

					// getContentLength gives -1 when the length is unknown; the label then formats
					// that value.
					fileLength = conn.getContentLength();
					Message msg = new Message();
					msg.what = 0;
					fileSizeHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 1;
					fileSizeHandler.sendMessage(msg);
				}

			}

		}.start();
	}

	// 下载文件
	private void DownFile() {
		// pBar must already exist; confirmVideoDownload creates it right before calling this
		// method.
		pBar.show();// 显示进度条

		downLoadThread = new Thread() {
			public void run() {

				try {
					String downUrl = "";
					// Order of preference: lUrl, then hUrl, then upUrl; an empty result falls back
					// to the item's own URL.
					if (lUrl != null) {
						downUrl = lUrl;
					} else if (hUrl != null) {
						downUrl = hUrl;
					} else if (upUrl != null) {
						downUrl = upUrl;
					}

					if (downUrl.length() == 0) {
						downUrl = info.videoUrl;
					}

					URL url = new URL(info.videoUrl);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					if (conn.getReadTimeout() == 5) {
						Log.i("----------->", "当前网络有问题");
					}

					fileLength = conn.getContentLength();

					// When the length is unknown, needed is -1, so any positive free space passes
					// the check.
					double needed = fileLength;

					double free = FileUtil.freeSpaceOnSd();

					// If space runs out, code 3 is sent before any file or stream is created.
					if (free <= needed) {
						Message msg = new Message();
						msg.what = 3;
						downLoadHandler.sendMessage(msg); // 向Handler发送消息
					} else {

						inputStream = conn.getInputStream();
						String savePAth = Environment
								.getExternalStorageDirectory()
								+ "/jsxf_tv";

						File savePath = new File(savePAth);
						if (!savePath.exists()) {
							savePath.mkdir();// 创建缓存目录
						}
						// Uses the same naming as initViews, so the local play button opens
						// exactly the file written here.
						savePathString = Environment
								.getExternalStorageDirectory()
								+ "/jsxf_tv"
								+ "/"
								+ FileUtil.convertUrlToFileName(info.videoUrl);
						Log.i("path", savePathString);

						File file = new File(savePathString);

						if (!file.exists()) {
							try {
								file.createNewFile();// 创建文件
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						Message msg = new Message();
						try {
							// 输出流
							outputStream = new FileOutputStream(file);

							// 定义缓存
							byte[] buffer = new byte[1024 * 4];

							// Code 0 only logs the bar maximum.
							msg.what = 0;
							downLoadHandler.sendMessage(msg); // 向Handler发送消息

							// Resetting the count makes a repeated download start from 0% instead
							// of carrying over the old count.
							downedFileLength = 0;
							// Stops at the announced length (if one was announced), at end of stream,
							// or when the cancel button interrupts this thread.
							while ((fileLength < 0 || downedFileLength < fileLength)
									&& (!Thread.currentThread()
											.isInterrupted())) {
								// Reads up to 4096 bytes at a time; -1 means end of stream.
								int bCnt = inputStream.read(buffer);
								if (bCnt == -1)
									break;

								downedFileLength = downedFileLength + bCnt;

								outputStream.write(buffer, 0, bCnt);
								Log.i("-------->", downedFileLength + "");

								// One progress message per chunk, so a 4 MiB file sends about 1024
								// messages.
								Message msg1 = new Message();
								msg1.what = 1;
								downLoadHandler.sendMessage(msg1); // 向Handler发送消息
							}

							// The interrupt flag set by the dialog's cancel button takes this
							// path, and handler code 5 then deletes the partial file.
							if (Thread.currentThread().isInterrupted()) {
								msg = new Message();
								msg.what = 5;
								downLoadHandler.sendMessage(msg);

							} else {

								// 下载完成
								outputStream.flush();
								// 关闭流
								outputStream.close();
								inputStream.close();

								// 下载完毕后，变换通知形式
								msg = new Message();
								msg.what = 2;
								downLoadHandler.sendMessage(msg);
							}

						} catch (FileNotFoundException e) {
							// A file open failure and a read or write failure both report code 4,
							// which deletes the file and restores the buttons.
							e.printStackTrace();
							msg = new Message();
							msg.what = 4;
							downLoadHandler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
							msg = new Message();
							msg.what = 4;
							downLoadHandler.sendMessage(msg);
						}
					}

				} catch (Exception e1) {
					// 这里处理网络异常问题

					// 向Handler消息队列中发送消息
					e1.printStackTrace();
					// The outer catch covers URL and connection failures that happen before the
					// file is opened.
					Message msg = new Message();
					msg.what = 4;
					downLoadHandler.sendMessage(msg);
				}

			}
		};
		downLoadThread.start();
	}

	// 确认后下载视频
	private void confirmVideoDownload() {
		String message = "您确定要下载视频文件吗？";
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("下载视频")
				.setMessage(message)
				// 确定按钮
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A new dialog is built for each confirmation and assigned before
						// DownFile, which shows it and whose handler updates and cancels it.
						pBar = new ProgressDialog(
								VideoContentNewActivity.this);
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候...");
						pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

						pBar.setButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										if (downLoadThread != null) {

										}
										// Interrupting only sets the flag; the copy loop notices
										// it after the current read returns.
										downLoadThread.interrupt(); // 中断线程

									}
								});
						DownFile();
					}
				})
				// 取消按钮
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();// 创建
		// 显示对话框

		dialog.show();

	}

	/**
	 * Looks in the soft-reference memory cache first, then the file cache, then starts a network
	 * thread; in the network case it returns null and the bitmap arrives later through the
	 * callback.
	 */
	public Bitmap returnBitMap(final String url, final ImageCallback callback) {

		// 1.如果图片在缓存中，则在缓存中找图片，如果不存在，则在SD卡中找,否则从网络中加载图片。
		Bitmap bitmap = null;
		if (imageCache.containsKey(url)) {
			SoftReference<Bitmap> softReference = imageCache.get(url);
			bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		bitmap = fileCache.getImage(url);
		if (bitmap == null) {
			new Thread() {
				// 在调用线程上回调加载结果
				final Handler resultHandler = new Handler() {
					public void handleMessage(Message message) {
						callback.imageLoaded((Bitmap) message.obj, url);
					}
				};

				public void run() {
					URL myFileUrl = null;
					try {
						myFileUrl = new URL(url);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					try {
						if (myFileUrl == null && TEST) {
							System.out.println("url=" + url);
						}
						HttpURLConnection conn = (HttpURLConnection) myFileUrl
								.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						Bitmap loadedBitmap = BitmapFactory.decodeStream(is);
						// The bitmap is stored both on disk and in memory, so the next request for
						// this URL returns synchronously.
						fileCache.saveBmpToSd(loadedBitmap, url);
						imageCache.put(url, new SoftReference<Bitmap>(
								loadedBitmap));
						is.close();
						Message message = resultHandler.obtainMessage(0,
								loadedBitmap);
						resultHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * true stamps the current epoch milliseconds and inserts or updates the record; false deletes
	 * it. Both cases refresh the label and icon.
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

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		case R.id.app_favorite_btn:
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
			// The flag is flipped first and setFavorite then persists the new value.
			info.favorite = !info.favorite;
			setFavorite(info.favorite);
			break;
		case R.id.video_play_online_layout:
			// The layout forwards its click to the play button, so both share one code path.
			ivZxbf.performClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Downloads the share icon to a local cache path, and the handler then dispatches on tag to
	 * the matching share call.
	 */
	private void share(String tag) {
		String url = getString(R.string.share_base_url) + "/test_share/ic_launcher.png";
		String fileName = Environment.getExternalStorageDirectory()
				+ "/jsxf/" + getPackageName() + "/" + conver(url);
		doGetImage(url, fileName, tag);
	}

	public String conver(String str) {
		// Replaces each '?', ':' and '/' with '_' and appends ".cach", e.g. "a/b?c" becomes
		// "a_b_c.cach".
		return str.replaceAll("[?:/]", "_") + ".cach";
	}

	private HashMap<String, Object> initMaps(String filename) {
		// The shared link carries the item's contentUrl as a query parameter on a page under the
		// configured share base URL.
		String url = getString(R.string.share_base_url) + "/ZZBWX/tdmob/demos/spInfo.jsp?url="
				+ info.contentUrl;
		return util.initParams(null, info.title, url, info.title, filename,
				getString(R.string.share_base_url) + "/test_share/ic_launcher.png",
				url, null, "示例应用", url);

	}

	/**
	 * Message code for handler below; it only needs to be unique within that handler.
	 */
	final int WHAT_GET_IMAGE = 1111;

	public void doGetImage(final String url, final String fileName,
			final String tag) {
		// The progress shown here is dismissed by the WHAT_GET_IMAGE case of handler.
		showProgress();
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = WHAT_GET_IMAGE;
				msg.obj = fileName;
				Bundle bundle = new Bundle();
				bundle.putString("tag", tag);
				msg.setData(bundle);
				// The icon is fetched only when it is not cached on disk, and the message is sent
				// either way.
				if (!new File(fileName).exists()) {
					HttpResponseValue.getFile(url, 15000,
							fileName, null);
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case WHAT_GET_IMAGE:
				dismissDialog();
				holder.setVisibility(R.id.more_layout, View.GONE);
				String fileName = (String) msg.obj;
				String tag = msg.getData().getString("tag");
				if ("wx".equals(tag)) {
					util.shareToWx(initMaps(fileName), true);
				} else if ("yx".equals(tag)) {
					util.shareToYx(initMaps(fileName), true);
				} else if ("sina".equals(tag)) {
					util.shareToSina(initMaps(fileName), true);
				}
				break;
			}
		}
	};

	private ShareUtil util;

	@Override
	protected void onDestroy() {
		// The share helper is stopped before the activity itself tears down.
		util.stop();
		super.onDestroy();
	}

	public void onAfterRequest(Object result, int resultType, int requestCode,
			Serializable tag, int... progressParams) {

	}

	private View view;

	private void share() {
		util.share(info.title, "http://www.blog.example/post/368.html", "sssss",
				null,
				"http://203.0.113.10:8082/test_share/ic_launcher.png",
				"http://www.blog.example/post/368.html", null, "示例应用",
				"http://www.blog.example/post/368.html");
	}

	@Override
	protected int getContentViewLayoutId() {
		// requestWindowFeature only takes effect if it is called before content is added to the
		// window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Declare d = (Declare) getApplicationContext();
		imageCache = d.getImageCache();
		fileCache = new ImageFileCache(this);
		return R.layout.video_content_new;
	}

	@Override
	protected void initViews() {
		util = ShareUtil.getInstance(this);

		// Extras are required; with none, b is null and the first getString throws.
		Bundle b = this.getIntent().getExtras();
		info = new FavoriteInfo();
		info.album = false;
		info.type = 1;
		info.contentUrl = b.getString("contentUrl");
		info.title = b.getString("title");
		info.content = b.getString("imgInfo");
		info.imgUrl1 = b.getString("imgUrl1");
		info.imgUrl2 = b.getString("imgUrl2");
		info.imgUrl3 = b.getString("imgUrl3");
		info.imgUrl4 = b.getString("imgUrl4");
		info.imgUrl5 = b.getString("imgUrl5");
		info.imgUrl6 = b.getString("imgUrl6");
		info.videoUrl = b.getString("videoUrl");

		favoriteView = (ImageView) findViewById(R.id.app_favorite_icon);

		ivZxbf = (ImageView) findViewById(R.id.ivZxbf);
		ivBdbf = (ImageView) findViewById(R.id.ivBdbf);
		ivXzsp = (ImageView) findViewById(R.id.ivXzsp);

		tvContent = (TextView) findViewById(R.id.tvContent);
		tvFileSize = (TextView) findViewById(R.id.tvFileSize);
		// Called after info is filled and dao is needed, so the favorite state is loaded before
		// any click.
		initFavorite();

		view = findViewById(R.id.video_play_online_layout);

		// 源文件路径
		savePathString = Environment.getExternalStorageDirectory()
				+ "/jsxf_tv" + "/"
				+ FileUtil.convertUrlToFileName(info.videoUrl);
		// 本地播放
		ivBdbf.setOnClickListener(new OnClickListener() {

			// Builds the intent on a worker thread, passing the downloaded file path as "imgUrl".
			public void onClick(View v) {

				new Thread(new Runnable() {

					public void run() {
						Intent intent = new Intent();
						intent.setClass(VideoContentNewActivity.this,
								VideoNewActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("imgUrl", savePathString);
						bundle.putString("imgInfo", info.content);

						intent.putExtras(bundle);

						startActivity(intent);
					}
				}).start();
			}

		});

		// 在线播放
		ivZxbf.setOnClickListener(new OnClickListener() {
			// Returns the second-to-last path segment, e.g. "a/b/123/x.mp4" gives "123"; null
			// gives "", and a URL whose last slash is at index 0 or absent comes back unchanged.
			public String getId(String url) {
				if (url == null)
					return "";
				int index = url.lastIndexOf("/");
				if (index > 0) {
					String path = url.substring(0, index);// 去掉后面的字
					index = path.lastIndexOf("/");
					if (index > 0)
						return path.substring(index + 1);
				}
				return url;
			}

			public void onClick(View v) {
				if (info.videoUrl != null
						&& info.videoUrl.startsWith("http://")) {

					new Thread(new Runnable() {

						public void run() {
							Intent intent = new Intent();
							intent.setClass(VideoContentNewActivity.this,
									VideoNewActivity.class);

							Bundle bundle = new Bundle();
							String downUrl = "";
							// These fields are filled only by setVodTypeView; while they are all
							// null, the item's own videoUrl is played.
							if (lUrl != null) {
								downUrl = lUrl;
							} else if (hUrl != null) {
								downUrl = hUrl;
							} else if (upUrl != null) {
								downUrl = upUrl;
							}

							if (downUrl.length() == 0) {
								downUrl = info.videoUrl;
							}
							bundle.putString("title", info.title);
							if(TEST){
								System.out.println("id:"+getId(downUrl)+"#url="+downUrl);
							}
							bundle.putString("id", getId(downUrl));
							bundle.putString("imgUrl", downUrl);
							bundle.putString("imgInfo", info.content);

							intent.putExtras(bundle);

							startActivity(intent);
						}
					}).start();
				} else {
					Toast.makeText(VideoContentNewActivity.this, "视频地址错误",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		// 下载视频
		ivXzsp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confirmVideoDownload();
			}
		});

		imageLoader = new AsyncImageLoader();
		// Clears queued image tasks left by earlier screens before this screen's image is
		// requested.
		AsyncImageLoader.clearTask();// 清空以前的 加载图片任务

		ImageView imgView = (ImageView) findViewById(R.id.ivImg);
		initImage(imgView);

		tvContent.setText("        " + info.content);

		// The size label is filled asynchronously as the screen opens.
		GetFileSize();// 文件大小

		// 自适应图片大小
		if (!"".equals(info.imgUrl1)) {
			// The requested image is 16:9 at screen width, e.g. 1080 gives 1080*9/16 = 607 in
			// integer math.
			int w = getResources().getDisplayMetrics().widthPixels;
			int h = w * 9 / 16;
			getSizedUrl(info.imgUrl1, 96, 54);
			String url = getSizedUrl(info.imgUrl1, w, h);
			imgView.setVisibility(View.VISIBLE);
			// Loading is handed to setHttpImageBit with the sized URL.
			setHttpImageBit(url, imgView);
		}

	}

	@Override
	protected void setViewData() {

	}
}
