/*
 * Base for a unit of work that runs on its own thread and reports start, progress and end to an
 * optional listener. The running flag ties run, onProgress and stop together: clearing it during
 * work silences further progress reports and the end callback. Equality is decided by key alone.
 */
package com.nordaren.util.threadpool;

import android.content.Context;

import java.util.Date;

public abstract class BaseTask implements Runnable {
	protected int priority = 0;
	public String key;
	protected boolean running;
	private ITaskListener taskListener;
	public Context context;

	public void setTaskListener(ITaskListener taskListener) {
		this.taskListener = taskListener;
	}

	public ITaskListener getTaskListener() {
		return taskListener;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Priorities above 10 are ignored and the task keeps 0, so new BaseTask(15) has priority 0;
	 * setPriority has no such bound.
	 */
	public BaseTask(int priority) {
		if (priority <= 10)
			this.priority = priority;
	}

	public final void start() {
		Thread t = new Thread(this);
		t.start();
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public BaseTask() {
		this(0);
	}

	/**
	 * Exceptions from work are printed and swallowed, so onEnd still fires unless stop() ran in
	 * the meantime.
	 */
	public final void run() {
		if (taskListener != null)
			taskListener.onStart(this, new Date());
		running = true;
		try {
			work();
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (running && taskListener != null) {
			taskListener.onEnd(this, new Date());
		}
		running = false;
	}

	protected final void onProgress(int maxProgress, int currentProgress) {
		if (running && taskListener != null)
			taskListener.onProgress(this, maxProgress, currentProgress,	new Date());
	}

	public abstract String getTaskName();

	public abstract void work();

	public boolean isRunning() {
		return running;
	}

	public final void stop() {
		running = false;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && key != null && obj instanceof BaseTask) {
			BaseTask r = (BaseTask) obj;
			if (r.key != null) {
				return r.key.equals(this.key);
			}
		}

		return false;
	}

}
