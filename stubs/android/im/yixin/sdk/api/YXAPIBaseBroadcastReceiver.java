// Stands in for the Yixin SDK's im.yixin.sdk.api.YXAPIBaseBroadcastReceiver: registers the app when the Yixin client announces itself.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

	protected abstract String getAppId();

	@Override
	public void onReceive(Context context, Intent intent) {
		YXAPIFactory.createYXAPI(context, getAppId()).registerApp();
	}
}
