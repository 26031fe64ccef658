// Stand-in for the Alipay secure-pay service: every payment ends unpaid unless a test sets a result.
package com.bellelio.android.xf.alipay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {
	/** The answer of an unpaid payment: the user left the payment (status 6001). */
	public static final String UNPAID = "resultStatus={6001};memo={操作已经取消。};result={}";

	private static String result = UNPAID;
	/** The last order string handed to pay(). */
	public static String lastOrder;

	/** For tests only: the answer the next payments get. */
	public static void setResultForTest(String answer) {
		result = answer == null ? UNPAID : answer;
	}

	/** Answers the order on the handler (message what, obj = result string), as the service does. */
	public boolean pay(String info, Handler handler, int what, Activity activity) {
		lastOrder = info;
		handler.obtainMessage(what, result).sendToTarget();
		return true;
	}
}
