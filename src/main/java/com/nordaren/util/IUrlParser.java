/*
 * Declares one method that turns a URL string into another string.
 */
package com.nordaren.util;

public interface IUrlParser {
	String fromUrl(String url);
}
