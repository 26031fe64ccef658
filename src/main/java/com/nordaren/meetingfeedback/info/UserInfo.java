/*
 * User record built either from a server JSON object or from its own toJson output. The JSONObject
 * constructor reads sex as an int where 1 means true and does not read pwd. toJson writes sex as
 * the string "true" or "false" together with pwd. fromJson reads sex with optBoolean, which
 * accepts those strings, so toJson output reads back through fromJson.
 */
package com.nordaren.meetingfeedback.info;

import com.nordaren.util.IJsonInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements IJsonInfo{

	private static final long serialVersionUID = -2759474008664312090L;
	public String userId;
	public String pwd;
	public String name;
	public boolean sex;
	public String siteName;
	public String areaName;
	public String cityName;
	
	
	public UserInfo(JSONObject json) {
		this.userId=json.optString("userId", "");
		this.name=json.optString("name", "");
		this.siteName=json.optString("siteName", "");
		this.areaName=json.optString("areaName","");
		this.cityName=json.optString("cityName","");
		// A missing key defaults to 1, so sex is true; values such as 0 or 2 give false.
		int man=json.optInt("sex", 1);
		this.sex=man==1;
	}
	public UserInfo() {
	}

	@Override
	public String toJson() {
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("name", name);
		// Written as text, which fromJson's optBoolean converts back; the constructor's optInt
		// would not read it as 1.
		map.put("sex", sex+"");
		map.put("pwd", pwd);
		map.put("siteName", siteName);
		map.put("areaName", areaName);
		map.put("cityName", cityName);
		return ""+new JSONObject(map);
	}

	@Override
	public boolean fromJson(String jsonStr) {
		try {
			JSONObject json=new JSONObject(jsonStr);
			userId=json.optString("userId", "");
			name = json.optString("name","");
			areaName = json.optString("areaName","");
			cityName = json.optString("cityName", "");
			siteName = json.optString("siteName", "");
			// Defaults to true when missing, matching the constructor's default of 1.
			sex=json.optBoolean("sex",true);
			pwd =json.optString("pwd","");
		} catch (JSONException e) {
			// Parsing is the first step, so on failure no field has been assigned yet.
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
