// Stands in for the Yixin SDK's im.yixin.sdk.api.BaseReq.
package im.yixin.sdk.api;

public class BaseReq {
	public String transaction;
}
