// Stands in for the Yixin SDK's im.yixin.sdk.api.BaseYXEntryActivity: the screen the Yixin client starts with a request or a response.
package im.yixin.sdk.api;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseYXEntryActivity extends Activity {

	protected abstract IYXAPI getIYXAPI();

	public abstract void onReq(BaseReq req);

	public abstract void onResp(BaseResp resp);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIYXAPI().registerApp();
		if (getIntent().getBooleanExtra("request", false)) {
			onReq(new BaseReq());
		} else {
			onResp(new BaseResp());
		}
		finish();
	}
}
