/*
 * Supplies a layout id and a map of view ids for a request code.
 */
package com.nordaren.util.widget;

import java.util.HashMap;

public interface IAdapterInfo {
	public int getResLayout(int requestCode);
	public HashMap<Integer,String> getResMap(int requestCode);
}
