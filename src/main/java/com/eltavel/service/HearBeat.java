/*
 * Sends one log record through LogTask, then waits the configured heartbeat interval and restarts
 * TaskService with its own Bundle and replace set. TaskService then builds a new HearBeat under
 * the same key, so the cycle repeats with no end condition in this code.
 */
package com.eltavel.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.eltavel.Activity.R;

public class HearBeat extends LogTask {
	public HearBeat(Bundle data) {
		super(data);
	}

	@Override
	public void work() {
		super.work();
		sendTaskAgin();

	}

	private void sendTaskAgin() {
		SystemClock.sleep(context.getResources().getInteger(
				R.integer.app_heartbeat_time));
		if (LogTask.TEST) {
			System.out.println("result:" + "go..next");
		}
		Intent intent = new Intent(context, TaskService.class);
		data.putBoolean("replace", true);
		if (LogTask.TEST) {
			System.out.println("result:" + "replace="
					+ data.getBoolean("replace", false));
		}
		intent.putExtras(data);
		context.startService(intent);
	}
}
