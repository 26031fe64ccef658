/*
 * Shows a feedback form and sends its subject and body through an email chooser. Three bottom tab
 * images lead to the news, video and picture screens, forwarding the jsonWeatherStr extra
 * unchanged. Back asks for confirmation, then goes home and kills the process. The options menu
 * offers an update check, an about box and exit. UpGrade runs the update flow: it fetches the
 * server version on a worker thread, posts dialogs back through a Handler, downloads the APK to
 * external storage with a progress bar, then opens it for install.
 */
package com.eltavel.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavel.Util.FileUtil;
import com.eltavel.Util.InitValue;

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

public class MailActivity extends Activity {

	private EditText etZt;
	private EditText etNr;
	private Button bntFs;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView call, or the title bar remains.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tp);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Replaces the main_tp layout set just above; all the views below are looked up in the
		// mail layout.
		setContentView(R.layout.mail);

		bntFs = (Button) this.findViewById(R.id.bntFs1);
		etZt = (EditText) findViewById(R.id.etZt);
		etNr = (EditText) findViewById(R.id.etNr1);

		Bundle bResource = getIntent().getExtras();
		// The extras must be present. The weather string is not shown here, only forwarded when a
		// tab is tapped.
		String jsonWeatherStr = bResource.getString("jsonWeatherStr");

		ImageView ivWeatherIcon = (ImageView) this.findViewById(R.id.ivWeather);
		TextView tvWeather = (TextView) this.findViewById(R.id.tvWeather);
		TextView tvTemp = (TextView) this.findViewById(R.id.tvTemp);

		bntFs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String to = "feedback@mail.example";
				String Title = etZt.getText().toString();
				String Body = etNr.getText().toString();
				// Wraps an ACTION_SEND intent carrying the fixed recipient and the typed subject
				// and body in a chooser, so the user picks the mail app.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { to });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						Title);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Body);
				startActivityForResult(Intent.createChooser(emailIntent,
						"发送邮件..."), 1);

			}
		});

		ImageView ivZx = (ImageView) this.findViewById(R.id.ivZx);
		ImageView ivSp = (ImageView) this.findViewById(R.id.ivSp);
		ImageView ivTp = (ImageView) this.findViewById(R.id.ivTp);
		ImageView ivFk = (ImageView) this.findViewById(R.id.ivFk);

		// Each tab handler highlights its own icon with the "2" image, resets the others to "1",
		// shows a progress dialog, then on a thread starts the target screen, dismisses the dialog
		// and finishes this one.
		ivZx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ivZx.setBackgroundResource(R.drawable.zx2);

				ivSp.setBackgroundResource(R.drawable.sp1);

				ivTp.setBackgroundResource(R.drawable.tp1);

				ivFk.setBackgroundResource(R.drawable.fk1);
				final ProgressDialog dialog = ProgressDialog.show(
						MailActivity.this, "请稍等片刻", "资讯信息正在加载中....");
				new Thread(new Runnable() {
					public void run() {
						Bundle b = new Bundle();
						b.putString("jsonWeatherStr", jsonWeatherStr);
						Intent i = new Intent();

						i.setClass(MailActivity.this, MainActivity.class);

						i.putExtras(b);
						startActivity(i);

						dialog.dismiss();

						finish();
					}
				}).start();
			}
		});

		ivSp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ivZx.setBackgroundResource(R.drawable.zx1);
				ivSp.setBackgroundResource(R.drawable.sp2);

				ivTp.setBackgroundResource(R.drawable.tp1);

				ivFk.setBackgroundResource(R.drawable.fk1);

				final ProgressDialog dialog = ProgressDialog.show(
						MailActivity.this, "请稍等片刻", "视频信息正在加载中....");
				new Thread(new Runnable() {
					public void run() {
						Bundle b = new Bundle();
						b.putString("jsonWeatherStr", jsonWeatherStr);
						Intent i = new Intent();

						i.setClass(MailActivity.this, MainSpActivity.class);

						i.putExtras(b);
						startActivity(i);

						dialog.dismiss();

						finish();
					}
				}).start();

			}
		});
		ivTp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ivZx.setBackgroundResource(R.drawable.zx1);
				ivSp.setBackgroundResource(R.drawable.sp1);

				ivTp.setBackgroundResource(R.drawable.tp2);

				ivFk.setBackgroundResource(R.drawable.fk1);

				final ProgressDialog dialog = ProgressDialog.show(
						MailActivity.this, "请稍等片刻", "图片信息正在加载中....");
				new Thread(new Runnable() {
					public void run() {
						Bundle b = new Bundle();
						b.putString("jsonWeatherStr", jsonWeatherStr);
						Intent i = new Intent();

						i.setClass(MailActivity.this, MainTpActivity.class);

						i.putExtras(b);
						startActivity(i);

						dialog.dismiss();

						finish();
					}
				}).start();
			}
		});
	}

	public void onBackPressed() {

		// Confirm goes to the home screen and then kills the whole process, not just this
		// activity. Cancel only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("江苏先锋")
				.setMessage("您确定要退出吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								android.os.Process
										.killProcess(android.os.Process.myPid());
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

	}

	// 显示创建菜单触发的动作
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh starts the update check, about shows a static dialog, and exit reuses the
		// back-press confirmation; the super result is returned in every case.
		switch (item.getItemId()) {
		case R.id.menuRefresh:
			UpGrade mUpGrade = new UpGrade();
			mUpGrade.checkNewVersion(getString(R.string.banbenxinxiUri));
			break;
		case R.id.menuAbout:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.alertTitle))
					.setMessage(getString(R.string.alertInfo))
					.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		case R.id.menuExit:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Its fields are written by the worker threads and read by the dialog callbacks. The instance
	 * lives only as long as the menu click that created it.
	 */
	public class UpGrade {
		private ProgressDialog pBar;

		/**
		 * Stays -1 until the server replies; apkUrl holds the download link used for both the
		 * download and the install path.
		 */
		private double newVerCode = -1;
		private int newApkSize = 0;// 组件大小
		private String apkUrl = "";

		/**
		 * Created on the UI thread, because UpGrade is built in onOptionsItemSelected. Runnables
		 * posted to it therefore run on the main thread, where dialogs and toasts must be shown.
		 */
		private Handler handler = new Handler();
		private Thread downloadThread = null;

		// 从服务器检测是否有新版本
		private void checkNewVersion(final String uri) {
			new Thread() {
				public void run() {
					try {
						Map<String, String> resVerMap = InitValue
								.getVersionJsonStr(MailActivity.this, uri);
						// Only status "0" or "01" goes on. Any other status, or any exception such
						// as a missing apkUrl or an unparsable verCode, ends the check silently.
						if ("0".equals(resVerMap.get("status"))
								|| "01".equals(resVerMap.get("status"))) {
							Map<String, String> verDataMap = InitValue
									.getVerContentData(resVerMap.get("message"));
							apkUrl = verDataMap.get("apkUrl").trim();
							newVerCode = Double.parseDouble(verDataMap.get(
									"verCode").trim());

							// Compares the server code as a double with the installed versionCode:
							// server 12.0 against installed 11 offers the update, while 11.0 shows
							// the up-to-date toast.
							if (newVerCode > getVerCode(MailActivity.this)) {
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

		private double getVerCode(Context context) {
			// Stays -1 if the package lookup fails, so any server code above -1 is then treated as
			// newer.
			int verCode = -1;
			try {
				verCode = context.getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
			return verCode;
		}

		// 通知更新
		private void notifyUpdate() {
			Runnable runnable = new Runnable() {
				public void run() {
					doNewVersionUpdate(); // 更新新版本
				}
			};
			handler.post(runnable);
		}

		// 提示已是最新版本
		private void showInfo() {
			Runnable runnable = new Runnable() {
				public void run() {
					Toast.makeText(MailActivity.this, "已经是最新版本。",
							Toast.LENGTH_SHORT).show();
				}
			};
			handler.post(runnable);
		}

		private void doNewVersionUpdate() {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MailActivity.this);
			builder.setTitle("软件升级")
					.setMessage("检测到新版本，是否更新？")
					.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The progress dialog is built only when the user accepts, and
									// downFile shows it before the download thread starts.
									pBar = new ProgressDialog(MailActivity.this);
									pBar.setTitle("正在下载");
									pBar.setMessage("请稍候...");
									pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

									// Cancelling interrupts the download thread. The read loop
									// checks the interrupt flag before each chunk, and install is
									// skipped once it is set.
									pBar.setButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													if (downloadThread != null) {
													}
													downloadThread
															.interrupt(); // 将线程中断掉
												}
											});
									downFile(apkUrl);
								}
							})
					.setNegativeButton("暂不更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		}

		private void downFile(final String url) {
			pBar.show();
			downloadThread = new Thread() {
				@SuppressWarnings("resource")
				@Override
				public void run() {

					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;
					try {
						// A separate HttpURLConnection is opened only to read the content length
						// for the percentage; the bytes themselves come through HttpClient.
						URL u = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) u
								.openConnection();// 打开URL
						newApkSize = conn.getContentLength();// 获取URL的大小
						conn.disconnect();
						response = client.execute(get);
						HttpEntity entity = response.getEntity();
						long length = entity.getContentLength();
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;

						if (is != null) {
							File fileDir = new File(
									Environment.getExternalStorageDirectory(),
									"download");
							if (!fileDir.exists()) {
								fileDir.mkdirs();
							}
							// The file name comes from FileUtil.convertUrlToFileName(apkUrl), and
							// update rebuilds the same path, so apkUrl must not change between
							// download and install.
							File file = new File(
									Environment.getExternalStorageDirectory(),
									"download/"
											+ FileUtil.convertUrlToFileName(apkUrl));
							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							while (!Thread.currentThread().isInterrupted()) {
								ch = is.read(buf);
								if (ch == -1) {
									break;
								}
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								// For example, 512000 bytes read of a 1024000-byte size gives p
								// 0.5 and sets the bar to 50.
								double p = (double) count / (double) newApkSize;
								int percent = (int) (p * 100);
								pBar.setProgress(percent);
							}
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						client.getConnectionManager().shutdown();

						// Install starts only when the loop ended at end of stream rather than on
						// interruption.
						if (!Thread.currentThread().isInterrupted()) {
							down();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			downloadThread.start();
		}

		// 下载完成通知安装
		private void down() {
			// Moves closing the progress bar and starting the install onto the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					pBar.cancel();
					update();
				}
			});
		}

		private void update() {
			// Hands the downloaded file to the package installer through ACTION_VIEW with the APK
			// MIME type, then finishes this screen.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "download/"
					+ FileUtil.convertUrlToFileName(apkUrl))),
					"application/vnd.android.package-archive");
			startActivity(intent);
			MailActivity.this.finish();
		}

	}
}
