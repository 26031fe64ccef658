/*
 * Loads images as Drawables from a local file cache or over the network on background thread
 * pools, and hands them to an ImageCallback through a Handler on the calling thread. getLocalStr
 * maps each URL to a file path. If that file exists it is decoded on localExecutor; otherwise
 * loadImageFromUrl downloads it to that path first, so later requests find it locally. Loaded
 * drawables go into a per-instance map of soft references, while the pending-URL list and the
 * three executors are static and shared by every instance. One loadDrawable loads a single URL;
 * the other delivers a blurred image first and then the clear one.
 */
package com.nordaren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {

    private static final String TAG = "AsyncImageLoader";
    /**
     * Passed to BitmapUtil.createBitmap on every decode in this class.
     */
    public static final int WIDTH = 250;
    /**
     * Relative directory placed under external storage or the cache dir. It is set by the first
     * loadDrawable call and then shared by every instance and the static helpers.
     */
    public static String app_dir = null;

    /**
     * URLs with a load in flight. It is static, so all instances share it, and clearTask empties
     * it.
     */
    private static ArrayList<String> taskList = new ArrayList<String>();

    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
        };
    };

    // SoftReference是软引用，是为了更好的为了系统回收变量

    private static ThreadPoolExecutor executor;

    /**
     * Runs only blur-stage network loads, so blurred placeholders do not wait behind clear-image
     * downloads queued on executor.
     */
    private static ThreadPoolExecutor blurUrlExecutor;

    private static ThreadPoolExecutor localExecutor;

    /**
     * The first instance creates the pools, guarded by the static executor being null. Each queue
     * is an unbounded LinkedBlockingQueue, so a pool never starts more than its two core threads;
     * the maximum of five applies only when a queue refuses a task.
     */
    public AsyncImageLoader() {
        if (executor == null) {
            queue = new LinkedBlockingQueue<Runnable>();
            localQueue = new LinkedBlockingQueue<Runnable>();
            blurQueue = new LinkedBlockingQueue<Runnable>();
            executor =
                    new ThreadPoolExecutor(2, 5, 20, TimeUnit.SECONDS, queue);
            blurUrlExecutor =
                    new ThreadPoolExecutor(2, 5, 20, TimeUnit.SECONDS, blurQueue);
            localExecutor =
                    new ThreadPoolExecutor(2, 5, 20, TimeUnit.SECONDS, localQueue);
        }
    }

    /**
     * Soft references let the runtime reclaim images under memory pressure, and a cleared
     * reference counts as a miss and is reloaded. The map is synchronized because worker threads
     * write it while the calling thread reads it.
     */
    private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

    private BlockingQueue queue;

    private BlockingQueue localQueue;

    private BlockingQueue blurQueue;

    // blurStage true: load the blurred image first, the clear one follows
    private Drawable doGetUrl(final Context context, final String blurUrl,
            final Handler handler,
            boolean blurStage,
            String clearUrl) {
        // blurStage picks which URL this call loads. The other URLs travel in the message Bundle
        // so the handler can start the clear stage.
        String imageUrl = blurStage ? blurUrl : clearUrl;

        Drawable drawable = null;
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache
                    .get(imageUrl);
            drawable = softReference.get();
            if (drawable != null) {
                System.out.println("drawawble ,from soft_reference");
                // When the blur image is cached, the clear stage is tried at once. A cached clear
                // image is returned instead; otherwise its load is scheduled and the blur image is
                // returned for now.
                if (blurStage) {
                    Drawable clearDrawable = doGetUrl(context, blurUrl, handler, false, clearUrl);
                    if (clearDrawable != null) {
                        return clearDrawable;
                    }
                }
                return drawable;
            }
        }
        // Unlike the single-URL loadDrawable, this path does not check for a pending load; it only
        // records the URL for the handler to remove.
        taskList.add(imageUrl);

        if (canFromLocal(imageUrl, context)) {

            final String stageUrl = imageUrl;
            localExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = null;
                    drawable =
                            loadImageFromFile(getLocalStr(context, stageUrl));
                    imageCache.put(stageUrl, new SoftReference<Drawable>(drawable));
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    // The Bundle always carries blurUrl as url and blurStage as hasMore, and the
                    // handler in loadDrawable uses hasMore to decide whether a clear stage
                    // follows.
                    data.putString("url", blurUrl);
                    data.putBoolean("hasMore", blurStage);
                    data.putString("nextUrl", clearUrl);
                    msg.setData(data);
                    msg.obj = drawable;
                    handler.sendMessage(msg);
                }
            });
            // Returns null whenever a load is scheduled, so the result arrives only through the
            // handler.
            return null;
        } else {
            if (blurStage) {
                blurUrlExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = null;
                        drawable = loadImageFromUrl(context, stageUrl);
                        imageCache.put(stageUrl, new SoftReference<Drawable>(drawable));
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("url", blurUrl);
                        data.putBoolean("hasMore", blurStage);
                        data.putString("nextUrl", clearUrl);
                        msg.setData(data);
                        msg.obj = drawable;
                        handler.sendMessage(msg);
                    }

                    // This is a field of the anonymous class because the final stageUrl declared
                    // in the local-file branch is not in scope here.
                    private String stageUrl = imageUrl;
                });
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = null;
                        drawable = loadImageFromUrl(context, stageUrl);
                        imageCache.put(stageUrl, new SoftReference<Drawable>(drawable));
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("url", blurUrl);
                        data.putBoolean("hasMore", blurStage);
                        data.putString("nextUrl", clearUrl);
                        msg.setData(data);
                        msg.obj = drawable;
                        handler.sendMessage(msg);
                    }

                    private String stageUrl = imageUrl;
                });

            }
            return null;
        }
    }

    /**
     * Returns a drawable at once only on a cache hit, preferring the clear image. Otherwise it
     * returns null and the callbacks follow: the blur result with clear false, then the clear
     * result with clear true. Both callbacks report blurUrl as the image key. If blurUrl is null,
     * the blur stage loads nothing and reports a null drawable before the clear stage starts.
     */
    public Drawable loadDrawable(final Context context, final String blurUrl,
            final String clearUrl,
            final ImageCallback imageCallback) {
        if (blurUrl == null && clearUrl == null) {
            return null;
        }
        if (app_dir == null) {
            app_dir = "jsxf/" + context.getPackageName() + "/pictures/";
        }
        // The handler is bound to the calling thread's Looper, so this method must be called from
        // a Looper thread, and the callbacks run there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                boolean hasMore = msg.getData().getBoolean("hasMore", false);
                imageCallback.imageLoaded((Drawable) msg.obj, blurUrl, !hasMore);
                taskList.remove(hasMore ? blurUrl : clearUrl);
                if (hasMore) {
                    // Reuses this handler for the clear stage. A cached clear image comes back
                    // directly and is delivered at once; otherwise a later message with hasMore
                    // false ends the sequence.
                    Drawable drawable = doGetUrl(context, blurUrl, this, false, clearUrl);
                    if (drawable != null) {
                        imageCallback.imageLoaded(drawable, blurUrl, true);
                    }
                }
            }
        };
        return doGetUrl(context, blurUrl, handler, true, clearUrl);
    }

    /**
     * Only the first request for a URL still in taskList gets a callback. Repeat requests made
     * while that load is pending return null and are never called back.
     */
    public Drawable loadDrawable(final Context context, final String imageUrl,
            final ImageCallback imageCallback) {
        if (imageUrl == null) {
            return null;
        }
        if (app_dir == null) {
            app_dir = "jsxf/" + context.getPackageName() + "/pictures/";
        }
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache
                    .get(imageUrl);
            Drawable drawable = softReference.get();
            if (drawable != null) {
                System.out.println("drawawble ,from soft_reference");
                return drawable;
            }
        }
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // The URL is removed before the callback, so a request for the same URL made
                // inside the callback is not turned away as pending.
                taskList.remove(imageUrl);
                System.out.println("imageload." + imageUrl);
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl, true);
            }
        };
        if (taskList.contains(imageUrl)) {
            return null;
        } else {
            taskList.add(imageUrl);
        }

        if (canFromLocal(imageUrl, context)) {
            localExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = loadImageFromFile(
                            getLocalStr(context, imageUrl));
                    imageCache.put(imageUrl,
                            new SoftReference<Drawable>(drawable));

                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);
                }
            });
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = loadImageFromUrl(context, imageUrl);
                    imageCache.put(imageUrl,
                            new SoftReference<Drawable>(drawable));
                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);
                }
            });
        }
        return null;

    }

    public static String getLocalStr(Context context, String imageUrl) {
        if (imageUrl == null || URLUtil.isNetworkUrl(imageUrl) || !(new File(imageUrl)).exists())
            if (imageUrl != null && imageUrl.length() != 0) {
                String file_name = imageUrl.replaceAll("[:/?]", "_");
                String filePath;
                if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    filePath = Environment.getExternalStorageDirectory() + "/"
                            + app_dir + file_name;
                } else {
                    filePath = context.getCacheDir() + "/" + app_dir + file_name;
                }
                imageUrl = filePath;
            } else {
                imageUrl = null;
            }
        return imageUrl;
    }

    /**
     * True when the mapped file exists, which covers both an existing local path and a cache file
     * from an earlier download.
     */
    private boolean canFromLocal(String imageUrl, Context context) {
        String fileName = getLocalStr(context, imageUrl);
        if (fileName == null) {
            return false;
        }
        File file = new File(fileName);
        return file.exists();
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl, boolean clear);
    }

    /**
     * Drops queued tasks and pending URLs only; tasks already running finish and still post to
     * their handlers.
     */
    public static void clearTask() {
        taskList.clear();
        if (executor != null) {
            if (executor.getQueue() != null) {
                executor.getQueue().clear();
            }
        }
        if (localExecutor != null) {
            if (localExecutor.getQueue() != null) {
                localExecutor.getQueue().clear();
            }
        }
        if (blurUrlExecutor != null) {
            if (blurUrlExecutor.getQueue() != null) {
                blurUrlExecutor.getQueue().clear();
            }
        }
    }

    /**
     * A file that decodes to null is deleted, so canFromLocal is false for it next time and the
     * image is fetched again. Any exception yields null.
     */
    public static Drawable loadImageFromFile(String fileName) {
        try {
            Bitmap bitmap = BitmapUtil.createBitmap(fileName, WIDTH);
            if (bitmap == null) {
                File file1 = new File(fileName);
                file1.delete();
                return null;
            }
            System.out.println("drawawble ,from local");
            return new BitmapDrawable(bitmap);
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable loadImageFromUrl(Context context, String imageUrl) {
        Drawable drawable = null;
        if (imageUrl == null) {
            return null;
        }
        if (!URLUtil.isNetworkUrl(imageUrl)) {
            if (URLUtil
                    .isFileUrl(Uri
                            .fromFile(new File(imageUrl))
                            .getPath())
                    && (new File(imageUrl)).exists()) {
                drawable =
                        new BitmapDrawable(BitmapUtil
                                .createBitmap(imageUrl, WIDTH));
                return drawable;
            }

        }
        // An existing local file comes back unchanged from getLocalStr and is decoded below, while
        // a network URL maps to its cache file.
        String localUrl = getLocalStr(context, imageUrl);
        if (localUrl == null) {
            return null;
        }
        File file = new File(localUrl);

        // A cache file that is already present is decoded without network access.
        if (file.exists() || file.isDirectory()) {
            try {
                Bitmap bitmap = BitmapUtil
                        .createBitmap(file.toString(), WIDTH);
                drawable = new BitmapDrawable(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {

            }

        } else {
            try {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // Copies the response byte by byte into the cache file and then decodes from that
                // file, so the download also serves later requests through canFromLocal.
                FileOutputStream fos = new FileOutputStream(file);
                URL myFileUrl = new URL(imageUrl);
                InputStream is = myFileUrl.openStream();

                for (int data = is.read(); data != -1; data = is.read()) {
                    fos.write(data);
                }
                fos.close();
                is.close();
                Bitmap bitmap = BitmapUtil
                        .createBitmap(file.toString(), WIDTH);
                drawable = new BitmapDrawable(bitmap);
            } catch (Exception e) {
                Log.e(TAG, e.toString() + "");
                // A download cut off midway must not stay behind as the cached image.
                file.delete();
            } catch (Error e) {

            }
        }
        if (drawable != null) {
            System.out.println("drawawble ,from net");
        }
        return drawable;
    }
}
