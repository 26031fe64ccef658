/*
 * Checks a web service for a newer app version and, if the user agrees, downloads the APK and
 * opens the system installer. getUpdateInfo reads the installed versionName, and a background
 * thread fetches the server record, parses it into updateInfo and posts the version comparison to
 * handler. The handler shows the upgrade dialog or reports to the listener. Confirming the dialog
 * starts downLoadFile, whose worker thread posts progress and finish messages to the same handler,
 * and the finish message triggers installApk. updateInfo and apkPath are written on worker threads
 * and read on the handler's thread.
 */
package com.nordaren.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;

import com.eltavel.Activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class ApplicationUpdater {
    public Activity activity;
    public String dataUrl;

    /**
     * Created in the constructor with new Handler(), so it is bound to the Looper of the thread
     * that constructs this object. That thread must have a Looper, and every message below is
     * handled on it.
     */
    public Handler handler;

    private String versionName;

    private String packageName;

    /**
     * Message codes that handleMessage switches on; they must stay distinct from one another.
     */
    public final int WHAT_UPDATE_INFO = 10005;

    public final int WHAT_DOWNLOAD_PROGRESS = 10006;

    public final int WHAT_DOWNLOAD_FINISH = 100007;

    public UpdateInfo updateInfo;

    private ProgressDialog progressDialog;

    /**
     * Replaced in the constructor, and again by the path getFile returns after a download;
     * installation stops when it is null.
     */
    public String apkPath = Environment.getExternalStorageDirectory() + "";

    private OnAfterUpdateListener onAfterUpdateListener;

    public ApplicationUpdater(Activity activity, String dataUrl) {
        this.activity = activity;
        this.dataUrl = dataUrl;
        TraceLog.stackTrace("getCacheDir = " + activity.getCacheDir() + ", download cache = "
                + Environment.getDownloadCacheDirectory());
        apkPath = Environment.getExternalStorageDirectory() + "/meetingback/apks/学用反馈.apk";
        handler = getDefaultHandler();
    }

    public void setOnAfterUpdateListener(OnAfterUpdateListener onAfterUpdateListener) {
        this.onAfterUpdateListener = onAfterUpdateListener;
    }

    public OnAfterUpdateListener getOnAfterUpdateListener() {
        return onAfterUpdateListener;
    }

    /**
     * getCurrentVersion runs on the calling thread first, so versionName is set before the worker
     * compares against it.
     */
    public void getUpdateInfo() {
        getCurrentVersion();
        Thread th1 = new Thread() {
            public void run() {
                super.run();
                Message msg = new Message();
                msg.what = WHAT_UPDATE_INFO;
                try {

                    ArrayList<HttpUtil.BaseParam> params = new ArrayList<HttpUtil.BaseParam>();
                    params.add(new HttpUtil.BaseParam("deviceType", "1"));
                    String resultJson = HttpResponseValue.getWebService(
                            activity.getString(R.string.app_base_url),
                            activity.getString(R.string.app_name_space), "getVersion", params);
                    JSONObject jsonObject = new JSONObject(resultJson);
                    updateInfo = new UpdateInfo(jsonObject);
                    // A missing version, or a url that is not an http or https address, counts as
                    // no update (0). Any exception from the request, the JSON parsing or a
                    // non-numeric version segment also counts as 0.
                    if (updateInfo.version == null || !URLUtil.isNetworkUrl(updateInfo.url)) {
                        msg.obj = 0;
                    } else {
                        // A positive result means the server version is newer and leads to the
                        // upgrade dialog.
                        msg.obj = compareVersion(updateInfo.version, versionName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = 0;
                }
                handler.sendMessage(msg);
            };
        };
        th1.start();
    }

    /**
     * Returns the difference at the first unequal numeric segment, otherwise the difference in
     * segment count. For example "1.2.10" vs "1.2.9" gives 10 - 9 = 1, "1.2" vs "1.2.0" gives 2 -
     * 3 = -1, and null on either side gives 0. Segments are compared as integers, so "1.02" and
     * "1.2" give 0.
     */
    int compareVersion(String version1, String version2) {
        if (version1 != null && version2 != null) {
            if (version1.equals(version2)) {
                return 0;
            } else {
                String[] version1Array = version1.split("[\\.]");
                String[] version2Array = version2.split("[\\.]");
                int mi = Math.min(version1Array.length, version2Array.length);
                boolean isAllSame = true;
                for (int i = 0; i < mi; i++) {
                    if (Integer.valueOf(version1Array[i]).intValue() != Integer.valueOf(version2Array[i]).intValue()) {
                        isAllSame = false;
                        return Integer.valueOf(version1Array[i])
                                - Integer.valueOf(version2Array[i]);
                    }
                }
                if (isAllSame) {
                    return version1Array.length - version2Array.length;
                }
            }
        }
        return 0;
    }

    /**
     * On NameNotFoundException, versionName keeps its earlier value (null on first use), and
     * compareVersion then returns 0.
     */
    void getCurrentVersion() {
        if (activity != null) {
            packageName = activity.getPackageName();
            PackageManager packageManager = activity.getPackageManager();
            try {
                PackageInfo info = packageManager.getPackageInfo(packageName, 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through a button. The positive button starts
     * the download, and the neutral one reports the cancellation to the listener. It reads
     * updateInfo, which the handler calls it for only after the worker has set it.
     */
    void showUpdateDialog() {
        if (activity != null) {
            android.content.DialogInterface.OnClickListener onclickListener = new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        downLoadFile();
                    } else {
                        if (onAfterUpdateListener != null) {
                            onAfterUpdateListener.onAfterUpdate(true, "您取消了升级");
                        }
                    }
                    dialog.dismiss();
                }
            };
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setCancelable(false);
            adb.setTitle("监控升级提示：");
            adb.setMessage("更新内容：\n" + (updateInfo.message == null ? "" : updateInfo.message));
            adb.setPositiveButton("升级", onclickListener);
            adb.setNeutralButton("暂不升级", onclickListener);
            adb.show();
        }
    }

    /**
     * The progress dialog is created once and reused. The worker replaces apkPath with whatever
     * getFile returns and then always posts WHAT_DOWNLOAD_FINISH, leaving installApk to judge
     * whether the file is usable.
     */
    public void downLoadFile() {
        if (activity != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            Thread th = new Thread() {
                @Override
                public void run() {
                    super.run();
                    apkPath = HttpResponseValue.getFile(updateInfo.url, 1800000, apkPath,
                            new HttpResponseValue.OnDownLoadFileProgressChangedListener() {

                                @Override
                                public void onProgressChanged(int total, int current, String path) {
                                    Message msg = new Message();
                                    msg.what = WHAT_DOWNLOAD_PROGRESS;
                                    // The total goes into updateInfo.size because the handler
                                    // reads it from there when it formats the progress text.
                                    updateInfo.size = total;
                                    msg.obj = current;
                                    handler.sendMessage(msg);
                                }
                            });
                    Message msg = new Message();
                    msg.what = WHAT_DOWNLOAD_FINISH;
                    handler.sendMessage(msg);
                }

            };
            th.start();
        }
    }

    /**
     * Divides a byte count by 1,048,576 and keeps two decimals, so 1572864 gives 1.50.
     */
    public String toM(long mSize) {
        double m = mSize * 1.0 / 1024.0 / 1024.0;
        return String.format("%.2f", m);
    }

    /**
     * True when the package manager can parse the file as an APK; a null result or any exception
     * yields false.
     */
    public boolean isApkRights(String path) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    void installApk() {
        if (activity != null) {
            // When no listener is set, this check does not return. A null or unparseable path
            // still makes hasSameSignatures return false, so installation never starts for it.
            if ((apkPath == null || !isApkRights(apkPath)) && onAfterUpdateListener != null) {
                onAfterUpdateListener.onAfterUpdate(true, "下载失败");
                return;
            }
            if (!hasSameSignatures(apkPath)) {
                if (onAfterUpdateListener != null) {
                    onAfterUpdateListener.onAfterUpdate(true, "下载失败");
                }
                return;
            }
            // Hands the file to the system installer through ACTION_VIEW and then finishes the
            // activity.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri data = Uri.fromFile(new File(apkPath));
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Accepts the archive only when it declares this app's package name and its signature set
     * equals the installed one. Comparing as sets ignores order. Null package info, null or empty
     * archive signatures, or any exception yields false.
     */
    private boolean hasSameSignatures(String path) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || installed == null || archive.signatures == null
                    || installed.signatures == null || archive.signatures.length == 0
                    || !activity.getPackageName().equals(archive.packageName)) {
                return false;
            }
            Set<Signature> archiveSet = new HashSet<Signature>(Arrays.asList(archive.signatures));
            Set<Signature> installedSet = new HashSet<Signature>(Arrays.asList(installed.signatures));
            return archiveSet.equals(installedSet);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each call in the shown code passes true as isLatestVersion, including after a cancelled or
     * failed upgrade, so only info tells the outcomes apart.
     */
    public static interface OnAfterUpdateListener {
        public void onAfterUpdate(boolean isLatestVersion, String info);
    }

    /**
     * The finish message dismisses the progress dialog and tries installation. The progress
     * message rewrites the dialog text with total and downloaded megabytes. The update-info
     * message opens the dialog only for a positive comparison.
     */
    public Handler getDefaultHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_DOWNLOAD_FINISH:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        installApk();
                        break;
                    case WHAT_DOWNLOAD_PROGRESS:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setMessage("总大小：" + toM(updateInfo.size) + " MB\n已下载："
                                    + toM((Integer) msg.obj) + " MB");
                        }
                        break;
                    case WHAT_UPDATE_INFO:
                        // msg.obj holds the boxed result of compareVersion, or the 0 set on the
                        // failure paths in getUpdateInfo.
                        int compareVersion = (Integer) msg.obj;
                        if (compareVersion > 0) {
                            showUpdateDialog();
                        } else {
                            if (onAfterUpdateListener != null) {
                                onAfterUpdateListener.onAfterUpdate(true, "已经是最新版本");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

}
