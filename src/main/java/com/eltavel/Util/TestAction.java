/*
 * Parses a fixed JSON literal containing escaped quotes and non-ASCII text with org.json and
 * prints the resulting object, so running main checks from the console that the parser accepts
 * such input.
 */
package com.eltavel.Util;

import org.json.JSONObject;

public class TestAction {
	
	public void test(){
		
		String ab = "{\"title\": \"\\\"国家农业科技园区\\\"获批 位于大丰\", \"createDate\":\"2013-09-24 07:59:00\", \"abstract\": \"近日记者获悉，我市大丰国家盐土农业科技园被国家科技部批准为 “江苏盐城国家农业科技园区”。这是今年继我市先后获批“国家创新型试点城市”、“国家可持续发展实验区”之后，又一“国”字号品牌。\"," +
				"\"imgUrl1\": \"http://203.0.113.10/pub/sjzgb/zxgb/sngb/201309/W020130924594418330572.gif\", \"imgUrl2\": \"\", \"imgUrl3\": \"\",\"contentUrl\": \"http://203.0.113.10/pub/sjzgb/zxgb/sngb/201309/t20130924_125915.html\"}";
		JSONObject obj;
		// A malformed literal makes the constructor throw, which is only printed here; nothing is
		// rethrown to main.
		try {
			obj = new JSONObject(ab);
			System.out.println("obj:"+obj);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}
	
	public static void main(String[] args){
		new TestAction().test();
	}
}
