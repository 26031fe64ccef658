/*
 * Name and code pair that converts to and from JSON: toJson writes both under the keys "name" and
 * "code", and fromJson reads the same keys back.
 */
package com.nordaren.meetingfeedback.info;

import com.nordaren.util.IJsonInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class StudyType implements IJsonInfo {
	public String name;
	public String code;
	
	private static final long serialVersionUID = 7650991669099353405L;

	@Override
	public String toJson() {
		HashMap<String, Object> data=new HashMap<String, Object>();
		data.put("name", name);
		data.put("code", code);
		return ""+new JSONObject(data);
	}

	@Override
	public boolean fromJson(String jsonStr) {
		JSONObject object=null;
		try{
			object=new JSONObject(jsonStr);
			// optString without a default gives an empty string for a missing key, so a successful
			// parse leaves neither field null.
			name=object.optString("name");
			code=object.optString("code");
			return true;
		}catch(Exception e){
		}
		// Reached only when the text is not a JSON object; the fields then keep their earlier
		// values.
		return false;
	}

}
