/*
 * Sends one terminal log record to the recordTerminalLog web service method. Its parameters come
 * from Bundle strings, the Wi-Fi MAC address and a city name that is looked up once and cached in
 * a static field shared by all log tasks. Subclasses reuse the Bundle and these helpers.
 */
package com.eltavel.service;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.eltavel.Activity.R;
import com.nordaren.util.HttpResponseValue;
import com.nordaren.util.HttpUtil;
import com.nordaren.util.threadpool.BaseTask;

import java.util.ArrayList;

public class LogTask extends BaseTask {

	/**
	 * Overwritten from the app_mode_test resource on each run, and also read by HearBeat.
	 */
	public static boolean TEST = true;

	/**
	 * Cleared by SenderService.onCreate so that the next log run looks it up again.
	 */
	public static String city = null;
	protected Bundle data;

	public LogTask(Bundle data) {
		this.data = data;
	}

	public String getMac() {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		return mac;
	}

	/**
	 * Returns def when the key is absent or its value is null.
	 */
	public String getStr(String str, String def) {
		String result = data.getString(str);
		result = result != null ? result : def;
		return result;
	}

	@Override
	public void work() {
		try {
			if (null == city) {
				// Takes the sixth whitespace-separated token of the lookup reply. A reply with
				// fewer tokens throws, the catch skips this whole log send, and city stays null so
				// the next run retries.
				city = HttpResponseValue.gethttp(
						context.getString(R.string.ip_lookup_url),
						"GBK", 10000).split("[ \t]+")[5];
				System.out.println("city#" + city);
			}
			TEST = context.getResources().getBoolean(R.bool.app_mode_test);
			String url = context.getString(R.string.app_log_url);
			String nameSpace = context.getString(R.string.app_log_namespace);
			String methodName = "recordTerminalLog";
			ArrayList<HttpUtil.BaseParam> params = new ArrayList<HttpUtil.BaseParam>();
			params.add(new HttpUtil.BaseParam("logType", getStr("type", null)));
			// "" + turns a null MAC into the text "null" rather than a null value.
			params.add(new HttpUtil.BaseParam("logMac", "" + getMac()));
			params.add(new HttpUtil.BaseParam("logContent", getStr("content",
					null)));
			params.add(new HttpUtil.BaseParam("logDesc", getStr("desc", null)));
			params.add(new HttpUtil.BaseParam("clientType", getStr(
					"clientType", null)));
			params.add(new HttpUtil.BaseParam("playContentIdentified", getStr(
					"playContentIdentified", null)));
			params.add(new HttpUtil.BaseParam("playContentStauts", getStr(
					"playContentStauts", null)));
			params.add(new HttpUtil.BaseParam("rom", "1"));
			params.add(new HttpUtil.BaseParam("cityNm", city));
			String result = HttpResponseValue.getWebService(url, nameSpace,
					methodName, params);
			if (TEST) {
				// key is assigned by TaskService before the task starts.
				System.out.println("result:" + result + "#" + key);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public String getTaskName() {
		// For example "com.eltavel.service.HearBeat#boot" when type is "boot". If type is missing,
		// "未知" is used.
		return new StringBuilder().append(getClass().getName()).append("#")
				.append(getStr("type", "未知")).toString();
	}
}
