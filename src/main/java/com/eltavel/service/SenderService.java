/*
 * Takes "sender_log" start requests and queues a SenderTask built from the intent's ip, port and
 * data extras on a shared thread pool of size 5. The send itself happens later on a pool thread.
 * The "download_app" action is accepted but does nothing.
 */
package com.eltavel.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.nordaren.util.threadpool.BaseTask;
import com.nordaren.util.threadpool.ThreadPool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SenderService extends Service {
	public static final String ACTION_SEND_LOG = "sender_log";
	public static final String ACTION_DOWNLOAD_APP = "download_app";

	private ThreadPool thdPool;
	private String mac;
	private String ip;

	private ArrayList<BaseTask> taskList = new ArrayList<BaseTask>();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		thdPool = ThreadPool.getInstance(5);
		// Forces LogTask to look up the city again whenever this service is created.
		LogTask.city = null;
		super.onCreate();
	}

	private String getDateStr() {
		// No pattern is given, so the output uses the default locale's short date and time format.
		SimpleDateFormat sdf = new SimpleDateFormat();
		Date date = new Date();
		String result = sdf.format(date);
		return result;
	}

	private void initMac() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle bundle = intent.getExtras();
		String action = bundle.getString("action");
		if (ACTION_SEND_LOG.equalsIgnoreCase(action)) {
			// The task opens its socket when it runs on the pool, not here on the main thread.
			SenderTask task = new SenderTask(bundle.getString("ip"),
					bundle.getInt("port"), bundle.getString("data"), this);
			task.setPriority(10);
			thdPool.addTask(task);
		} else if (ACTION_DOWNLOAD_APP.equalsIgnoreCase(action)) {

		}
		return START_STICKY_COMPATIBILITY;
	}
	
	/**
	 * Linear scan that returns the first list entry whose equals accepts object, or null when none
	 * does or the list is empty.
	 */
	public BaseTask getTask(Object object) {
		int length = taskList.size();
		BaseTask result = null;
		for (int i = 0; i < length; i++) {
			BaseTask task = taskList.get(i);
			if (task.equals(object)) {
				result = task;
				break;
			}
		}
		return result;
	}
}
