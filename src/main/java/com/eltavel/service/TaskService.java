/*
 * Starts tasks described by intent extras. It builds the BaseTask subclass named in "class"
 * through its Bundle constructor, runs it on its own thread and tracks it in a map under "key". A
 * key already in the map is ignored unless "replace" is true, which is how the polling and
 * heartbeat tasks chain their successors. The onEnd listener callback drops a finished task's
 * entry.
 */
package com.eltavel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.nordaren.util.threadpool.BaseTask;
import com.nordaren.util.threadpool.ITaskListener;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashMap;

public class TaskService extends Service implements ITaskListener {

	public TaskService() {
	}

	/**
	 * Guarded by the synchronized onStartCommand and onEnd, which run on different threads.
	 */
	public HashMap<String, BaseTask> taskList = new HashMap<String, BaseTask>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			Bundle data = intent.getExtras();
			if (null != data) {
				String key = data.getString("key");
				boolean replace = data.getBoolean("replace", false);
				if (null != key) {
					// On replace the entry is overwritten; the old task keeps running, and its
					// onEnd then leaves the new entry alone.
					if (!taskList.containsKey(key) || replace) {
						BaseTask task = getTask(data);
						if (null != task) {
							task.key = key;
							task.context = this;
							task.setTaskListener(this);
							taskList.put(key, task);
							// Each task gets a new plain thread rather than a pool thread.
							new Thread(task).start();
						}
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns null when the class is missing, is not a BaseTask subclass, lacks a public (Bundle)
	 * constructor, or its constructor throws; the caller then starts nothing.
	 */
	public BaseTask getTask(Bundle data) {
		Object object = null;
		try {
			Class<? extends BaseTask> clasz = Class.forName(
					data.getString("class"), false, getClassLoader())
					.asSubclass(BaseTask.class);
			Constructor<? extends BaseTask> tConstructor = clasz
					.getConstructor(new Class[] { Bundle.class });
			object = tConstructor.newInstance(new Object[] { data });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (BaseTask) object;
	}

	public void onDestroy() {
		taskList.clear();
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public <T extends BaseTask> void onStart(T task, Date date) {

	}

	@Override
	public <T extends BaseTask> void onProgress(T task, int max, int progress,
			Date date) {

	}

	@Override
	public synchronized <T extends BaseTask> void onEnd(T task, Date date) {
		// Only this task's own entry: a task that queued its successor (replace) must not remove it.
		if (taskList.get(task.key) == task) {
			taskList.remove(task.key);
		}
	}
}
