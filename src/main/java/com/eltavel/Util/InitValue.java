/*
 * Fetches remote pages over HTTP GET and parses their JSON text into string maps for news lists,
 * picture lists, article and picture details and version checks, with text-widening and
 * weather-icon helpers. The three fetchers taking a Context return contentUrl, status and message:
 * status 0 is fresh content, also cached under the uri in the SharedPreferences file named by
 * R.string.shared_url; 01 is a cached copy returned after a failure; 1 is failure with no copy.
 * The parsers take such a message string, strip line breaks and &nbsp;, and throw JSONException
 * when a required field or array is absent.
 */
package com.eltavel.Util;

import android.content.Context;
import android.util.Log;

import com.eltavel.Activity.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitValue {
	
	
	/**
	 * Fetches a list page: the GBK body between <body> and </body> loses its <br/> tags and its
	 * last comma, is cached under uri and is returned with status 0; a non-200 response or any
	 * exception, a failed extraction included, falls back to the cached copy (status 01) or to
	 * status 1.
	 */
	public static Map<String,String> getUriListJsonStr(Context context,String uri){
		// The test flag from resources only decides whether raw and trimmed responses are printed;
		// the Log.e call below runs regardless.
		boolean TEST =context.getResources().getBoolean(R.bool.app_mode_test);
		
		Map<String,String> resMap = new HashMap<String, String>();  
		Log.e("tz","uri:"+uri);
		// contentUrl is set before the request so every returned map carries the uri, whatever the
		// outcome.
		resMap.put("contentUrl", uri);
	HttpGet httpGet = new HttpGet(uri);
	// Connection timeout is 1000 ms and read timeout is 20*1000 = 20000 ms; an expiry throws and
	// lands in the catch fallback.
	httpGet.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 1000);
	httpGet.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 20*1000);
	String fileName = context.getString(R.string.shared_url);
	// The cache is keyed by the full uri string, and this file is also used by getVersionJsonStr
	// and getUriContentJsonStr, so fetching one uri through two of them overwrites the same entry.
	BaseSharedUtil sharedUtil = new BaseSharedUtil(context,fileName);
	HttpResponse httpResponse;
	DefaultHttpClient client = new DefaultHttpClient();
	try {

		httpResponse = client.execute(httpGet);
		
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String resStr = EntityUtils.toString(httpResponse.getEntity(),"gbk");
			if(TEST){
				System.out.println("uri: before"+resStr);
			}
			// If either tag is absent, indexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException, which the catch turns into the cache fallback;
			// substring keeps the opening tag, hence the replace. Example:
			// "<html><body>{a,}<br/></body>" gives "{a,}".
			int start = resStr.indexOf("<body>");
			int end = resStr.indexOf("</body>");
			resStr = resStr.substring(start, end).replace("<body>", "").replace("<br/>", "");
			// Removes only the last comma, so "[a,b,]" becomes "[a,b]"; with no comma the index is
			// -1 and substring(0, -1) throws, leading to the fallback.
			int index = resStr.lastIndexOf(",");
			resStr = resStr.substring(0, index)+resStr.substring(index+1, resStr.length());
			resStr = resStr.trim();
			if(TEST){
				System.out.println("uri:after"+resStr.trim());
			}
			// Saved only after extraction succeeds, so this method writes only processed text to
			// the cache.
			sharedUtil.setString(uri,resStr);
			resMap.put("status", "0");
			resMap.put("message", resStr);
		} else {
			// "-1" marks a missing key; a stored value equal to "-1" in any letter case would also
			// be reported as status 1.
			String result = sharedUtil.getString(uri, "-1");
			if(TEST){
				System.out.println("uri:"+result);
			}
			if("-1".equalsIgnoreCase(result)){
				resMap.put("status", "1");
				// The message becomes the status line text, e.g. "HTTP/1.1 404 Not Found".
				resMap.put("message", httpResponse.getStatusLine().toString());
			}else{
				resMap.put("status", "01");
				resMap.put("message", result);
			}
		}
	} catch (Exception e) {

        // Catches network errors, timeouts and the extraction errors above alike; e.getMessage()
        // may be null in the status 1 map.
        System.out.println("EXCEPTION:" + e);
        String result = sharedUtil.getString(uri, "-1");
        if(TEST){
            System.out.println("uri:result"+result);
        }
        if("-1".equalsIgnoreCase(result)){
            resMap.put("status", "1");
            resMap.put("message", e.getMessage());
        }else{
            resMap.put("status", "01");
            resMap.put("message", result);
        }


	} finally {
		// Runs on every path, closing this method's client connections.
		client.getConnectionManager().shutdown();
	}
		return resMap;
	}

    
    
    
    
    /**
     * Same fetch, cache and fallback flow as getUriListJsonStr, but the body is decoded as UTF-8
     * and stored and returned whole, with no tag extraction and no debug output.
     */
    public static Map<String,String> getVersionJsonStr(Context context,String uri){
    	Map<String,String> resMap = new HashMap<String, String>();  
		
		resMap.put("contentUrl", uri);
	HttpGet httpGet = new HttpGet(uri);
	httpGet.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 1000);
	httpGet.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 20*1000);
	
	String fileName = context.getString(R.string.shared_url);
	BaseSharedUtil sharedUtil = new BaseSharedUtil(context,fileName);
	
	HttpResponse httpResponse;
	DefaultHttpClient client = new DefaultHttpClient();
	 
	try {

			httpResponse = client.execute(httpGet);
			
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resStr = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
				sharedUtil.setString(uri,resStr);
				
				resMap.put("status", "0");
				resMap.put("message", resStr);
			} else {
				String result = sharedUtil.getString(uri, "-1");
				if("-1".equalsIgnoreCase(result)){
					resMap.put("status", "1");
					resMap.put("message", httpResponse.getStatusLine().toString());
				}else{
					resMap.put("status", "01");
					resMap.put("message", result);
				}
			}
	
		} catch (Exception e) {
	
			
		String result = sharedUtil.getString(uri, "-1");
		if("-1".equalsIgnoreCase(result)){
				resMap.put("status", "1");
				resMap.put("message", e.getMessage());
			}else{
				resMap.put("status", "01");
				resMap.put("message", result);
			}
		
	} finally {
		client.getConnectionManager().shutdown();
	}
		return resMap;
	}
    
    
	/**
	 * Like getUriListJsonStr but keeps <br/> tags and commas: the GBK body is cut to the text
	 * between <body> and </body>, and a missing tag's -1 index throws into the same cache
	 * fallback.
	 */
	public static Map<String,String> getUriContentJsonStr(Context context,String uri){
		Map<String,String> resMap = new HashMap<String, String>();  
		
		resMap.put("contentUrl", uri);
		HttpGet httpGet = new HttpGet(uri);
		httpGet.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 1000);
		httpGet.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 20*1000);
		
		String fileName = context.getString(R.string.shared_url);
		BaseSharedUtil sharedUtil = new BaseSharedUtil(context,fileName);
		
		HttpResponse httpResponse;
		try {

				httpResponse = new DefaultHttpClient().execute(httpGet);
				
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resStr = EntityUtils.toString(httpResponse.getEntity(),"gbk");
					int start = resStr.indexOf("<body>");
					int end = resStr.indexOf("</body>");
					// The <br/> tags left here are the markers getContentData turns into line
					// breaks.
					resStr = resStr.substring(start, end).replace("<body>", "");

					sharedUtil.setString(uri,resStr);
					
					resMap.put("status", "0");
					resMap.put("message", resStr);
				} else {
					String result = sharedUtil.getString(uri, "-1");
					if("-1".equalsIgnoreCase(result)){
						resMap.put("status", "1");
						resMap.put("message", httpResponse.getStatusLine().toString());
					}else{
						resMap.put("status", "01");
						resMap.put("message", result);
					}
				}
		
			} catch (Exception e) {
		
				
			String result = sharedUtil.getString(uri, "-1");
			if("-1".equalsIgnoreCase(result)){
					resMap.put("status", "1");
					resMap.put("message", e.getMessage());
				}else{
					resMap.put("status", "01");
					resMap.put("message", result);
				}
			
		}
			return resMap;
		}


	
	
	
	/**
	 * 
	 * @param uri :json文件链接
	 * retrun    : 返回map值  status=1,表示文件请求不成功,status=0:表示文件请求成功
	 */
	public static Map<String,String> getJsonStr(String uri){
		// Plain fetch with no cache, no contentUrl key and no timeouts of its own: success gives
		// status 0 and the whole GBK body, anything else status 1 with the status line or
		// exception message.
		Map<String,String> resMap = new HashMap<String, String>();  
		HttpGet httpGet = new HttpGet(uri);
		HttpResponse httpResponse;
		try {
				httpResponse = new DefaultHttpClient().execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resStr = EntityUtils.toString(httpResponse.getEntity(),"gbk");
					resMap.put("status", "0");
					resMap.put("message", resStr);
				} else {
					resMap.put("status", "1");
					resMap.put("message", httpResponse.getStatusLine().toString());
				}
		} catch (Exception e) {
			resMap.put("status", "1");
			resMap.put("message", e.getMessage());
		}
		return resMap;
		}
	
	/**
	 * @param jsonStr : 数据源
	 * @param pageStart:起始位置
	 * @param pageSize:数据长度
	 * retrun
	 * @throws JSONException
	 */
	public static List<Map<String,String>> getListData(String jsonStr,int pageStart,int pageSize) throws JSONException{
		// Returns the newsList entries with index from pageStart up to but not including
		// pageStart+pageSize, clipped to the array length.
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();	
		
		// Line breaks are stripped before parsing, and &nbsp; becomes a plain space.
		jsonStr = jsonStr.replace("\n", "");
		jsonStr = jsonStr.replace("&nbsp;", " ");
	
		JSONObject	jSONObject = new JSONObject(jsonStr);
		JSONArray jSONArray =jSONObject.getJSONArray("newsList");
		// Example: 25 entries, pageStart 20, pageSize 10 gives pageEnd 30, clipped to 25, so 5
		// maps; a pageStart at or past the length gives an empty list, and a negative one makes
		// getJSONObject throw JSONException.
		int pageEnd = pageStart+pageSize;
		if(pageEnd>jSONArray.length()){
			pageEnd = jSONArray.length();
		}
		
		for(int i=pageStart;i<pageEnd;i++){
			jSONObject = jSONArray.getJSONObject(i);
			// title, abstract and contentUrl are required: get throws JSONException when one is
			// missing, and the cast throws ClassCastException if it is not a string; the image
			// URLs default to "".
			String title = (String) jSONObject.get("title");
			String abstract1 = (String) jSONObject.get("abstract");
			String imgUrl1 = jSONObject.optString("imgUrl1","");
			String imgUrl2 = jSONObject.optString("imgUrl2","");
			String imgUrl3 = jSONObject.optString("imgUrl3","");
			String contentUrl  = (String) jSONObject.get("contentUrl");
			Map<String,String> map = new HashMap<String, String>();
			map.put("title", title);
			// imgInfo repeats the title and imgUrl repeats imgUrl1, so each map also has every key
			// getListPicData produces.
			map.put("imgInfo", title);
			map.put("abstract", abstract1);
			map.put("imgUrl", imgUrl1);
			map.put("imgUrl1", imgUrl1);
			map.put("imgUrl2", imgUrl2);
			map.put("imgUrl3", imgUrl3);
			map.put("contentUrl", contentUrl);
			
			list.add(map);
		}
		return list;
	}
	

	/**
	 * @param jsonStr : 数据源
	 * @param pageStart:起始位置
	 * @param pageSize:数据长度
	 * retrun
	 * @throws JSONException
	 */
	public static List<Map<String,String>> getListVideoData(String contentUrlStr,String jsonStr,int pageStart,int pageSize) throws JSONException{
		// Reads imgList with the same paging as getListData, but every field is optional with ""
		// or false as default, so missing fields do not throw.
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();	
		
		jsonStr = jsonStr.replace("\n", "");
		jsonStr = jsonStr.replace("&nbsp;", " ");
	
		JSONObject	jSONObject = new JSONObject(jsonStr);
		JSONArray jSONArray =jSONObject.getJSONArray("imgList");
		int pageEnd = pageStart+pageSize;
		if(pageEnd>jSONArray.length()){
			pageEnd = jSONArray.length();
		}
		
		for(int i=pageStart;i<pageEnd;i++){
			jSONObject = jSONArray.getJSONObject(i);
			String imgInfo = jSONObject.optString("imgInfo","");
			String imgUrl1 = jSONObject.optString("imgUrl1","");
			String imgUrl2 = jSONObject.optString("imgUrl2","");
			String imgUrl3 = jSONObject.optString("imgUrl3","");
			String imgUrl4 = jSONObject.optString("imgUrl4","");
			String imgUrl5 = jSONObject.optString("imgUrl5","");
			String imgUrl6 = jSONObject.optString("imgUrl6","");
			String contentUrl  = jSONObject.optString("contentUrl","");
			boolean album=jSONObject.optBoolean("album",false);
			String imgContent=jSONObject.optString("imgContent","");
			
			// A contentUrl starting with "./" is resolved against the directory of contentUrlStr:
			// "a/b/list.json" with "./p1.json" gives "a/b/p1.json"; if contentUrlStr has no '/',
			// substring(0, -1) throws StringIndexOutOfBoundsException.
			if(contentUrl!=null&&contentUrl.startsWith("./")){
				String mainUrl = contentUrlStr.substring(0, contentUrlStr.lastIndexOf("/"));
				contentUrl = mainUrl+"/"+contentUrl.substring("./".length());		
			}
			
			Map<String,String> map = new HashMap<String, String>();
			map.put("imgInfo", imgInfo);
			map.put("imgUrl", imgUrl1);
			map.put("imgUrl1", imgUrl1);
			map.put("imgUrl2", imgUrl2);
			// album is stored as the string "true" or "false".
			map.put("album", album+"");
			map.put("imgUrl3", imgUrl3);
			map.put("imgUrl4", imgUrl4);
			map.put("imgUrl5", imgUrl5);
			map.put("imgUrl6", imgUrl6);
			map.put("contentUrl", contentUrl);
			// imgContent is returned under the key content.
			map.put("content", imgContent);
			
			list.add(map);
		}
		return list;
	}
	
	
	
	/**
	 * @param jsonStr : 数据源
	 * @param pageStart:起始位置
	 * @param pageSize:数据长度, -1 表示全部数据
	 * retrun
	 * @throws JSONException
	 */
	public static List<Map<String,String>> getListPicData(String jsonStr,int pageStart,int pageSize) throws JSONException{
		// Same paging as getListData over imgList, except that pageSize -1 returns everything from
		// pageStart on.
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();	
		
		jsonStr = jsonStr.replace("\n", "");
		jsonStr = jsonStr.replace("&nbsp;", " ");
	
		JSONObject	jSONObject = new JSONObject(jsonStr);
		JSONArray jSONArray =jSONObject.getJSONArray("imgList");
		int pageEnd = pageStart+pageSize;
		// Example: 8 entries, pageStart 2, pageSize -1 gives pageEnd 8 and 6 maps; any other
		// negative pageSize leaves pageEnd below pageStart and returns an empty list.
		if(pageEnd>jSONArray.length() || pageSize==-1){
			pageEnd = jSONArray.length();
		}
		
		for(int i=pageStart;i<pageEnd;i++){
			jSONObject = jSONArray.getJSONObject(i);
			// imgInfo and contentUrl are required and must be strings; image URLs default to "".
			String imgInfo = (String) jSONObject.get("imgInfo");
			String imgUrl1 = jSONObject.optString("imgUrl1","");
			String imgUrl2 = jSONObject.optString("imgUrl2","");
			String imgUrl3 = jSONObject.optString("imgUrl3","");
			String contentUrl  = (String) jSONObject.get("contentUrl");
			
			Map<String,String> map = new HashMap<String, String>();
			map.put("imgInfo", imgInfo);
			map.put("imgUrl", imgUrl1);
			map.put("imgUrl1", imgUrl1);
			map.put("imgUrl2", imgUrl2);
			map.put("imgUrl3", imgUrl3);
			map.put("contentUrl", contentUrl);
			
			list.add(map);
		}
		return list;
	}
	
	/**
	 *@param jsonStr : 数据源
	 *retrun
	 * @throws JSONException
	 */
	public static Map<String, String> getContentData(String jsonStr,String contentUrl) throws JSONException{
		
		// Parses one article object; title, createDate, imgUrl1 and content are required, and
		// contentUrl is echoed from the argument.
		Map<String,String> map = new HashMap<String, String>();
		map.put("contentUrl", contentUrl);
		
		// Order matters: raw line breaks go first, then each <br/> becomes "\n", so only <br/>
		// tags end up as line breaks in the text given to the parser.
		jsonStr = jsonStr.replace("\n", "");
		jsonStr = jsonStr.replace("<br/>", "\n");
		jsonStr = jsonStr.replace("&nbsp;", " ");
	
		JSONObject jSONObject = new JSONObject(jsonStr);
		String title = (String) jSONObject.get("title");
		String createDate = (String) jSONObject.get("createDate");
		String imgUrl1 = (String) jSONObject.get("imgUrl1");
		String imgUrl2 = jSONObject.optString("imgUrl2");
		// imgUrl2 为 http 链接时优先使用
		if(imgUrl2!=null&&imgUrl2.startsWith("http://")){
			imgUrl1 = imgUrl2;
		}
		String content  = (String) jSONObject.get("content");
		
		

		map.put("title", title);
		map.put("createDate", createDate);
		map.put("imgUrl", imgUrl1);
		// Only content goes through convertStr, which widens digits and punctuation; title and
		// createDate stay as parsed.
		map.put("content", convertStr(content));
		return map;
	}

	
	/**
	 *@param jsonStr : 数据源
	 *retrun
	 * @throws JSONException
	 */
	public static Map<String, String> getPicData(String jsonStr) throws JSONException{
		// Reads three required string fields from one object; imgUrl1 is returned under the key
		// imgUrl.
		Map<String,String> map = new HashMap<String, String>();
		jsonStr = jsonStr.replace("\n", "");
		jsonStr = jsonStr.replace("&nbsp;", " ");
	
		JSONObject	jSONObject = new JSONObject(jsonStr);
		String imgInfo = (String) jSONObject.get("imgInfo");
		String imgUrl = (String) jSONObject.get("imgUrl1");
		String contentUrl  = (String) jSONObject.get("contentUrl");
		map.put("imgInfo", imgInfo);
		map.put("imgUrl", imgUrl);
		map.put("contentUrl", contentUrl);
		
		return map;
	}
	
	 /**
	 *@param jsonStr : 数据源
	 *retrun imgUrl1~imgUrl6 及其 _320、_100 字段
	 * @throws JSONException
	 */
	public static Map<String, String> getPicContentData(String jsonStr) throws JSONException{
		// Every one of the 18 keys is present in the result, set to "" when absent from the JSON.
		Map<String,String> map = new HashMap<String, String>();
		
		jsonStr = jsonStr.replace("\n", "");
		jsonStr = jsonStr.replace("&nbsp;", " ");
		JSONObject	jSONObject = new JSONObject(jsonStr);
		// Six base URLs, then a _320 and a _100 variant of each: 6 + 6*2 = 18 names.
		String[] fields = new String[]{
				"imgUrl1","imgUrl2","imgUrl3","imgUrl4","imgUrl5","imgUrl6",
				"imgUrl1_320","imgUrl1_100",
				"imgUrl2_320","imgUrl2_100",
				"imgUrl3_320","imgUrl3_100",
				"imgUrl4_320","imgUrl4_100",
				"imgUrl5_320","imgUrl5_100",
				"imgUrl6_320","imgUrl6_100"};
			for(int i=0;i<fields.length;i++){
				String imgUrl = jSONObject.optString(fields[i],"");
				map.put(fields[i], imgUrl);
			}
		return map;
	}
	
	
	 /**
	 *@param jsonStr : 数据源
	 *retrun
	 * @throws JSONException
	 */
	public static Map<String, String> getVerContentData(String jsonStr) throws JSONException{
		// verCode, verInfo, apkUrl and apkSize are required and must be JSON strings; a numeric
		// verCode, for example, fails the cast with ClassCastException.
		Map<String,String> map = new HashMap<String, String>();
		
		jsonStr = jsonStr.replace("\n", "");
		jsonStr = jsonStr.replace("&nbsp;", " ");
		JSONObject	jSONObject = new JSONObject(jsonStr);
		String verCode = (String) jSONObject.get("verCode");
		String verInfo = (String) jSONObject.get("verInfo");
		String apkUrl = (String) jSONObject.get("apkUrl");
		String apkSize = (String) jSONObject.get("apkSize");

        // updateMsg defaults to "" and force to the string "false"; a JSON boolean true comes back
        // as the string "true".
        String temp=jSONObject.optString("updateMsg","");
        map.put("updateMsg",temp);
        temp=jSONObject.optString("force","false");
        map.put("force",temp);

        map.put("verCode", verCode);
		map.put("verInfo", verInfo);
		map.put("apkUrl", apkUrl);
		map.put("apkSize", apkSize);

		return map;
	}
	
	 /**
	 *@param jsonStr : 数据源
	 *retrun
	 * @throws JSONException
	 */
	public static Map<String, String> getPicVidData(String jsonStr) throws JSONException{
		// All four fields are required; imgInfo is widened by convertStr, and the second and third
		// URLs are stored under the keys imgUr2 and imgUr3, which callers must read as spelled.
		Map<String,String> map = new HashMap<String, String>();
		
		jsonStr = jsonStr.replace("\n", "");
		jsonStr = jsonStr.replace("&nbsp;", " ");
		JSONObject	jSONObject = new JSONObject(jsonStr);
		String imgInfo = (String) jSONObject.get("imgInfo");
		String imgUrl1 = (String) jSONObject.get("imgUrl1");
		String imgUr2 = (String) jSONObject.get("imgUrl2");
		String imgUr3 = (String) jSONObject.get("imgUrl3");
		
		map.put("imgInfo", convertStr(imgInfo));
		map.put("imgUrl1", imgUrl1);
		map.put("imgUr2", imgUr2);
		map.put("imgUr3", imgUr3);
		return map;
	}
	
	
	/**
	 * @param jsonStr 
	 * @return
	 * @throws JSONException
	 */
	public static List<Map<String,String>> getYhplListData(String jsonStr) throws JSONException{
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();	
		// 目前解析固定的示例评论数据, 未使用 jsonStr
		JSONObject	jSONObject = new JSONObject("{'plList':[{'content':'这是我的评论1,很好玩！','date':'2012-08-17 04:51:00','userName':'示例用户1'}]}");
		// org.json accepts the single-quoted sample; each entry must carry content, date and
		// userName as strings.
		JSONArray jSONArray =jSONObject.getJSONArray("plList");
		for(int i=0;i<jSONArray.length();i++){
			jSONObject = jSONArray.getJSONObject(i);
			String content = (String) jSONObject.get("content");
			String date = (String) jSONObject.get("date");
			String userName = (String) jSONObject.get("userName");
			
			Map<String,String> map = new HashMap<String, String>();
			map.put("content", content);
			map.put("date", date);
			map.put("userName", userName);
			list.add(map);
		}
		return list;
	}

	/**
	 * 半角转换为全角 
	 * @param QJstr
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static final String half2Fullchange(String QJstr)  
	throws UnsupportedEncodingException {   
	// Walks the input one char at a time; spaces are copied, and every other char is encoded with
	// the "unicode" charset, which in Java yields a two-byte byte-order mark followed by the char
	// in big-endian UTF-16, so b[2] is the high byte and b[3] the low byte.
	StringBuffer outStrBuf = new StringBuffer("");   
	String Tstr = "";   
	byte[] b = null;   
	for (int i = 0; i < QJstr.length(); i++) {   
	  Tstr = QJstr.substring(i, i + 1);   
	  if (Tstr.equals(" ")) {   
	    // 空格保持不变
	    outStrBuf.append(Tstr);
	  	   
	    continue;   
	  }   
	  b = Tstr.getBytes("unicode");   
	  // For chars below U+0100 the low byte drops by 32 and the high byte becomes 0xFF, which adds
	  // 0xFEE0: 'A' (U+0041) becomes U+FF21, the full-width A; other chars are copied unchanged.
	  if (b[2] == 0) {   
	    b[3] = (byte) (b[3] - 32);   
	    b[2] = -1;   
	    outStrBuf.append(new String(b, "unicode"));   
	  } else  {
	    outStrBuf.append(Tstr);   
	  }
	}   
	  
	return outStrBuf.toString();   
	}
	
	
	/**
	 * Replaces ASCII digits, comma and semicolon with their full-width forms, then appends a space
	 * after every full-width comma and semicolon and two after each "。". Because the ASCII comma
	 * has already become "，" when padding runs, it is padded too: "1,2。" becomes "１， ２。  ". None
	 * of the patterns hold regex metacharacters, so replaceAll acts as a literal replace; a null
	 * input throws NullPointerException.
	 */
	public static final String convertStr(String inStr){
		String outStr = inStr;
		 
		outStr = outStr.replaceAll("1", "１").
		replaceAll("2", "２").
		replaceAll("3", "３").
		replaceAll("4", "４").
		replaceAll("5", "５").
		replaceAll("6", "６").
		replaceAll("7", "７").
		replaceAll("8", "８").
		replaceAll("9", "９").
		replaceAll("0", "０").
		replaceAll(",", "，").
		replaceAll(";", "；").
		replaceAll("，", "， ").
		replaceAll("；", "； ").
		replaceAll("。", "。  ");
	    return outStr;
		
	}
	
	
	//获取当前天气的预报信息
    public static int GetImageResource(String weatherStr) {
        int intImageResource;
        
		// A forecast of the form "A转B" picks one part by the device's local hour: before 12 the
		// first, from 12 on the second, so "晴转多云" at 15:00 passes "多云" and gives R.drawable.ww1.
		// Parts after the second are ignored, and a string ending in "转" splits to one part, so
		// the afternoon lookup of index 1 throws ArrayIndexOutOfBoundsException.
		if (weatherStr.contains("转")) {
			String[] strWeather = weatherStr.split("转");
			Date currentTime = new Date();
			//中午12点以后使用第二个天气字符串
			if (currentTime.getHours() >= 12) {
				intImageResource = GetSimpleImageResource(strWeather[1]);
			} else {
				intImageResource = GetSimpleImageResource(strWeather[0]);
			}
		} else {
			intImageResource = GetSimpleImageResource(weatherStr);
		}
        
        return intImageResource;
    }
	
	//根据天气预报转换为图标
    private static int GetSimpleImageResource(String strWeather) {
        // Matching uses equals, so any text not listed exactly, including one with extra spaces or
        // null, keeps the default R.drawable.wna.
        int intImageResource = R.drawable.wna;

        if ("晴".equals(strWeather)) {
        	intImageResource = R.drawable.ww0;
        } else if ("多云".equals(strWeather)) {
        	intImageResource = R.drawable.ww1;
        } else if ("阴".equals(strWeather)) {
        	intImageResource = R.drawable.ww2;
        } else if ("阵雨".equals(strWeather)) {
        	intImageResource = R.drawable.ww3;
        } else if ("雷阵雨".equals(strWeather)) {
        	intImageResource = R.drawable.ww4;
        } else if ("雷阵雨伴有冰雹".equals(strWeather)) {
        	intImageResource = R.drawable.ww5;
        } else if ("雨夹雪".equals(strWeather)) {
        	intImageResource = R.drawable.ww6;
        } else if ("小雨".equals(strWeather)) {
        	intImageResource = R.drawable.ww7;
        } else if ("中雨".equals(strWeather)) {
        	intImageResource = R.drawable.ww8;
        } else if ("大雨".equals(strWeather)) {
        	intImageResource = R.drawable.ww9;
        } else if ("暴雨".equals(strWeather)) {
        	intImageResource = R.drawable.ww10;
        } else if ("阵雪".equals(strWeather)) {
        	intImageResource = R.drawable.ww13;
        } else if ("小雪".equals(strWeather)) {
        	intImageResource = R.drawable.ww14;
        } else if ("中雪".equals(strWeather)) {
        	intImageResource = R.drawable.ww15;
        } else if ("大雪".equals(strWeather)) {
        	intImageResource = R.drawable.ww16;
        } else if ("暴雪".equals(strWeather)) {
        	intImageResource = R.drawable.ww17;
        } else if ("雾".equals(strWeather)) {
        	intImageResource = R.drawable.ww18;
        } else if ("冻雨".equals(strWeather)) {
        	intImageResource = R.drawable.ww19;
        } else if ("沙尘暴".equals(strWeather)) {
        	intImageResource = R.drawable.ww20;
        }

        return intImageResource;
    }
	
}
