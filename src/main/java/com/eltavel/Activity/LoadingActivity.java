/*
 * Acts as the startup screen. Setup reads the test-mode flag from resources and clears the
 * notification posted under FlowgetterTask.N_FLOWGETTER. It then queues a heartbeat task and a
 * login task with TaskService. A background thread asks a web service whether traffic may be
 * received and stores the answer as a FlowParamsInfo under "flow_param" through ShareUtils.
 * Whatever that lookup returns, the thread then opens JsxfActivityGroup and closes this screen.
 * Results of requests sent through callWebService come back in onAfterRequest, keyed by the
 * request codes below.
 */
package com.eltavel.Activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltavel.info.FlowParamsInfo;
import com.eltavel.service.FlowgetterTask;
import com.eltavel.service.HearBeat;
import com.eltavel.service.LogTask;
import com.eltavel.service.TaskService;
import com.nordaren.util.HttpResponseValue;
import com.nordaren.util.HttpUtil;
import com.nordaren.util.ShareUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends TdxxBaseActivity {
	/**
	 * Static, and overwritten in initViews from R.bool.app_mode_test. It gates debug printing and
	 * the canned flow parameters used when the lookup fails.
	 */
	public static boolean TEST = true;

	private AnimationDrawable anim = null;

	/**
	 * Request codes passed to callWebService and switched on in onAfterRequest; each request needs
	 * its own value.
	 */
	final int R_HTTP_LOG = 1;
	final int R_HTTP_FLOW = 2;

	/**
	 * Treats msg.what as a frame counter and hands it to changeLoad, so senders pick the frame
	 * through the message's what field.
	 */
	Handler loadAnimationHandler = new Handler() {
		public void handleMessage(Message msg) {
			changeLoad(msg.what);
		}
	};

	Handler failureHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what == 1 shows the network-failure toast; any other value is ignored.
			if (msg.what == 1) {
				Toast.makeText(LoadingActivity.this, "数据加载失败，请检查网络。",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	private void dimissNotify() {

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Removes any notification still showing under the N_FLOWGETTER id when the app starts.
		nm.cancel(FlowgetterTask.N_FLOWGETTER);
	}

	@SuppressWarnings("unused")
	public String getMac() {
		// Reads the MAC of the current Wi-Fi connection; doInsertLog sends it as logMac.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		if (TEST) {
			System.out.println("Mac:" + mac);
		}
		return mac;
	}

	public void doGetFlowGett() {

	}

	public void sendLogin() {
		// Packs the task class name, a per-task key, the replace flag and type codes as extras for
		// TaskService. The login key is the class name plus "#login", type 4.
		Intent intent = new Intent(LoadingActivity.this, TaskService.class);
		Bundle data = new Bundle();
		data.putString("class", LogTask.class.getName());
		data.putString("key", LogTask.class.getName() + "#" + "login");

		data.putBoolean("replace", false);

		data.putString("type", 4 + "");
		data.putString("clientType", 4 + "");

		intent.putExtras(data);
		startService(intent);
	}

	public void sendHeartBeat() {
		Intent intent = new Intent(LoadingActivity.this, TaskService.class);
		Bundle data = new Bundle();
		data.putString("class", HearBeat.class.getName());
		// The heartbeat key is the bare class name, and its type is 5 rather than login's 4;
		// clientType is 4 for both.
		data.putString("key", HearBeat.class.getName());

		data.putBoolean("replace", false);

		data.putString("type", 5 + "");
		data.putString("clientType", 4 + "");

		intent.putExtras(data);
		startService(intent);
	}

	private void doInsertLog() {
		setShowProgress(false);

		String url = getString(R.string.app_log_url);
		String nameSpace = getString(R.string.app_log_namespace);
		String methodName = "recordLog";

		ArrayList<HttpUtil.BaseParam> params = new ArrayList<HttpUtil.BaseParam>();
		params.add(new HttpUtil.BaseParam("logType", 4 + ""));
		// Appending "" turns a null MAC into the text "null" rather than a null parameter.
		params.add(new HttpUtil.BaseParam("logMac", getMac() + ""));
		// Fields the recordLog call does not fill are sent as null values.
		params.add(new HttpUtil.BaseParam("logContent", null));
		params.add(new HttpUtil.BaseParam("logDesc", null));
		params.add(new HttpUtil.BaseParam("clientType", 4 + ""));

		params.add(new HttpUtil.BaseParam("playContentIdentified", null));
		params.add(new HttpUtil.BaseParam("playContentStauts", null));

		// The reply arrives in onAfterRequest with requestCode R_HTTP_LOG.
		callWebService(url, nameSpace, methodName, params, R_HTTP_LOG,
				4, null);

	}

	private void changeLoad(int flag) {
		LinearLayout lin = (LinearLayout) findViewById(R.id.linearLayout1);
		// Cycles through eight frames: flag 9 gives p 1 and p01, flag 16 gives p 0 and p08. A
		// negative flag gives a negative remainder, matches no branch and leaves the background
		// unchanged.
		int p = flag % 8;
		if (p == 1) {
			lin.setBackgroundResource(R.drawable.p01);
		} else if (p == 2) {
			lin.setBackgroundResource(R.drawable.p02);
		} else if (p == 3) {
			lin.setBackgroundResource(R.drawable.p03);
		} else if (p == 4) {
			lin.setBackgroundResource(R.drawable.p04);
		} else if (p == 5) {
			lin.setBackgroundResource(R.drawable.p05);
		} else if (p == 6) {
			lin.setBackgroundResource(R.drawable.p06);
		} else if (p == 7) {
			lin.setBackgroundResource(R.drawable.p07);
		} else if (p == 0) {
			lin.setBackgroundResource(R.drawable.p08);
		}

	}

	@Override
	public void onAfterRequest(Object result, int resultType, int requestCode,
			Serializable tag, int... progressParams) {
		// Only the log request does anything, printing its result in test mode; the flow code and
		// any other code are ignored.
		switch (requestCode) {
		case R_HTTP_LOG:

			if (TEST) {
				System.out.println("reult:" + result);
			}

			break;
		case R_HTTP_FLOW:
			break;

		default:
			break;
		}
	}

	@Override
	protected int getContentViewLayoutId() {
		// requestWindowFeature only takes effect before the content view is set, so it is called
		// alongside returning the layout id.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		return R.layout.loading;
	}

	@Override
	protected void initViews() {

		TEST = getResources().getBoolean(R.bool.app_mode_test);

		dimissNotify();
	}

	@Override
	protected void setViewData() {

		// Both service tasks are queued before the flow lookup starts, so they do not wait on it.
		sendHeartBeat();
		sendLogin();

		// The web service call blocks, so it runs off the main thread, and navigation follows from
		// the same thread once it returns.
		new Thread(new Runnable() {
			public void run() {
				String url = getString(R.string.app_log_ad);
				String methodName = "isAllowReceiveTraffic";
				String nameSpace = getString(R.string.app_log_namespace);

				ArrayList<HttpUtil.BaseParam> params = new ArrayList<HttpUtil.BaseParam>();
				try {
					String result = HttpResponseValue.getWebService(url,
							nameSpace, methodName, params);
					try {
						// A JSON parse failure is only printed, so "flow_param" keeps whatever
						// value it had before.
						JSONObject json = new JSONObject(result);
						FlowParamsInfo info = new FlowParamsInfo(json);
						ShareUtils shareUtils = new ShareUtils(LoadingActivity.this);
						shareUtils.setName("flow_param", info);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					// Any failure of the call clears the stored "flow_param" first. In test mode
					// it is then replaced by a canned {"result":"1"} object.
					ShareUtils shareUtils = new ShareUtils(LoadingActivity.this);
					shareUtils.setName("flow_param", null);
					
					if (TEST) {
						String result = "{\"result\":\"1\"}";
						try {
							JSONObject json = new JSONObject(result);
							FlowParamsInfo info = new FlowParamsInfo(json);
							if (info!=null) {
								shareUtils = new ShareUtils(LoadingActivity.this);
								shareUtils.setName("flow_param", info);
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}

				// Reached after success or failure alike, so the app always moves on to
				// JsxfActivityGroup and finishes this screen.
				Intent i = new Intent();
				i.setClass(LoadingActivity.this, JsxfActivityGroup.class);
				Bundle b = new Bundle();
				i.putExtras(b);
				startActivity(i);

				finish();
			}
		}).start();

	}

}
