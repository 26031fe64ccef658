/*
 * Holds one public first-login flag, false by default.
 */
package com.nordaren.util;

public class IsFirstLogin {

	public boolean isfirst=false;
}
