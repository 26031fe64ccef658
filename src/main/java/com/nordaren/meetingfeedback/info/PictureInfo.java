package com.nordaren.meetingfeedback.info;

import android.content.Context;
import android.webkit.URLUtil;

import com.nordaren.util.IJsonInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PictureInfo implements IJsonInfo {

	private static final long serialVersionUID = 7358674525520459716L;
	public String studyFileId;
	public String picUrl;
	public String picId;
	private boolean canDelete=false;
	/** Picture server's base address (a setting; no Context here). */
	public static final String BASE_URL = "http://127.0.0.1:8089/RSite/";
//	studyFileId : 文件目录id 	picUrl	: 文件目录url

	public PictureInfo(){
		
	}
	
	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}
	
	public boolean isCanDelete() {
		return canDelete;
	}
	
	public PictureInfo(JSONObject json){
		this.studyFileId=json.optString("studyFileId");
		this.picUrl = json.optString("picUrl");
		// Objects built from JSON get a fixed server prefix and an explicit size, unless the address
		// is already a full one (as toJson writes it). Because "width=" is then present, getPicUrl
		// adds nothing to them. fromJson keeps the raw value.
		if(!URLUtil.isNetworkUrl(this.picUrl))
			this.picUrl = BASE_URL+this.picUrl+"&width=680&height=300";
	}
	/**
	 * The id comes from studyFileId.
	 */
	public String getPicId(){
		return studyFileId;
	}
	
	@Override
	public String toJson() {
		// canDelete is not written.
		Map<String, Object> data=new HashMap<String, Object>();
		data.put("studyFileId", studyFileId);
		data.put("picUrl", picUrl);
		return ""+new JSONObject(data);
	}
	public String getPicUrl(Context context,int width,int height){
		String result=picUrl;
		if(this.picUrl!=null){
			// Only network URLs without "width=" are extended. For example, 1080x1920 appends
			// "&width=1080&height=1920".
			if(URLUtil.isNetworkUrl(result) && !result.contains("width=")){
				result+="&width="+width+"&height="+height;
			}
		}
		return result;
	}
	
	@Override
	public boolean fromJson(String jsonStr) {
		JSONObject object=null;
		try{
			object=new JSONObject(jsonStr);
			studyFileId=object.optString("studyFileId");
			picUrl = object.optString("picUrl");
			return true;
		}catch(Exception e){
		}
		return false;
	}

}
