/*
 * Maps each ended element, by exact case-sensitive qName, onto the matching User setter; the
 * enclosing user element and any unknown name are ignored. A repeated element overwrites the
 * earlier value, and an empty one sets "" rather than null.
 */
package com.bellelio.android.xf.data;

/**
 * Reads the log-in / registration reply into a User: on success
 * &lt;user&gt;&lt;id/&gt;&lt;nickName/&gt;&lt;phone/&gt;&lt;shelfId/&gt;&lt;officeId/&gt;&lt;userRealname/&gt;&lt;/user&gt;, on failure
 * &lt;user&gt;&lt;status&gt;1|2|3&lt;/status&gt;&lt;/user&gt;.
 */
public class UserModelXMLHandler extends TextElementHandler {
	private User user;

	/**
	 * Fills the given User in place; the caller keeps the reference and reads it after parsing.
	 */
	public UserModelXMLHandler(User user) {
		this.user = user;
	}

	@Override
	protected void element(String qName, String value) {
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
	}
}
