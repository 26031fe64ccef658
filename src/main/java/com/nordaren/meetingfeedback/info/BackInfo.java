/*
 * Holds one study record and converts it to and from JSON. fromJson reads the scalar fields with
 * empty-string or zero defaults, rebuilds the picture list from the "picList" array, and takes the
 * first picture's URL as iconUrl. toJson writes the same keys back, with pictures as nested
 * objects. setIcon then makes a network iconUrl into a sized one in place, which BackAdapter calls
 * before loading the icon.
 */
package com.nordaren.meetingfeedback.info;

import android.content.Context;
import android.webkit.URLUtil;

import com.eltavel.Activity.R;
import com.nordaren.util.IJsonInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackInfo implements IJsonInfo {
	public String studyId;
	public String studyTitle;
	public String studyDate;
	public String studyEndDate;
	public String studyTypeName;
	public String cityName;
	public String areaName;
	public String siteName;
	public int studyNumber;
	public String studyTime;
	public String studyAddress;
	/**
	 * Starts empty rather than null; fromJson clears and refills this same list, while setPicList
	 * may replace it, even with null.
	 */
	private ArrayList<PictureInfo> picList=new ArrayList<PictureInfo>();
	/**学习心得*/
	public String studyDesc;
	/**图标*/
	public String iconUrl;
//	studyId:情况Id	studyTitle:主题	studyDate:情况日期	studyTypeName:情况分类名称	
//	areaName:地市	cityName:县区	siteName:地点	studyNumber:参与人数	studyTime:持续时间	
//	studyAddress:学习地址	picList:着图片	studyDesc:学习心得
	private static final long serialVersionUID = -6148080910229479938L;
	public BackInfo(JSONObject json){
		// A null argument becomes the text "null", which fails to parse as an object, so fromJson
		// returns false and every field keeps its default.
		fromJson(""+json);
	}
	
	public BackInfo() {
	}
	
	/**
	 * 不能返回null
	 */
	public String getString(String str){
		return str==null?"":str;
	}
	
	@Override
	public String toJson() {
		HashMap<String, Object> data=new HashMap<String, Object>();
		data.put("studyId", studyId);
		data.put("studyTitle", studyTitle);
		data.put("studyDate", studyDate);
		data.put("studyEndDate", studyEndDate);
		data.put("studyTypeName", studyTypeName);
		data.put("siteName", siteName);
		data.put("studyDesc", studyDesc);
		data.put("studyNumber", studyNumber);
		data.put("studyTime", studyTime);
		data.put("studyAddress", studyAddress);
		// Each picture goes in as its own object, the form fromJson reads back.
		JSONArray pics=new JSONArray();
		if(picList!=null)
			for(PictureInfo pic:picList)
				try{ pics.put(new JSONObject(pic.toJson())); }catch(Exception e){}
		data.put("picList", pics);
		return ""+new JSONObject(data);
	}
	
	public String setIcon(Context context){
		if(iconUrl!=null){
			if(URLUtil.isNetworkUrl(iconUrl)){
				if(!iconUrl.contains("&width")){
					iconUrl+="&width="+context.getResources().getDimensionPixelSize(R.dimen.width)+"&height="+context.getResources().getDimensionPixelSize(R.dimen.heigth);
				}
			}else{
				return iconUrl;
			}
		}
		return iconUrl;
	}
	
	public void setPicList(ArrayList<PictureInfo> list){
		this.picList=list;
	}
	
	public ArrayList<PictureInfo> getPicList(){
		if(picList!=null){
			picList.size();
		}
		return picList;
	}
	
	@Override
	public boolean fromJson(String jsonStr) {
		JSONObject object=null;
		try{
			// A malformed string fails here, before any field is assigned, and the method returns
			// false.
			object=new JSONObject(jsonStr);
			studyId=object.optString("studyId","");
			studyTitle=object.optString("studyTitle", "");
			studyDate = object.optString("studyDate", "");
			studyEndDate = object.optString("studyEndDate", "");
			studyDate=(studyDate==null?"":studyDate);
			studyEndDate=(studyEndDate==null?"":studyEndDate);
			studyTypeName=object.optString("studyTypeName", "");
			studyAddress=object.optString("studyAddress", "");
			studyTime=object.optString("studyTime", "");
			siteName=object.optString("siteName","");
			studyDesc=object.optString("studyDesc","");
			siteName = object.optString("siteName","");
			studyNumber=object.optInt("studyNumber",0);
			// This local array shadows the field, which is why the list below is reached through
			// this.
			JSONArray picList=object.optJSONArray("picList");
			// When the key is absent or not an array, the existing picture list and iconUrl stay
			// as they were.
			if(picList!=null){
				int length=picList.length();
				this.picList.clear();
				JSONObject tempObj=null;
				for (int i = 0; i < length; i++) {
					tempObj=picList.optJSONObject(i);
					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than the array.
					if(tempObj==null) continue;
					PictureInfo picInfo=new PictureInfo(tempObj);
					this.picList.add(picInfo);
				}
				if(this.picList.size()>0){
					// A relative picture URL arrives here already prefixed and sized by
					// PictureInfo, so setIcon finds "&width" and leaves it alone.
					iconUrl=this.picList.get(0).picUrl;
				}
			}
			return true;
		}catch(Exception e){
		}
		return false;
	}

}
