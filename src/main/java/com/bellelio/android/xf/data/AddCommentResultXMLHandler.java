/*
 * Handler fed element text by TextElementHandler. Only status is read, and a status that is not an
 * integer becomes 0.
 */
package com.bellelio.android.xf.data;

/**
 * Reads the reply to a posted comment, &lt;result&gt;&lt;status&gt;2&lt;/status&gt;&lt;/result&gt;, into a ResultModel.
 */
public class AddCommentResultXMLHandler extends TextElementHandler {
	private ResultModel model;

	public AddCommentResultXMLHandler(ResultModel model) {
		this.model = model;
	}

	@Override
	protected void element(String name, String value) {
		if ("status".equals(name)) {
			try {
				model.setStatus(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				model.setStatus(0);
			}
		}
	}
}
