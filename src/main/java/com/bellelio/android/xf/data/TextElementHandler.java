/*
 * Collects character data in one buffer that is cleared at every start and end tag. A leaf element
 * therefore gets its full text, while an element with children gets only the text after its last
 * child: a user element holding an id element with text 7 yields element("id", "7") and then
 * element("user", ""). The name passed is the qName.
 */
package com.bellelio.android.xf.data;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Hands each element's trimmed text to element(name, text) as the element ends.
 */
public abstract class TextElementHandler extends DefaultHandler {
	private StringBuilder text = new StringBuilder();

	protected abstract void element(String name, String value);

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
		element(qName, text.toString().trim());
		text.setLength(0);
	}
}
