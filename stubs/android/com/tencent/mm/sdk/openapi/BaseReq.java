// Stands in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseReq.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	public String transaction;
}
