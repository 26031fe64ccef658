/*
 * Contract for serializable objects that read from and write JSON text.
 */
package com.nordaren.util;

import java.io.Serializable;

public interface IJsonInfo extends Serializable{
	boolean fromJson(String json);
	String toJson();
}
