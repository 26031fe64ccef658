/*
 * Handler for form replies that keeps the text of a status element in the caller's map, where
 * postForStatus looks it up.
 */
package com.bellelio.android.xf.data;

import java.util.Map;

/**
 * Reads a reply's &lt;status&gt; into the map under "status", as a String.
 */
public class GetStatus extends TextElementHandler {
	@SuppressWarnings("rawtypes")
	private Map map;

	@SuppressWarnings("rawtypes")
	public GetStatus(Map map) {
		this.map = map;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void element(String name, String value) {
		// A later status element overwrites an earlier one.
		if ("status".equals(name))
			map.put("status", value);
	}
}
