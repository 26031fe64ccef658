/*
 * Sample object with a mix of field kinds: a private string, double, float and int values, a
 * string list that includes non-ASCII text, a list of its own type, an enum and a string array.
 * newInstance builds a parent holding three default children.
 */
package com.nordaren.meetingfeedback.info;

import java.util.ArrayList;

public class JsonTestInfo {

	private String key="key001";
	public double dvalue=1.1d;
	public float fvalue = 1.2f;
	public int ivalue = 3;

	/**
	 * The children's own childList stays empty, so the nesting is one level deep.
	 */
	public static Object newInstance(){
		JsonTestInfo obj=new JsonTestInfo();
		JsonTestInfo child1=new JsonTestInfo();
		JsonTestInfo child2=new JsonTestInfo();
		JsonTestInfo child3=new JsonTestInfo();
		obj.childList.add(child1);
		obj.childList.add(child2);
		obj.childList.add(child3);
		return obj;
	}
	
	public String[] getfileds = new String[]{"list","key","dvalue","fvalue","ivalue","ok","getfileds","type"};
	public ArrayList<String> list=new ArrayList<String>(); 
	public ArrayList<JsonTestInfo> childList = new ArrayList<JsonTestInfo>();
	public enum ChildType {CHILDREN_ONE,CHILDREN_TWO,CHILDREN_THREE};
	public ChildType type = ChildType.CHILDREN_ONE;
	
	

	
	/**
	 * Every instance, each child included, starts with the same five list entries.
	 */
	public JsonTestInfo(){
		list.add("00");
		list.add("11");
		list.add("22");
		list.add("中华人民共和国");
		list.add("44");
	}
	
	
	
}
