/*
 * Small working replacement for ksoap2-android's SoapObject (not served here): a method element
 * with one child per property, written with ksoap2's type attributes.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final ArrayList<Object[]> properties = new ArrayList<Object[]>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.add(new Object[] { name, value });
		return this;
	}

	/**
	 * This gives the XML that the envelope writes, unlike ksoap2, whose SoapObject prints as
	 * name{property=value; }.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<n0:").append(name).append(" xmlns:n0=\"").append(escape(namespace)).append("\">");
		for (Object[] p : properties) {
			Object value = p[1];
			sb.append('<').append(p[0]);
			if (value == null) {
				sb.append(" i:null=\"true\" />");
				continue;
			}
			String type = value instanceof Integer ? "int" : value instanceof Long ? "long"
					: value instanceof Boolean ? "boolean" : "string";
			sb.append(" i:type=\"d:").append(type).append("\">").append(escape(value.toString())).append("</").append(p[0]).append('>');
		}
		return sb.append("</n0:").append(name).append('>').toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
