package com.bellelio.android.xf.data;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the log-in / registration reply into a User: on success
 * &lt;user&gt;&lt;id/&gt;&lt;nickName/&gt;&lt;phone/&gt;&lt;shelfId/&gt;&lt;officeId/&gt;&lt;userRealname/&gt;&lt;/user&gt;, on failure
 * &lt;user&gt;&lt;status&gt;1|2|3&lt;/status&gt;&lt;/user&gt;.
 */
public class UserModelXMLHandler extends DefaultHandler {
	private User user;
	private StringBuilder text = new StringBuilder();

	public UserModelXMLHandler(User user) {
		this.user = user;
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
		String value = text.toString().trim();
		if ("status".equals(qName))
			user.setStatus(value);
		else if ("id".equals(qName))
			user.setId(value);
		else if ("nickName".equals(qName))
			user.setNickName(value);
		else if ("phone".equals(qName))
			user.setPhone(value);
		else if ("shelfId".equals(qName))
			user.setShelfId(value);
		else if ("officeId".equals(qName))
			user.setOfficeId(value);
		else if ("userRealname".equals(qName))
			user.setUserRealname(value);
		text.setLength(0);
	}
}
