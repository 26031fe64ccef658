/*
 * Small wrappers through which the payment code shows its alert, its progress dialog and its debug
 * log.
 */
package com.bellelio.android.xf.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * Dialogs and log of the payment flow.
 */
public class BaseHelper {
	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		// The single button only dismisses the dialog.
		new AlertDialog.Builder(context).setIcon(icon).setTitle(strTitle).setMessage(strText)
				.setPositiveButton("确定", null).show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		// The caller owns the returned dialog and must dismiss it.
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void log(String tag, String info) {
		Log.d(tag, info);
	}
}
