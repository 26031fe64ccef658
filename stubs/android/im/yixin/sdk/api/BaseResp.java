// Stands in for the Yixin SDK's im.yixin.sdk.api.BaseResp.
package im.yixin.sdk.api;

public class BaseResp {
}
