/*
 * Parses XML text with SAX into a tree of XmlNode objects and keeps the top-level element as root.
 * Open elements sit on a stack, and each new element becomes a child of the stack top. Character
 * data collected in textValue is assigned to a node's value when a child starts or when the
 * element ends. XmlNode then offers lookups of direct children by case-insensitive name, with
 * typed conversions. An optional listener receives the finished tree, or null when parsing throws.
 */
package com.nordaren.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandler extends DefaultHandler {

	/**
	 * One element: its qualified name, its text, its attributes and its ordered children.
	 */
	public static class XmlNode {
		public String name;// 名称
		public String value;// 值
		public XmlNode parent;// 父节点
		public ArrayList<XmlNode> children = new ArrayList<XmlNode>();// 子节点集合
		public Map<String, String> attrMap = new HashMap<String, String>();// 属性map

		public XmlNode getChild(int i) {
			// Null when the index is past the end; a negative index throws.
			return (children != null && children.size() > i) ? children.get(i)
					: null;
		}

		/**
		 * Returns the first direct child whose name matches ignoring case, or the first child when
		 * name is null; deeper paths are not followed.
		 */
		public XmlNode getChild(String name) {
			XmlNode result = null;
			if (name != null)
				for (XmlNode xmlNode : children) {
					if (name.equalsIgnoreCase(xmlNode.name)) {
						result = xmlNode;
						break;
					}
				}
			else
				result = getChild(0);
			return result;
		}

		/**
		 * Trimmed text of the named child, or null when there is no such child.
		 */
		public String getString(String path) {
			String result = null;
			XmlNode xmlNode = getChild(path);
			if (xmlNode != null)
				result = xmlNode.value.trim();
			return result;
		}

		/**
		 * Reads the child's text as "0"/"1" or through Boolean.valueOf, so "TRUE" gives true and
		 * "yes" gives false; defaultValue applies only when the child is missing.
		 */
		public boolean getBoolean(String path, boolean defaultValue) {
			boolean result = defaultValue;
			String temp = getString(path);
			if (temp != null)
				if ("0".equals(temp))
					result = false;
				else if ("1".equals(temp))
					result = true;
				else {
					try {
						result = Boolean.valueOf(temp);
					} catch (Exception e) {
						e.printStackTrace();
						result = false;
					}
				}
			return result;
		}

		/**
		 * Returns 0 when the child is missing or its text is not a valid int, e.g. "12a".
		 */
		public int getInt(String path) {
			int result = 0;
			String temp = getString(path);
			try {
				result = Integer.valueOf(temp);
			} catch (Exception e) {
			}
			return result;
		}

		public long getLong(String path) {
			long result = 0;
			String temp = getString(path);
			try {
				result = Long.valueOf(temp);
			} catch (Exception e) {
			}
			return result;
		}

		public float getFloat(String path) {
			float res = 0;
			String temp = getString(path);
			try {
				res = Float.valueOf(temp);
			} catch (Exception e) {
			}
			return res;
		}

		public void addChild(XmlNode xmlNode) {
			children.add(xmlNode);
		}

		/**
		 * With a null name the live children list itself is returned, so changes to it alter the
		 * node.
		 */
		public ArrayList<XmlNode> getChildren(String name) {
			ArrayList<XmlNode> result;
			if (name == null)
				result = children;
			else {
				result = new ArrayList<SaxHandler.XmlNode>();
				for (XmlNode params : children)
					if (name.equalsIgnoreCase(params.name))
						result.add(params);
			}
			return (result);
		}

		public String getAttrValue(String key) {
			return attrMap.get(key);
		}

		public void putAttr(String key, String value) {
			attrMap.put(key, value);
		}
	}

	public interface OnParseFinishListener {
		void onParseFinish(String xml, XmlNode xmlNode);
	}

	private XmlNode root;// 解析结果的节点（根节点）
	private Stack<XmlNode> stackNode;// 堆栈
	private String textValue = "";
	private String source;
	private OnParseFinishListener onParseFinishListener;

	public SaxHandler() {
		stackNode = new Stack<SaxHandler.XmlNode>();//堆栈 只能后进先出
	}

	public void parseStr(String Str) {
		this.source = Str;
		// getBytes uses the platform default charset.
		parse(new ByteArrayInputStream(Str.getBytes()));// 解析流
	}

	public void parse(InputStream is) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(this);
			// 禁止解析外部实体；解析器不支持该特性时忽略
			try {
				// Turns off external entity loading; readers that reject these features keep their
				// defaults.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			InputSource stream = new InputSource(is);
			xmlReader.parse(stream);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the listener receives null in place of a tree.
			if (onParseFinishListener != null)
				onParseFinishListener.onParseFinish(source, null);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Resets state so one handler can parse several documents in turn.
		root = null;
		textValue = "";
		stackNode.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		XmlNode temp = new XmlNode();
		temp.name = qName.trim();
		int len = attributes.getLength();
		for (int i = 0; i < len; i++)
			temp.putAttr(attributes.getQName(i), attributes.getValue(i));
		// The first element opened becomes root; every later one is attached to the current stack
		// top.
		if (stackNode.isEmpty())
			root = temp;
		else {
			XmlNode parent = stackNode.peek();//获取堆栈顶部对象
			parent.addChild(temp);
			temp.parent = parent;
			// Text read before this child belongs to the parent and is stored now, before the
			// child's own text starts accumulating.
			if (!"".equals(textValue)) {
				parent.value = textValue;
				textValue = "";
			}
		}
		stackNode.push(temp);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Each chunk is trimmed before it is appended, so whitespace at the points where the
		// parser splits chunks is lost.
		textValue += new String(ch, start, length).trim();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The popped node gets the text read since its last child or its start; for
		// <a>x<b>y</b></a>, b gets "y" and a's earlier "x" is replaced by an empty string.
		XmlNode temp = stackNode.pop();//堆栈 后进先出
		temp.value = this.textValue;
		textValue = "";
	}

	@Override
	public void endDocument() throws SAXException {
		// The listener fires here only when the whole document parsed without an exception.
		if (onParseFinishListener != null)
			onParseFinishListener.onParseFinish(source, root);
		super.endDocument();
	}

	public void setOnParseFinishListener(
			OnParseFinishListener onParseFinishListener) {
		this.onParseFinishListener = onParseFinishListener;
	}

	public XmlNode getRoot() {
		return root;
	}

}
