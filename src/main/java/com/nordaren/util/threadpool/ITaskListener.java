/*
 * Callbacks a task raises on its own thread, each with a timestamp: at start, on each progress
 * report and at end.
 */
package com.nordaren.util.threadpool;

import java.util.Date;

public interface ITaskListener {
	public abstract <T extends BaseTask> void onStart(T task,Date dt);
	public abstract <T extends BaseTask> void onProgress(T task,int maxProgress, int currentProgress,Date dt);
	public abstract <T extends BaseTask> void onEnd(T taks,Date dt);
}
