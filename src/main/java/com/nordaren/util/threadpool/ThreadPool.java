/*
 * Queues tasks by priority and runs each on its own thread, with at most maxAliver at once.
 * addTask inserts into taskList and starts a dispatcher thread if none is running. The dispatcher
 * takes the head of the queue and wraps its listener so that onEnd drops the task from
 * runningList. It then waits for room in runningList and starts the task. clearTask and stop(task)
 * pull tasks from both lists and clear their running flags; clearTask also ends the dispatcher
 * loop.
 */
package com.nordaren.util.threadpool;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ThreadPool implements Runnable {
	private static ThreadPool instance;
	private int maxAliver = 5;
	private List<BaseTask> taskList;
	private List<BaseTask> runningList;
	public boolean running = false;
	private IThreadPoolListener threadPoolListener;
	private boolean isWaiting = true;
	// The one dispatcher thread; one that clearTask stopped leaves when a new one has started.
	private volatile Thread worker;

	public static interface IThreadPoolListener {
		void onThreadStart(BaseTask task, Date beginDate);
		void onThreadEnd(BaseTask task, Date endDate);
	}

	private ThreadPool(int maxAlive) {

		this.taskList = Collections.synchronizedList(new LinkedList<BaseTask>());
		this.runningList= Collections.synchronizedList(new LinkedList<BaseTask>());
		
		this.maxAliver = maxAlive;
	}

	/**
	 * One shared pool; maxAlive counts only on the first call, and later values are ignored.
	 */
	public static synchronized ThreadPool getInstance(int maxAlive) {
		if (instance == null)
			instance = new ThreadPool(maxAlive);
		return instance;
	}

	/**
	 * A new task goes before the first queued task of strictly lower priority, so equal priorities
	 * stay first in, first out: queued priorities 5,3 plus a new 3 give 5,3,3. A task equal by key
	 * to a queued one is not added again, while tasks without a key are always added.
	 */
	public void addTask(BaseTask task) {
		synchronized (taskList) {
			if (!taskList.contains(task)) {
				int nSize = taskList.size();
				BaseTask r;
				for (int i = 0; i < nSize; i++) {
					r = taskList.get(i);

					if (r.priority < task.priority) {

						taskList.add(i, task);
						break;
					}
				}

				// An unchanged size means no lower-priority task was found, so the task is
				// appended at the end.
				if (nSize == taskList.size()) {

					taskList.add(task);
				}

			}

			taskList.notifyAll();
		}

		if (!running) {
			running = true;
			worker = new Thread(this);
			worker.start();
		}
	}

	/**
	 * Clearing running makes the dispatcher leave its loops. The stopped tasks' own threads keep
	 * running work; only their callbacks go quiet.
	 */
	public void clearTask() {
		running = false;
		synchronized (taskList) {
			int nSize = taskList.size();
			BaseTask r;
			for (int i = 0; i < nSize; i++) {
				r = taskList.get(i);
				r.stop();			
			}
			taskList.clear();
			taskList.notifyAll();
		}
		
		synchronized (runningList) {
			int nSize = runningList.size();
			BaseTask r;
			for (int i = 0; i < nSize; i++) {
				r = runningList.get(i);
				r.stop();
			}
			runningList.clear();
			runningList.notifyAll();
		}
		
	}

	/**
	 * Removal goes by key equality, so a keyless task is only flagged as stopped and is never
	 * removed from the lists.
	 */
	public void stop(BaseTask task) {
		if (task != null) {
			synchronized (taskList) {
				if (taskList.contains(task)) {
					taskList.remove(task);
					task.stop();
				}
				taskList.notifyAll();
			}
			
			synchronized (runningList) {
				if (runningList.contains(task)) {
					runningList.remove(task);
					task.stop();
				}
			}
			
			if (task.isRunning()) {
				task.stop();
			}

		}
	}

	public void setThreadPoolListener(IThreadPoolListener threadPoolListener) {
		this.threadPoolListener = threadPoolListener;
	}

	public IThreadPoolListener getThreadPoolListener() {
		return threadPoolListener;
	}

	public void run() {
		running = true;
		while (running && worker == Thread.currentThread()) {

			BaseTask r = null;

			synchronized (taskList) {
				// This polls every 20 ms until a task is queued or the pool is cleared.
				while (running && worker == Thread.currentThread()) {
					if (!taskList.isEmpty()) {
						r = taskList.remove(0);
						final ITaskListener listener = r.getTaskListener();
						// Wrap the task's listener so finished tasks leave the running list
						r.setTaskListener(new ITaskListener() {

							@Override
							public <T extends BaseTask> void onStart(T task, Date dt) {
								if (listener != null) {
									listener.onStart(task, dt);
								}
							}

							@Override
							public <T extends BaseTask> void onProgress(
									T task, int maxProgress,
									int currentProgress, Date dt) {
								if (listener != null) {
									listener.onProgress(task, maxProgress,
											currentProgress, dt);
								}
							}

							@Override
							public <T extends BaseTask> void onEnd(T task, Date dt) {
								if (listener != null) {
									listener.onEnd(task, dt);
								}
								synchronized (runningList) {
									// By identity: a task without a key equals nothing, not
									// even itself.
									for (Iterator<BaseTask> it = runningList.iterator(); it.hasNext();)
										if (it.next() == task)
											it.remove();
									runningList.notifyAll();
								}

							}
						});
						break;
					} else {
						try {

							taskList.wait(20);
						} catch (InterruptedException e) {

						}
					}
				}
			}

			if (r != null) {
				try {
					isWaiting = false;
					synchronized (runningList) {
						// At most maxAliver tasks run at once; the next waits for one to end.
						while (runningList.size() >= maxAliver)
							runningList.wait(20);
						runningList.add(r);
						runningList.notifyAll();
					}
					
					// Each task gets a new thread, and the dispatcher does not wait for it to
					// finish before taking the next one.
					r.start();

				} catch (Exception e) {

					e.printStackTrace();
				}
				isWaiting = true;
			}

		}
	}

}
