/*
 * Polls a URL from its Bundle for the status of a traffic claim, parses the JSON reply, and saves
 * its result and resultDesc into a FlowGetterInfo object kept by ShareUtils. A "waiting" code, or
 * any network or parse error, sleeps ten seconds and restarts TaskService with the same Bundle and
 * replace set, so TaskService builds a fresh FlowgetterTask under the same key. Every other code
 * ends polling with a broadcast and a status-bar notification.
 */
package com.eltavel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.eltavel.Activity.LoadingActivity;
import com.eltavel.Activity.R;
import com.nordaren.util.HttpResponseValue;
import com.eltavel.info.FlowGetterInfo;
import com.nordaren.util.ShareUtils;
import com.nordaren.util.threadpool.BaseTask;

import org.json.JSONObject;

public class FlowgetterTask extends BaseTask {
	/**
	 * Notification id; reusing the same id makes each new result replace the previous notification
	 * instead of adding another.
	 */
	public static final int N_FLOWGETTER = 178913281;
	public static boolean TEST = false;

	private Bundle data;

	public FlowgetterTask(Bundle data) {
		this.data = data;
	}

	public FlowgetterTask() {
	}

	@Override
	public void work() {
		String url = data.getString("url");
		try {
			// Re-read from the app_mode_test resource on every run, because the static flag is
			// shared by every instance.
			TEST = context.getResources().getBoolean(R.bool.app_mode_test);
			if (TEST) {
				System.out.println("url:" + url);
			}
			// Fetched with the GBK charset and a 10000 ms timeout.
			String value = HttpResponseValue.gethttp(url, "GBK", 10000);
			if (TEST) {
				System.out.println("value:" + value);
			}
			// A null response becomes the text "null", which fails to parse and lands in the
			// catch, so it is retried like any other error.
			JSONObject reply = new JSONObject(new StringBuilder()
					.append(value).toString());
			String code = reply.optString("result", "");
			String desc = reply.optString("resultDesc", "");
			// Status is saved before branching, so readers of the stored object also see "waiting"
			// while polling goes on.
			modifyStatus(code, desc);
			if ("waiting".equalsIgnoreCase(code)) {
				// 继续查询
				sendTaskAgin();
			} else if ("failed".equalsIgnoreCase(code)) {
				// 领用失败
				notification("流量领用失败", desc);
			} else if ("0".equalsIgnoreCase(code)) {
				// 领用成功
				notification("流量领用成功", desc);
			} else if ("99".equalsIgnoreCase(code)) {
				// Code 99 gets the same failure notice as the fallback branch below.
				notification("流量领用失败", desc);
			} else {
				// 其他原因，失败
				notification("流量领用失败", desc);
			}
		} catch (Exception ex) {
			// 继续查询
			sendTaskAgin();
		}
	}

	private void modifyStatus(String status, String desc) {
		// Reads, edits and rewrites the whole stored object under one key; an object must already
		// be saved there, or info is null and the edit throws.
		FlowGetterInfo info = new ShareUtils(context)
				.getObject("com.eltavel.info.FlowGetterInfo.STAG_FlowGetterInfo",
						FlowGetterInfo.class);
		info.status = status;
		info.statusDesc = desc;
		new ShareUtils(context).setName("com.eltavel.info.FlowGetterInfo.STAG_FlowGetterInfo",
				info);

	}

	private void sendTaskAgin() {
		// Blocks this task's own thread for ten seconds, which sets the spacing between polls.
		SystemClock.sleep(10000);
		Intent intent = new Intent(context, TaskService.class);
		// replace makes TaskService start the new task even though this task's key is still in its
		// map.
		data.putBoolean("replace", true);
		intent.putExtras(data);
		context.startService(intent);
	}

	private void notification(String title, String text) {
		// Any registered receiver gets title and text through this broadcast; the status-bar
		// notification below carries the same text.
		Intent data = new Intent(
				"com.eltavel.Activity.FlowGetterReciever.RESULT");
		data.putExtra("title", title);
		data.putExtra("text", text);
		context.sendBroadcast(data);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.ic_app, text,
				when);
		notification.defaults = Notification.DEFAULT_ALL;
		Intent notificationIntent = new Intent(context, LoadingActivity.class);
		// Tapping the notification opens LoadingActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, title, text, contentIntent);

		mNotificationManager.notify(N_FLOWGETTER, notification);
	}

	@Override
	public String getTaskName() {
		// Fixed name, unlike the type-based name LogTask builds.
		return "com.eltavel.service.FlowgetterTask";
	}
}
