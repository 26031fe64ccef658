/*
 * Yixin SDK entry activity: the base class gets its API object from getIYXAPI, built from the app
 * id that getApi returns, while incoming requests and responses are left unhandled.
 */
package com.nordaren.android.share.yxapi;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.YXAPIFactory;

public class YxZxsEntryActivity extends BaseYXEntryActivity {
	
	@Override
	public void onReq(BaseReq req) {
	}
	
	@Override
	public void onResp(BaseResp resp) {
	}

	public String getApi() {
		return "YIXIN_APP_ID";
	}

	@Override
	protected IYXAPI getIYXAPI() {
		return YXAPIFactory.createYXAPI(this, getApi());
	}
}
