/*
 * LogTask variant whose work does nothing and whose task name is null.
 */
package com.eltavel.service;

import android.os.Bundle;

public class SingleLogTask extends LogTask {
	public SingleLogTask(Bundle data) {
		super(data);
	}

	@Override
	public void work() {
	}

	@Override
	public String getTaskName() {
		return null;
	}
}
