/*
 * Process-wide logging switches and name strings, held as static fields for other code to read;
 * the strings start empty.
 */
package com.nordaren.util;

public class GlobalValue {
	/** 在Android中打印日志开关 */
	public static final boolean SHOW_ANDROID_LOG = true;
	/** 在Java中打印日志开关 */
	public static final boolean SHOW_JAVA_LOG = true;
	/** 项目名称 */
	public static String PROJECT_NAME = "";
	/** 日志TAG */
	public static String TAG = "";
	/** 编码风格 */
	public static String CODING_STYLE = "";
}
