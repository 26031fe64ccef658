package com.bellelio.android.xf.data;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Map;

/**
 * Reads a reply's &lt;status&gt; into the map under "status", as a String.
 */
public class GetStatus extends DefaultHandler {
	@SuppressWarnings("rawtypes")
	private Map map;
	private StringBuilder text = new StringBuilder();

	@SuppressWarnings("rawtypes")
	public GetStatus(Map map) {
		this.map = map;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("status".equals(qName))
			map.put("status", text.toString().trim());
	}
}
