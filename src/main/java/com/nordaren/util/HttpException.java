package com.nordaren.util;

public class HttpException extends Exception {

	private static final long serialVersionUID = -9012123166735351862L;
	public ExceptionType type;
	public Exception exception;
	public int responseCode = -1;
	public String exceptionMsg;

	public enum ExceptionType {
		// 无异常
		NONE,
		// 请求超时
		TIME_OUT,
		// 无网络提示
		NO_NET,
		// 404错误，页面未找到
		WEB_NO_FOUND,
		// 服务器错误
		SERVER_ERROR,
		// 301,302错误 页面转移
		WEB_MOVED,
		// 数据错误
		DATA_ERROR,
		// 非合法json
		NO_JSON,
		// 非合法xml
		NO_XML,
	}
}
