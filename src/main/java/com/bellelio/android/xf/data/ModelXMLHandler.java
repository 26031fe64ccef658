/*
 * A SAX handler that turns the store's item XML into objects added to the caller's list.
 * startElement and endElement keep a stack of open item maps and nested lists. A non-item element
 * is a field: characters collects its text, and the text is stored in the innermost item when the
 * field closes, unless an item opens inside it first, which turns the field into a list. Each
 * finished top-level item goes through convert according to type. The fields hold the state of one
 * parse, so an instance serves a single document.
 */
package com.bellelio.android.xf.data;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the store server's list replies. The reply is one root element holding &lt;item&gt;
 * elements; each item becomes a Map: an element with text gives a String, an element holding
 * &lt;item&gt;s gives a List of Maps, e.g.
 * &lt;items&gt;&lt;item&gt;&lt;COLID&gt;1&lt;/COLID&gt;&lt;bookList&gt;&lt;item&gt;&lt;BOOKID&gt;7&lt;/BOOKID&gt;&lt;/item&gt;&lt;/bookList&gt;&lt;/item&gt;&lt;/items&gt;.
 * Some types turn the Map into a model: 1002 BannerModel, 1001 CityBookModel, 1005
 * PurchasedBookModel; the others keep the Map.
 */
public class ModelXMLHandler extends DefaultHandler {
	public static final int TYPE_BOOK_DETAIL = 1001;
	public static final int TYPE_BANNER = 1002;
	public static final int TYPE_PURCHASED = 1005;

	private ArrayList<Object> list;
	private int type;
	/** Open items and open list elements, innermost last. */
	private ArrayList<Object> stack = new ArrayList<Object>();
	/**
	 * Name of the open non-item element; cleared once its text is stored or it has turned into a
	 * list.
	 */
	private String field;
	/**
	 * Reset at each field start, because the parser may deliver one element's text over several
	 * characters calls.
	 */
	private StringBuilder text = new StringBuilder();
	/**
	 * Nesting level; level 1 is the root element, which carries no data.
	 */
	private int depth;

	public ModelXMLHandler(ArrayList<Object> list, int type) {
		this.list = list;
		this.type = type;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		depth++;
		if (depth == 1)
			return;
		if ("item".equals(qName)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			if (field != null) { // the open field holds items: it is a list
				ArrayList<Object> children = new ArrayList<Object>();
				// For <bookList><item>, the first inner item creates the list under bookList in
				// the enclosing item. Later items find field cleared and go into the same list,
				// which stays on the stack.
				top().put(field, children);
				stack.add(children);
				field = null;
			}
			// A nested item joins the list on top of the stack. A top-level item starts with an
			// empty stack and reaches the result only when it closes.
			if (!stack.isEmpty())
				((List<Object>) stack.get(stack.size() - 1)).add(item);
			stack.add(item);
		} else {
			field = qName;
			text.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		depth--;
		if (depth == 0)
			return;
		if ("item".equals(qName)) {
			Object item = stack.remove(stack.size() - 1);
			// Only top-level items are converted and added; nested ones already sit in their
			// parent's list.
			if (stack.isEmpty())
				list.add(convert((Map<String, Object>) item));
		} else if (field != null) {
			// Text is trimmed, so an empty or whitespace-only element gives an empty string.
			top().put(field, text.toString().trim());
			field = null;
		} else if (!stack.isEmpty() && stack.get(stack.size() - 1) instanceof List) {
			// With field cleared, a closing list wrapper is popped here. A wrapper that held only
			// fields leaves the stack alone, and its inner fields have already gone to the
			// enclosing item.
			stack.remove(stack.size() - 1); // a list element ends
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> top() {
		return (Map<String, Object>) stack.get(stack.size() - 1);
	}

	private Object convert(Map<String, Object> map) {
		// For any other type the raw Map is kept, so callers read its fields by tag name.
		switch (type) {
		case TYPE_BANNER:
			BannerModel banner = new BannerModel();
			banner.mType = toInt(map.get("TYPE"));
			banner.mImgUrl = (String) map.get("IMGURL");
			banner.mBookID = (String) map.get("BOOKID");
			return banner;
		case TYPE_BOOK_DETAIL:
			return fill(new CityBookModel(), map);
		case TYPE_PURCHASED:
			PurchasedBookModel purchased = new PurchasedBookModel();
			fill(purchased, map);
			purchased.mPurchaseDate = (String) map.get("PURCHASEDATE");
			return purchased;
		default:
			return map;
		}
	}

	private static CityBookModel fill(CityBookModel model, Map<String, Object> map) {
		model.mBookID = (String) map.get("BOOKID");
		model.mVersion = (String) map.get("VERSION");
		model.mBookName = (String) map.get("BOOKNAME");
		model.mAuthor = (String) map.get("BOOKAUTHORS");
		model.mPublisherName = (String) map.get("PUBLISHER");
		model.mCoverUrl = (String) map.get("COVERURL");
		model.mSize = (String) map.get("SIZE");
		model.mDescription = (String) map.get("DESCRIPTION");
		model.mBookType = toInt(map.get("BOOKTYPE"));
		model.mProbationRate = toInt(map.get("PROBATIONRATE"));
		model.mCommentSum = toInt(map.get("COMMENTSUM"));
		model.mLevel = toFloat(map.get("LEVEL"));
		model.mPrice = toFloat(map.get("PRICE"));
		return model;
	}

	/**
	 * A value of " 12 " gives 12. A missing value, a non-numeric value, or a List where text was
	 * expected all end in the catch and give 0.
	 */
	private static int toInt(Object value) {
		try {
			return Integer.parseInt(((String) value).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static float toFloat(Object value) {
		try {
			return Float.parseFloat(((String) value).trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
