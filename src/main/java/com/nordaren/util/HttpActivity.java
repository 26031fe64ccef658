package com.nordaren.util;

import android.os.Bundle;
import android.os.Handler;

import com.eltavel.Activity.R;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class HttpActivity extends BaseActivity implements
		HttpUtil.OnAfterRequestListener {

	/** 下载文件时的响应结果 */
	public static final String KEY_RESULT_PROGRESS = "progress";
	public static final String KEY_RESULT_SIZE = "size";

	protected HttpUtil httpUtil;

	/** 下载请求成功 */
	protected static final int RESULT_SUCCESS = 1;
	/** 下载请求失败 */
	protected static final int RESULT_ERROR = -1;
	/** 下载进度 */
	protected static final int RESULT_TYPE_PROGRESS = 2;
	// 请求json数据
	protected static final int REQUEST_TYPE_JSON = 1;
	// 请求xml数据
	protected static final int REQUEST_TYPE_XML = 2;
	// 请求文件
	protected static final int REQUEST_TYPE_FILE = 3;
	// 请求String数据
	protected static final int REQUEST_TYPE_TEXT = 4;

	protected static final String KEY_REQUEST_TYPE = "request_type";
	protected static final String KEY_REQUEST_CODE = "request_code";
	protected static final String KEY_TAG = "tag";
	// 网络访问命名空间
	public String nameSpace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		httpUtil = new HttpUtil(this);
		httpUtil.setOnAfterRequestListener(this);
		nameSpace = getString(R.string.app_name_space);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 设置请求时是否显示进度
	 * 
	 * @param showProgress
	 *            显示
	 */
	public void setShowProgress(boolean showProgress) {
		httpUtil.setShowProgress(showProgress);
	}

	/**
	 * 获取json数据
	 * 
	 * @param location
	 *            请求地址
	 */
	protected final void getJson(String location, int requestCode, Serializable tag) {
		httpRequest(true, location, null, requestCode, REQUEST_TYPE_JSON, tag);
	}

	/**
	 * 下载文件
	 * 
	 * @param location
	 *            请求地址
	 */
	protected final void getNetFile(String location, int requestCode, Serializable tag) {
		httpRequest(true, location, null, requestCode, REQUEST_TYPE_FILE, tag);
	}

	/**
	 * 获取xml数据
	 * 
	 * @param location
	 *            请求地址
	 */
	protected final void getXml(String location, int requestCode, Serializable tag) {
		httpRequest(true, location, null, requestCode, REQUEST_TYPE_XML, tag);
	}

	/**
	 * 调用webservice接口，使用soap方式获取数据
	 * 
	 * @param url
	 *            接口的wsdl定义地址
	 * @param nameSpace
	 *            命名空间
	 * @param methodName
	 *            请求的接口方法名, 如 QueryAllCategory
	 * @param params
	 *            请求参数
	 * @param requestCode
	 *            当前请求的代码
	 * @param requestType
	 *            请求文件类型 {@link #REQUEST_TYPE_FILE},{@link #REQUEST_TYPE_JSON}...
	 * @param tag
	 *            使用类
	 */
	protected void callWebService(String url, String nameSpace, String methodName,
			ArrayList<HttpUtil.BaseParam> params, int requestCode, int requestType, Serializable tag) {
		httpUtil.callWebService(url, nameSpace, methodName, params, requestCode, requestType,
				tag);
	}

	/**
	 * 调用webservice接口，使用soap方式获取数据
	 * 
	 * @param nameSpace
	 *            命名空间
	 * @param methodName
	 *            请求的接口方法名, 如 QueryAllCategory
	 * @param params
	 *            请求参数
	 * @param requestCode
	 *            当前请求的代码
	 * @param requestType
	 *            请求文件类型 {@link #REQUEST_TYPE_FILE},{@link #REQUEST_TYPE_JSON}...
	 * @param tag
	 *            使用类
	 */
	protected void callWebService(String nameSpace, String methodName, ArrayList<HttpUtil.BaseParam> params,
			int requestCode, int requestType, Serializable tag) {
		httpUtil.callWebService(nameSpace, methodName, params, requestCode, requestType, tag);
	}

	protected final void getRequest(String url, int requestCode, int requestType, Serializable tag) {
		httpRequest(true, url, null, requestCode, requestType, tag);
	}

	/**
	 * 返回处理回调方法的handler
	 * 
	 * @return
	 */
	@Override
	public Handler getHandler() {
		return httpUtil.mHandler;
	}

	/**
	 * http的请求
	 * 
	 * @param isGet
	 *            true-get false-post
	 * @param location
	 *            请求的地址
	 * @param content
	 *            传递的参数
	 * @param requestCode
	 *            当前请求的代码
	 * @param requestType
	 *            请求文件类型 {@link #REQUEST_TYPE_FILE},{@link #REQUEST_TYPE_JSON}...
	 * @param tag
	 *            传递的参数
	 * @param params
	 *            请求参数,不要使用这个字段，而是用{@link HttpUtil.BaseParam}
	 *
	 */
	protected final void httpRequest(boolean isGet, String location, String content,
			int requestCode, int requestType, Serializable tag, String... params) {
		httpUtil.httpRequest(isGet, location, content, requestCode, requestType, tag, params);
	}

	/**
	 * 取消下载文件的操作
	 */
	protected void cancelDownLoadFile() {
		httpUtil.cancelDownLoadFile();
	}
}
