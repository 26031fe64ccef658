/*
 * Runs HTTP and SOAP requests on a new thread per call and reports each outcome through mHandler
 * to onAfterRequest and the registered listener. The request type (JSON, XML, text or file)
 * decides how the raw response becomes msg.obj. The request code and Serializable tag ride along
 * in the message Bundle so the listener can tell calls apart. While showProgress is true, a shared
 * non-cancelable dialog is shown before the thread starts and closed when a message is handled.
 * File downloads also send progress messages carrying the current progress and the total size.
 */
package com.nordaren.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.info.PictureInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HttpUtil {
	/**
	 * Request types chosen by callers; each one selects how the worker thread converts the
	 * response body into msg.obj.
	 */
	protected final static int REQUEST_TYPE_JSON = 1;
	protected final static int REQUEST_TYPE_XML = 2;
	protected final static int REQUEST_TYPE_FILE = 3;
	protected final static int REQUEST_TYPE_TEXT = 4;

	/**
	 * Result types stored under KEY_RESULT_TYPE; RESULT_ERROR stays in place until a branch
	 * succeeds, and RESULT_TYPE_PROGRESS marks intermediate download updates.
	 */
	protected final static int RESULT_ERROR = -1;
	protected final static int RESULT_SUCCESS = 1;
	protected final static int RESULT_TYPE_PROGRESS = 2;

	/**
	 * Charset name passed to every plain HTTP GET.
	 */
	protected String URL_CODE = "GBK";
	public String baseUrl;
	public String nameSpace;

	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that constructs
	 * this HttpUtil; every result and progress message is delivered on that thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Progress messages also pass through here, but showProgress is cleared while a
			// download runs, so they do not close the dialog.
			if(showProgress)
				closeProgress();
			// Progress and size default to -1 when the Bundle lacks them, which is the case for
			// every final result; the listener receives them as params[0] and params[1].
			onAfterRequest(msg.obj,
					data.getInt(KEY_RESULT_TYPE),
					data.getInt(KEY_REQUEST_CODE),
					data.getSerializable(KEY_TAG),
					data.getInt(KEY_RESULT_PROGRESS,-1),
					data.getInt(KEY_RESULT_SIZE,-1));
		}
	};
	/**
	 * Bundle keys written by the worker threads and read back in mHandler.
	 */
	public static final String KEY_RESULT_PROGRESS = "progress";
	public static final String KEY_RESULT_SIZE = "size";
	protected final static String KEY_REQUEST_CODE = "request_code";
	protected final static String KEY_REQUEST_TYPE = "request_type";
	protected final static String KEY_RESULT_TYPE = "result_type";
	protected final static String KEY_RESULT_DATA = "result_data";
	protected final static String KEY_TAG = "tag";

	/**
	 * Cache directory used as the default download folder.
	 */
	private String dir;
	protected boolean showProgress = true;
	
	public interface OnAfterRequestListener{
		void onAfterRequest(Object obj,int resultType,int requestCode,
				Serializable tag, int...params);
	}

	Context context;
	private OnAfterRequestListener onAfterRequestListener;
	
	public HttpUtil(Context context){
		this.context = context;
		dir = context.getCacheDir().getAbsolutePath();
		// Endpoint and namespace come from string resources; both fields are public and can be
		// replaced before a call.
		baseUrl = context.getString(R.string.app_base_url);
		nameSpace = context.getString(R.string.app_name_space);
	}

	
	public void setOnAfterRequestListener(
			OnAfterRequestListener onAfterRequestListener) {
		this.onAfterRequestListener = onAfterRequestListener;
	}

	/**
	 * Forwards to the listener when one is set; being public and non-final, subclasses can
	 * override it to handle results directly.
	 */
	public void onAfterRequest(Object obj, int resultType, int requestCode,
			Serializable tag, int... params) {
		if(onAfterRequestListener!=null)
			onAfterRequestListener.onAfterRequest(obj, resultType, requestCode,tag,params);
	}

	/**
	 * These GET helpers send no body and no extra params and differ only in request type.
	 */
	protected final void getJson(String url, int requestCode,Serializable tag) {
		httpRequest(true, url, null, requestCode,REQUEST_TYPE_JSON,tag );
	}
	
	protected final void getNetFile(String url,int requestCode,Serializable tag){
		httpRequest(true, url, null, requestCode, REQUEST_TYPE_FILE,tag);
	}

	protected final void getXml(String url, int requestCode,Serializable tag) {
		httpRequest(true, url, null, requestCode,REQUEST_TYPE_XML,tag);
	}
	
	/**
	 * @param nameSpace 命名空间
	 * @param methodName 接口方法名
	 * @param params 接口参数
	 * @param requestCode 请求标志
	 * @param requestType 请求类型
	 * @param tag 请求附带标记
	 */
	public void callWebService(String nameSpace,String methodName,
			ArrayList<BaseParam> params,final int requestCode,final int requestType,final Serializable tag) {
		// Uses the configured baseUrl as the endpoint.
		callWebService(baseUrl,nameSpace,methodName,params,requestCode,requestType,tag);
	}
	
	/**
	 * @param baseUrl 接口地址
	 * @param nameSpace 命名空间
	 * @param methodName 接口方法名
	 * @param params 接口参数
	 * @param requestCode 请求标志
	 * @param requestType 请求类型
	 * @param tag 请求附带标记
	 */
	public void callWebService(final String baseUrl,final String nameSpace,final String methodName,
			final ArrayList<BaseParam> params,final int requestCode,final int requestType,final Serializable tag) {
		// The dialog is shown on the caller's thread before the worker starts, so the caller's
		// thread is the one that shows it.
		if(showProgress)
			showProgress();
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt(KEY_REQUEST_CODE, requestCode);
				bundle.putInt(KEY_REQUEST_TYPE, requestType);
				bundle.putSerializable(KEY_TAG, tag);
				int resultType = RESULT_ERROR;
				// REQUEST_TYPE_FILE has no case here, so a SOAP call with that type sends
				// RESULT_ERROR with a null object.
				switch(requestType){
				case REQUEST_TYPE_JSON:
					try {
						String js =getWebService(baseUrl,nameSpace,methodName,params);
						// A response that is not a JSON object throws here and leaves
						// RESULT_ERROR.
						JSONObject json = new JSONObject(js);
						msg.obj = json;
						resultType = RESULT_SUCCESS;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case REQUEST_TYPE_XML:{
					try {
						String xml = getWebService(baseUrl,nameSpace,methodName,params);
						SaxHandler handler =new SaxHandler();
						handler.parseStr(xml);
						msg.obj = handler.getRoot();
						// The parser swallows its errors and then leaves no root.
						if (msg.obj != null)
							resultType = RESULT_SUCCESS;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case REQUEST_TYPE_TEXT:
					try {
						String text =getWebService(baseUrl,nameSpace,methodName,params);
						// Trimmed SOAP result; a missing response yields an empty string.
						msg.obj = text.trim();
						resultType = RESULT_SUCCESS;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// The final message is sent whether or not a branch succeeded.
				bundle.putInt(KEY_RESULT_TYPE, resultType);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}
	
	/**
	 * Builds a SOAP 1.1 request whose properties come from params in list order, posts it to
	 * baseUrl with a 30000 ms timeout and returns the response's string form.
	 */
	private String getWebService(String baseUrl,String nameSpace,String methodName, ArrayList<BaseParam> params) throws IOException, Exception {  
		int timeout = 30000;
		// No separator is inserted, so "urn:svc/" plus "Login" gives "urn:svc/Login".
		String SOAP_ACTION = nameSpace + methodName;
		String response = "";  
		SoapObject request = new SoapObject(nameSpace,methodName);  
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
		if(params != null){
			FileUtil fileUtil = new FileUtil();
			for(int i = 0;i < params.size();i++){  
				BaseParam param = params.get(i);
				// Keys containing fileByteBufList, or equal to fileByteBuf, carry a PictureInfo;
				// the bytes FileUtil returns for its picUrl are sent as a Base64 string, and an
				// encoding failure sends an empty string instead.
				if(param.key != null && param.key.contains("fileByteBufList") && param.value != null){
					PictureInfo pictureInfo = (PictureInfo)param.value;
					byte[] dataByte = fileUtil.getImageSize(pictureInfo.picUrl);
					System.out.println("pictureInfo.picUrl="+pictureInfo.picUrl+"#pictureInfo.length="+dataByte.length);
					try {
						request.addProperty(param.key,""+Base64.encode(dataByte));
					} catch (Exception e) {
						e.printStackTrace();
						request.addProperty(param.key,"");
					}
				}else if("fileByteBuf".equals(param.key) && param.value != null){
					PictureInfo pictureInfo = (PictureInfo)param.value;
					byte[] dataByte = fileUtil.getImageSize(pictureInfo.picUrl);
					System.out.println("pictureInfo.picUrl="+pictureInfo.picUrl+"#pictureInfo.length="+dataByte.length);
					try {
						request.addProperty(param.key,""+Base64.encode(dataByte));
					} catch (Exception e) {
						e.printStackTrace();
						request.addProperty(param.key,"");
					}
				}else{
					// Any other pair, including one with a null value, is passed to ksoap2
					// unchanged.
					request.addProperty(param.key,param.value);  
				}
			}  
		}
		envelope.bodyOut = request;  
		System.out.println("soap request params:" + request);
		HttpTransportSE se = new HttpTransportSE(baseUrl,timeout);  
		try{  
			se.call(SOAP_ACTION,envelope);  
			Object temp = envelope.getResponse(); 
			// A null response body leaves the empty string set above.
			if(temp != null) response = temp.toString();  
			System.out.println("soap request result:" + response);
		}
		catch(IOException ioe){  
			throw ioe;
		}  
		catch(Exception ex){  
			throw ex;
		}
		return response;  
	}

	private String getWebService(String nameSpace,String methodName, ArrayList<BaseParam> params) throws IOException, Exception {
		// Shorthand that uses the configured baseUrl.
		return getWebService(baseUrl,nameSpace,methodName,params);
	}
	
	protected final void getRequest(String url, int requestCode,int requestType,Serializable tag) {
		httpRequest(true, url, null, requestCode,requestType,tag);
	}

	
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	protected Dialog dialog;
	/**
	 * Creates the dialog once and reuses it; concurrent requests share it, so the first message
	 * handled closes it for all of them.
	 */
	private void showProgress() {
		if(dialog == null){
			dialog = new Dialog(context, R.style.dialog_mine);
			dialog.setContentView(R.layout.dialog_progress);
			dialog.setCancelable(false);
		}
		if(!dialog.isShowing())
			dialog.show();
	}

	private void closeProgress() {
		if(dialog!=null&&dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
	
	public String parseUrl(String url){
		// Makes a URL usable as a file name by replacing every ':' and '/' with '_', e.g.
		// "a:b/c.png" becomes "a_b_c.png"; null and empty input come back unchanged.
		return url==null||url.length()==0?url:url.replaceAll("[:/]", "_");
	}
	
	protected final void httpRequest(final boolean get, final String url, final String data,
			final int requestCode,final int requestType,final Serializable tag,final String...params) {
		if(showProgress)
			showProgress();
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt(KEY_REQUEST_CODE, requestCode);
				bundle.putInt(KEY_REQUEST_TYPE, requestType);
				bundle.putSerializable(KEY_TAG, tag);
				int resultType = RESULT_ERROR;
				// Every type except FILE fetches url with gethttp, passing URL_CODE and 10000.
				switch(requestType){
				case REQUEST_TYPE_JSON:
					try {
						String js = HttpResponseValue.gethttp(url,URL_CODE,10000);
						JSONObject json = new JSONObject(js);
						msg.obj = json;
						resultType = RESULT_SUCCESS;
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case REQUEST_TYPE_XML:{
					try {
						String xml = HttpResponseValue.gethttp(url,URL_CODE,10000);
						SaxHandler handler =new SaxHandler();
						handler.parseStr(xml);
						msg.obj = handler.getRoot();
						// The parser swallows its errors and then leaves no root.
						if (msg.obj != null)
							resultType = RESULT_SUCCESS;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;
				case REQUEST_TYPE_FILE:{
					try {
						// The default target is the cache directory plus the converted URL, e.g.
						// dir + "/a_b_c.png" for "a:b/c.png"; params[0], when given, replaces it.
						String path = dir+"/"+parseUrl(url);
						if(params!=null&&params.length>0)
							path = params[0];
						// Cleared for the download so that progress messages handled by mHandler
						// leave the dialog open; restored once getFile returns.
						boolean oldShowProgress = showProgress;
						showProgress = false;
						String filePath = HttpResponseValue.getFile(url, 3600000,path,new HttpResponseValue.OnDownLoadFileProgressChangedListener() {
							@Override
							public void onProgressChanged(int length, int progress,String filePath) {
								Message msg = new Message();
								msg.obj = filePath;
								Bundle bundle = new Bundle();
								bundle.putInt(KEY_REQUEST_CODE, requestCode);
								bundle.putInt(KEY_REQUEST_TYPE, requestType);
								bundle.putInt(KEY_RESULT_TYPE, RESULT_TYPE_PROGRESS);
								bundle.putInt(KEY_RESULT_PROGRESS, progress);
								bundle.putInt(KEY_RESULT_SIZE, length);
								bundle.putSerializable(KEY_TAG, tag);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}
						});
						showProgress = oldShowProgress;
						msg.obj = filePath;
						// getFile returns null when the download failed.
						if (filePath != null)
							resultType = RESULT_SUCCESS;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					}
				case REQUEST_TYPE_TEXT:
					try {
						String text =HttpResponseValue.gethttp(url,URL_CODE,10000);
						msg.obj = text.trim();
						resultType = RESULT_SUCCESS;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				bundle.putInt(KEY_RESULT_TYPE, resultType);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	protected void cancelDownLoadFile(){
		HttpResponseValue.stop();
	}
	
	/**
	 * Key and value for one SOAP property; the key also decides whether the value is read as a
	 * PictureInfo to upload.
	 */
	public static class BaseParam {
		public String key;
		public Object value;
		
		public void setKey(String key) {
			this.key = key;
		}

		public void setValue(Object value) {
			this.value = value;
		}
		
		public String getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}

		public BaseParam() {
		}

		public BaseParam(String key, Object value) {
			this.key = key;
			this.value = value;
		}
	}
}
