/*
 * Loads bitmaps into ImageViews through a three-level lookup: memory cache, file cache under
 * app_dir, then network, storing downloaded images in both caches. Each view is tagged with its
 * URL. On a cache miss the view shows a default image and is queued, and unless loading is locked
 * it is submitted to a fixed thread pool. Results come back through a per-request Handler that
 * updates the view only if its tag still matches the URL.
 */
package com.nordaren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.nordaren.ImageFileCache;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader{
	/**
	 * Single shared instance, created by the first getInstance call with that call's context;
	 * contexts passed in later calls are ignored.
	 */
	private static ImageLoader instance;

    private ExecutorService executorService;
    private ImageMemoryCache memoryCache;
    private ImageFileCache fileCache;
    private ArrayList<ImageView> taskList;
    private String app_dir = null;
    
	private boolean allowLoad = true;
    public String getAppdir(){
    	return app_dir;
    }
    public static ImageLoader getInstance(Context context){
    	if(instance==null)
    		instance=new ImageLoader(context);
    	return instance;
    }
    
    private ImageLoader(Context context){
    	//初始化，线程池、内存缓存、文件缓存
    	//线程池数量
        int cpuNums = Runtime.getRuntime().availableProcessors();
    	// Caches go to a package-specific folder on external storage.
    	app_dir = Environment.getExternalStorageDirectory()+"/jsxf/"+context.getPackageName()+"/pictures/";
        // One thread more than the processor count, e.g. 5 threads on a 4-core device.
        executorService = Executors.newFixedThreadPool(cpuNums+1);
        memoryCache=new ImageMemoryCache(context);    	//定义内存缓存
        fileCache=new ImageFileCache(app_dir);            //定义文件缓存
        taskList = new ArrayList<ImageView>();

    }
    
    /** 解除锁定 **/
    public void restore(){
    	// Lets later addTask calls load again but, unlike unlock, leaves views already queued
    	// waiting.
    	allowLoad = true;
    }

    /** 锁定图片加载 **/
    public void lock(){
    	// While locked, addTask still queues views, but nothing is submitted until unlock.
    	allowLoad = false;
    }
    
    /** 解锁图片加载 <br>并立即执行图片加载**/
    public void unlock(){
    	allowLoad = true;
    	doTask();
    }
    
	public interface IGetImage{
		int getDefaultImage(int id);
		void onAfterLoad(ImageView imageView);
	}
    
    private IGetImage getDefaultImage;    
    
    /**
     * 设置获取默认图片接口
     * @param getDefaultImage
     */
    public void setGetDefaultImage(IGetImage getDefaultImage) {
		this.getDefaultImage = getDefaultImage;
	}

    /*加载一副图片的全过程*/
    //从Cache(内存或者文件)中读取图片，如果读不到的话从网络下载
    //加载放到子线程处理
    
    public void addTask(String url,ImageView img){
    	Bitmap bitmap=memoryCache.getBitmapFromCache(url);
	    // The tag marks which URL the view should show now; doTask and TaskHandler both read it.
	    img.setTag(url);
	    if(bitmap!=null)//若图片在缓存中，直接返回
	   	{
	    	if(getDefaultImage!=null)
				getDefaultImage.onAfterLoad(img);
			img.setImageBitmap(bitmap);
	   	}else{//若图片不在缓存，则显示默认图片，子线程处理加载图片的任务
			if(getDefaultImage!=null)
				img.setImageResource(getDefaultImage.getDefaultImage(img.getId()));
			// taskList is locked because doTask can also run from unlock.
			synchronized (taskList) {
				taskList.add(img);
			}
			if(allowLoad)
				doTask();
		   		   
    	}
    }
    

    /**
     * Submits each queued view using its current tag rather than the URL it was queued with, so a
     * view given a new URL loads the newest one; the queue is emptied afterwards.
     */
    private void doTask(){
		synchronized (taskList) {
			final int length = taskList.size();
			for(int i = 0; i < length;i++){
				ImageView view = taskList.get(i);
				if(view != null && view.getTag() != null) //提交图片加载任务
					loadImage((String)view.getTag(),view);
			}
			taskList.clear();
		}
    }
    /*指定线程池，提交任务*/
    private void loadImage(String url,ImageView img){
 	    // The TaskHandler is created on the thread running doTask and binds to that thread's
 	    // looper, so that thread needs one.
 	    executorService.submit(new TaskWithResult(new TaskHandler(getDefaultImage,url,img),url));
    }
    
    /*依次从内存缓存、文件缓存、网络获取图片，并写入缓存*/
    private Bitmap getBitmap(String url){
    	// Runs on a pool thread; a network download that returns null is not cached, so the next
    	// request tries again.
    	Bitmap result = memoryCache.getBitmapFromCache(url);
    	if(result == null){
    		result = fileCache.getImage(url);//文件缓存中获取
    		if(result == null){//从网络获取
    			result = ImageGetFromHttp.downloadBitmap(url);
    			if(result != null){
    				fileCache.saveBitmap(result, url);
					memoryCache.addBitmapToCache(url, result);
    			}
    		}else{//添加到内存缓存
    			memoryCache.addBitmapToCache(url, result);
    		}
    	}
    	return result;
    }
    
    
    /*向子线程发送任务*/
    private class TaskWithResult implements Callable<String>{//线程池
    	private String url;
    	private Handler handler;
 
    	public TaskWithResult(Handler handler,String url) {
    		this.url=url;
    		this.handler=handler;
    	}
    	@Override
    	public String call() throws Exception {
            Message msg=new Message();

            // Null when every source failed, and the handler then falls back to the default image.
            msg.obj=getBitmap(url);
            handler.sendMessage(msg); //发送消息
	    	return url;
	    }
    }
    
	private static class TaskHandler extends Handler{
		private IGetImage getDefaultImage;
		String url;
		ImageView img;
		@SuppressWarnings("unused")
		public TaskHandler(String url,ImageView img) {
			this.url=url;
			this.img=img;
		}
		public TaskHandler(IGetImage getDefaultImage,String url,ImageView img) {
			this.url=url;
			this.img=img;
			setGetDefaultImage(getDefaultImage);
		}
		public void setGetDefaultImage(IGetImage getDefaultImage) {
			this.getDefaultImage = getDefaultImage;
		}
		@Override
			public void handleMessage(Message msg) {
				// Skips the result if the view has since been given a different URL.
				if(img.getTag().equals(url)){
					if(getDefaultImage!=null)
						getDefaultImage.onAfterLoad(img);
			if(msg.obj!=null){
				Bitmap bitmap=(Bitmap)msg.obj;
				img.setImageBitmap(bitmap);
			}else if(getDefaultImage!=null)
				img.setImageResource(getDefaultImage.getDefaultImage(img.getId()));
					}
		}
	}
}
