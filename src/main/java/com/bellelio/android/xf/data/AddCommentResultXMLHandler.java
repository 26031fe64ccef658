package com.bellelio.android.xf.data;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the reply to a posted comment, &lt;result&gt;&lt;status&gt;2&lt;/status&gt;&lt;/result&gt;, into a ResultModel.
 */
public class AddCommentResultXMLHandler extends DefaultHandler {
	private ResultModel model;
	private StringBuilder text = new StringBuilder();

	public AddCommentResultXMLHandler(ResultModel model) {
		this.model = model;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("status".equals(qName)) {
			try {
				model.setStatus(Integer.parseInt(text.toString().trim()));
			} catch (NumberFormatException e) {
				model.setStatus(0);
			}
		}
	}
}
