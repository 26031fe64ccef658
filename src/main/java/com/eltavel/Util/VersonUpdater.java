/*
 * Checks for, downloads and installs app updates. checkNewVersion runs on a background thread: it
 * fetches version data through InitValue, saves it as an UpdateInfo under SV_TAG, and if the
 * server version is newer posts a prompt to the handler, or downloads at once when force is set.
 * downFile streams the APK into the external download folder on another thread while feeding a
 * progress dialog; on completion down() posts dismiss() and update(), which opens the package
 * installer on that file. The fields apkUrl, force, updateMsg and newVerCode are shared across
 * these threads and must be filled by checkNewVersion or updateFromLocal before any download
 * starts.
 */
package com.eltavel.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.nordaren.util.BaseSharedPreferences;
import com.nordaren.util.IJsonInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Function:       用于检测apk自动更新
 */
public class VersonUpdater {

    /**
     * Preference key under which setVersion writes and getVersion reads the last server
     * UpdateInfo.
     */
    public static final String SV_TAG = "com.eltavel.Util.VersonUpdater.version";
	public final String TAG = VersonUpdater.class.getName();
	private Context context;
	private ProgressDialog pBar;
	private String newVerCode = "1.1";// 最新版本
	/**
	 * Filled by downFile from the response's declared length and used as the divisor for progress
	 * percentages.
	 */
	private int newApkSize = 0;// 新版本文件的大小
	private String apkUrl = "";// apk文件的下载地址
	/**
	 * A no-argument Handler binds to the constructing thread's looper, so build this object on the
	 * UI thread for the posted dialogs and toasts to work.
	 */
	private Handler handler = new Handler();
	/**
	 * Kept so the progress dialog's cancel button can interrupt it; the read loop polls
	 * isInterrupted().
	 */
	private Thread downloadThread = null;
	private boolean force = false;// 是否强制更新
	private String updateMsg = "";

	public VersonUpdater(Context context) {
		this.context = context;
	}

	/**
	 * 从服务器获取最新版本信息，有新版本时提示更新
	 */
	public void checkNewVersion(final String uri) {
		new Thread() {
			public void run() {
				try {

					Map<String, String> resVerMap = InitValue.getVersionJsonStr(context, uri);
					// Only statuses "0" and "01" count as success; any other value just logs and
					// ends the check.
					if ("0".equals(resVerMap.get("status")) || "01".equals(resVerMap.get("status"))) {
						Map<String, String> m = InitValue.getVerContentData(resVerMap.get("message"));

						// A missing key makes trim() throw, which the outer catch prints, so the
						// check ends without a prompt.
						apkUrl = m.get("apkUrl").trim();
						// Concatenating with "" turns a missing value into "null", which
						// Boolean.valueOf reads as false; only "true" in any case yields true.
						force = Boolean.valueOf(""+m.get("force"));
						updateMsg = m.get("updateMsg").trim();
						newVerCode = m.get("verCode").trim();

                        UpdateInfo info = new UpdateInfo();
                        info.apkUrl =  apkUrl;
                        info.force = force;
                        info.updateMsg = updateMsg;
                        info.newVerCode = newVerCode;

                        // Saved before the comparison so isNewest and updateFromLocal see the
                        // latest server data even when no prompt is shown.
                        setVersion(info);
						// For example server "1.2" against installed "1.1" compares to 1, so the
						// user is asked.
						if (compare(newVerCode, getVerCode(context)) > 0) {// 是否需要更新
								notifyUpdate(); // 询问是否下载
						}
					} else {
						Log.d(TAG, "获取服务器版本失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.start();

	}

    public void setVersion(UpdateInfo info) {
        new BaseSharedPreferences(context).setInfo(SV_TAG, info);
    }

    /**
     * Reuses the saved UpdateInfo and starts downloading without any dialog, so checkNewVersion
     * must have stored data earlier.
     */
    public void updateFromLocal() {
        UpdateInfo info = getVersion();

        apkUrl = info.apkUrl;
        force = info.force;
        updateMsg = info.updateMsg;
        newVerCode = info.newVerCode;

        downFile(apkUrl);
    }

    public UpdateInfo getVersion() {
        BaseSharedPreferences sharedPreferences = new BaseSharedPreferences(context);
        return sharedPreferences.getInfo(SV_TAG, UpdateInfo.class);
    }

	/**
	 * Reports newest when nothing has been stored yet, or when the stored version is not above the
	 * installed one.
	 */
	public boolean isNewest() {
        UpdateInfo info = getVersion();
        if (info == null) {
            return true;
        } else {
            return compare(info.newVerCode, getVerCode(context)) <= 0;
        }
	}

	// > 0 v1 > v2
	// < 0 v1 < v2
	// return 0 v1 == v2
	public int compare(String v1, String v2) {
		int rtn = 0;
		if (v1 == null && v2 == null) {
			return 0;
		} else if (v1 == null) {
			return -1;
		} else if (v2 == null) {
			return 1;
		}

		// The character class makes the dot literal rather than the regex wildcard.
		String[] sz1 = v1.split("[.]");
		String[] sz2 = v2.split("[.]");
		int min = Math.min(sz1.length, sz2.length);
		for (int i = 0; i < min; i++) {
			// Parts compare as integers, so "1.10" against "1.9" gives 10 - 9 = 1; a non-numeric
			// part throws NumberFormatException.
			rtn = Integer.valueOf(sz1[i]) - Integer.valueOf(sz2[i]);
			if (rtn != 0) {
				break;
			}
		}
		if (rtn == 0) {
			// With equal shared parts the longer string wins: "1.1.0" against "1.1" gives 3 - 2 =
			// 1.
			rtn = sz1.length - sz2.length;

		}

		return rtn;
	}

	// 获取版本号
	public String getVerCode(Context ctx) {
		// Returned unchanged if the package lookup fails.
		String verCode = "1.1";
		try {
			verCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Log.d(TAG, "current version code is " + verCode);
		return verCode;
	}

	public void notifyUpdate() {
		// The check runs off the UI thread, so the dialog is built on the handler's thread.
		handler.post(new Runnable() {
			public void run() {
				doNewVersionUpdate();// 询问用户是否更新
			}
		});
	}

	public void showInfo() {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, "已经是最新版本。", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示文件下载的进度条
	 *
	 */
	public void showProgress() {

		// Created once and reused by later downloads.
		if (pBar == null) {
			pBar = new ProgressDialog(context);
			pBar.setTitle("正在下载");
			pBar.setMessage("请稍候...");
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pBar.setButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					if (downloadThread != null) {

					}
					downloadThread.interrupt();
				}
			});
		}

		if (!pBar.isShowing()) {
			pBar.show();
		}
	}

	/**
	 * 下载新版本
	 */
	public void doNewVersionUpdate() {
		// A forced update skips the dialog and the choice to decline.
		if (force) {
			downFile(apkUrl);
		} else {
			Dialog dialog = new AlertDialog.Builder(context).setTitle("软件升级").setMessage("检测到新版本，更新内容：\n" + updateMsg)// 设置内容
					.setPositiveButton("更新",// 设置确定按钮
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									downFile(apkUrl);
								}
							}).setNegativeButton("暂不更新",// 设置取消按钮
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();// 创建

			dialog.show();
		}

	}

	/**
	 * 下载准备就是执行下载功能
	 *
	 * @param url
	 */
	public void downFile(final String url) {
		// The dialog is shown on the calling thread, so downFile must be called from the UI
		// thread.
		showProgress();
		downloadThread = new Thread() {

			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					URL urlUrl = new URL(url);
					// This separate connection only supplies the length; getContentLength gives -1
					// when the server omits it.
					HttpURLConnection con = (HttpURLConnection) urlUrl.openConnection();
					newApkSize = con.getContentLength();// 获得文件大小
					response = client.execute(get);
					HttpEntity entity = response.getEntity();

					entity.getContentLength();// 获取文件大小
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						File dir_path = new File(Environment.getExternalStorageDirectory(), "download");
						if (!dir_path.exists()) {
							dir_path.mkdirs(); // 创建文件目录
						}

						// The name comes from the apkUrl field, not the url argument, and update()
						// rebuilds the same path from that field.
						File file = new File(Environment.getExternalStorageDirectory(), "download/"
								+ FileUtil.convertUrlToFileName(apkUrl));

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int process = 0;
                        while  (!isInterrupted()) {
							ch = is.read(buf);
							if (ch == -1) {
								break;
							}
							fileOutputStream.write(buf, 0, ch);
							process += ch;

                            // For example 512000 of 1024000 bytes gives 0.5, shown as 50.
                            double sizeD = (double)process/(double)newApkSize;
                            int size = (int)(sizeD*100);

                            Log.d(TAG, process + "");
                            pBar.setProgress(size);
                        }
						client.getConnectionManager().shutdown(); // closes the stream's connection; after a cancel the rest is not read

					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {

						fileOutputStream.close();
					}
					// A cancelled download stops here, leaving the partial file in place and
					// skipping the installer.
					if(!isInterrupted()) { // 取消终止下载任务
						down();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure dismisses the dialog and shows a toast on the handler's thread.
					handler.post(new Runnable() {
						public void run() {
							dismiss();
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}

		};
		downloadThread.start();

	}

	public void dismiss() {
		pBar.dismiss();
	}

	/**
	 * Runs from the download thread, so both steps are posted to the handler.
	 */
	public void down() {
		handler.post(new Runnable() {
			public void run() {
				dismiss();
				update();
			}
		});
	}

	public void update() {
		File file = new File(Environment.getExternalStorageDirectory(),
				"download/" + FileUtil.convertUrlToFileName(apkUrl));
		// Only an existing non-empty file is handed to the installer.
		if (file.exists() && file.length() != 0) {
			Intent i = new Intent(Intent.ACTION_VIEW);

			i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

			context.startActivity(i);
			// An Activity context is finished so the installer takes over the screen.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		} else {
			Toast.makeText(context, "下载地址不存在", Toast.LENGTH_SHORT).show();
		}

	}

    /**
     * Persisted form of the server's update data, written and read as JSON through toJson and
     * fromJson.
     */
    public static class UpdateInfo implements IJsonInfo {
        private static final long serialVersionUID = 2703424587276672949L;

        public String apkUrl;
        public boolean force;
        public String updateMsg;
        public String newVerCode;

        /**
         * Reads the server key "verCode", while the JSON form uses "newVerCode".
         */
        public UpdateInfo(Map<String, String> map) {

            this.apkUrl = map.get("apkUrl");
            this.force = Boolean.valueOf(map.get("force"));
            this.updateMsg = map.get("updateMsg");
            this.newVerCode = map.get("verCode");
        }

        public UpdateInfo() {
            apkUrl = "";
            force = false;
            updateMsg = "";
            newVerCode = "1.1";
        }

        @Override
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("apkUrl", this.apkUrl);
                // Stored as the text "true" or "false"; optBoolean in fromJson accepts that text.
                json.put("force", this.force+"");
                json.put("updateMsg", this.updateMsg);
                json.put("newVerCode", this.newVerCode+"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json+"";
        }

        @Override
        public boolean fromJson(String jsonStr) {
            // Null or empty input returns false and leaves every field unchanged.
            if(jsonStr!=null && jsonStr.length()>0) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    this.apkUrl = jsonObj.optString("apkUrl", "");
                    this.force = jsonObj.optBoolean("force", false);
                    this.updateMsg = jsonObj.optString("updateMsg", "");
                    // Absent keys fall back to the same defaults as the no-argument constructor.
                    this.newVerCode = jsonObj.optString("newVerCode", "1.1");
                    return true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

}
