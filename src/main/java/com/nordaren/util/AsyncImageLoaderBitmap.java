/*
 * Loads network images as Bitmaps off the UI thread. loadBitamp first returns a still-live bitmap
 * from the in-memory map of soft references. Otherwise it queues a pool task that calls
 * loadImageFromUrl, stores the result in the map and posts it to a Handler made on the calling
 * thread, whose handleMessage passes it to the ImageCallback. loadImageFromUrl keeps a disk copy
 * in the app cache directory: it reads that file when present, and otherwise downloads into it
 * before decoding. The three-argument overload decodes straight from the URL stream with no disk
 * or memory cache.
 */
package com.nordaren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 该类完成以Bitmap形式进行的图片下载读取过程,已包含本地缓存和线程池处理
 * 
 */
public class AsyncImageLoaderBitmap {

	private static final String TAG = "AsyncImageLoader";
	/**
	 * 下载生成的图片的缓存
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	private BlockingQueue queue = new LinkedBlockingQueue();
	/**
	 * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor only adds threads beyond the core
	 * size when the queue refuses a task, so queued loads run one at a time on a single worker and
	 * the maximum of 10 is not reached.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 10, 180,
			TimeUnit.SECONDS, queue);

	/**
	 * 构造方法
	 */
	public AsyncImageLoaderBitmap() {
	}

	/**
	 * 加载网络图片
	 * 
	 * @param context
	 *            当前环境
	 * @param imageUrl
	 *            图片网络址
	 * @param imageCallback
	 *            图片加载完成后的回调
	 * @return 有缓存则返回缓存的图片，否则返回null
	 */
	public Bitmap loadBitamp(final Context context, final String imageUrl,
			final ImageCallback imageCallback) {
		// 如果缓存过就会从缓存中取出图片
		if (imageCache.containsKey(imageUrl)) {
			// A soft reference may have been cleared by the garbage collector under memory
			// pressure, so a null get() falls through to loading again.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// The no-argument Handler binds to the Looper of the thread calling loadBitamp, so this
		// must be called from a thread with a Looper, normally the UI thread, and imageLoaded then
		// runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread; a null result from a failed load is still stored and
				// delivered, so imageLoaded must accept a null bitmap.
				Bitmap bitamp = loadImageFromUrl(context, imageUrl);
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitamp));
				// The what value 0 is not read by handleMessage; only message.obj carries the
				// bitmap.
				Message message = handler.obtainMessage(0, bitamp);
				handler.sendMessage(message);
			}
		});
		// Null here means the image will arrive later through imageCallback, not that loading
		// failed.
		return null;
	}

	/**
	 * 实现网络图片下载到本地,从而进行缓存
	 * 
	 * @param context
	 *            当前环境
	 * @param imageUrl
	 *            图片网络址
	 * @return 返回下载过后的图片
	 */
	public Bitmap loadImageFromUrl(Context context, String imageUrl) {
		Bitmap bitmap = null;
		if (imageUrl == null) {
			bitmap = null;
		} else {
			String fileName = "";
			if (imageUrl != null && imageUrl.length() != 0)
				fileName = imageUrl.replaceAll("[:/?]", "_");
			String path = context.getCacheDir() + "/" + fileName;
			// 图片缓存路径
			File file = new File(context.getCacheDir(), fileName);
			// A non-empty cached file is decoded without any network access; an empty file counts
			// as missing and is downloaded again.
			if (file.exists() && file.length() != 0 || file.isDirectory()) {
				// 用流解析加载图片
				try {
					bitmap = BitmapFactory.decodeStream(new FileInputStream(file
							.getAbsolutePath()));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// The whole image is copied one byte per read into the cache file and then decoded
				// from disk, so the returned bitmap always comes from the file.
				try {
					// 定义flie输出流并将其指向创建好的本地文件路径
					FileOutputStream fos = new FileOutputStream(file);
					// 定义URL读取流并将其指向指定的网络地址以读取网络图片
					InputStream is = new URL(imageUrl).openStream();
					// 设置初始流读取内容
					int data = is.read();
					// 遍历流内容
					while (data != -1) {
						// 从文件输出流中输出数据流
						fos.write(data);
						data = is.read();
					}
					fos.close();
					is.close();
					// 再次解析本地图片以设置bitmap
					bitmap = BitmapFactory.decodeStream(new FileInputStream(
							file.getAbsolutePath()));
				} catch (IOException e) {
					// On any IO failure bitmap stays null, so the caller receives null.
					Log.e(TAG, e.toString() + "");
					// 下载中断时删除不完整的缓存文件,下次重新下载
					file.delete();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 直接从网络地址导入图片,没有缓存过程
	 * 
	 * @param imageUrl
	 *            图片网络地址
	 * @return 返回的是Bitmap
	 */
	public Bitmap loadImageFromUrl(Context context, String imageUrl,
			boolean isCache) {
		Bitmap bitmap = null;
		// A malformed URL or any read error is printed and the method returns null.
		try {
			// 利用URL属性和图片网络地址新建读取流
			URL url = new URL(imageUrl);
			// 利用流导出一实现位图
			bitmap = BitmapFactory.decodeStream(url.openStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 图片加载完成的回调接口
	 */
	public interface ImageCallback {
		/**
		 * 图片加载完成
		 * 
		 * @param bitmap
		 *            Bitmap
		 * @param imageUrl
		 *            String
		 */
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
