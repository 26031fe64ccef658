/*
 * Holds the single int status read from the server's reply; it stays 0 until setStatus is called.
 */
package com.bellelio.android.xf.data;

/**
 * The status the server answers to a posted form.
 */
public class ResultModel {
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
