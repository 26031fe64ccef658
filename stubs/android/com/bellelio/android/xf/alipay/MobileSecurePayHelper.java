// Stand-in for the Alipay secure-pay plug-in check (the separately installed payment app).
package com.bellelio.android.xf.alipay;

import android.content.Context;

public class MobileSecurePayHelper {
	public MobileSecurePayHelper(Context context) {
	}

	/** The stand-in payment service is always there. */
	public boolean detectMobile_sp() {
		return true;
	}
}
