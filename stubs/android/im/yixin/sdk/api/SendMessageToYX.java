// Stands in for the Yixin SDK's im.yixin.sdk.api.SendMessageToYX.
package im.yixin.sdk.api;

public class SendMessageToYX {

	public static class Req extends BaseReq {
		public YXMessage message;
		/** 0 chat, 1 timeline. */
		public int scene;
	}
}
