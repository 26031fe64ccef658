// Stands in for ShareSDK's Yixin plug-in message (cn.sharesdk.yixin.utils.YXMessage).
package cn.sharesdk.yixin.utils;

public class YXMessage {
	public String title;
	public String description;
}
