package com.eltavel.Util;

// Global values shared across the application.
public class GlobalValue {

	// Show AndroidLog
	public static final boolean SHOW_ANDROID_LOG = true;

	// SHOW JAVALog
	public static final boolean SHOW_JAVA_LOG = true;

	//项目名称
	public static String PROJECT_NAME = "";

	/**
	 * Not final, so any code can reassign it; it starts as an empty string.
	 */
	public static String TAG = "";
	
	public static String CODING_STYLE = "";
}
