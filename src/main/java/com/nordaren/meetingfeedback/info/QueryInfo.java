/*
 * Serializable holder for three search criteria (date, address and theme), each starting as an
 * empty string instead of null.
 */
package com.nordaren.meetingfeedback.info;

import java.io.Serializable;

public class QueryInfo implements Serializable {

	private static final long serialVersionUID = 597885472686743111L;

	/**
	 * 日期
	 */
	public String date="";
	
	/**
	 * 地点
	 */
	public String address="";
	
	/**
	 * 主题
	 */
	public String theme="";
}
