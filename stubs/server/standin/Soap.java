/*
 * Server stand-in: the SOAP 1.1 services under /soap/. Each method is registered by name; a call
 * gets the request's parameters by name (null for i:null) and answers the text the app reads as
 * the single child of <METHODResponse>.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Soap implements HttpHandler {
	public interface Method {
		String call(Map<String, String> params) throws Exception;
	}

	public static final Soap INSTANCE = new Soap();
	private final Map<String, Method> methods = new ConcurrentHashMap<String, Method>();

	/** Registers a method under a service path ("/soap/log") and its name. */
	public static void register(String path, String name, Method method) throws IOException {
		StandInServer.start();
		INSTANCE.methods.put(path + "#" + name, method);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String method = null, ns = "";
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(StandInServer.body(ex))).getDocumentElement();
			Element call = child(child(env, "Body"), null);
			method = call.getLocalName();
			ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) {
					Element e = (Element) n;
					boolean nil = "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null"));
					params.put(e.getLocalName(), nil ? null : e.getTextContent());
				}
			Method m = methods.get(ex.getRequestURI().getPath() + "#" + method);
			if (m == null)
				throw new IllegalArgumentException("no method " + method + " at " + ex.getRequestURI().getPath());
			String result = m.call(params);
			StandInServer.send(ex, 200, "text/xml; charset=utf-8", envelope("<n0:" + method + "Response xmlns:n0=\"" + escape(ns) + "\"><return>"
					+ escape(result == null ? "" : result) + "</return></n0:" + method + "Response>"));
		} catch (Exception e) {
			StandInServer.send(ex, 500, "text/xml; charset=utf-8", envelope("<v:Fault><faultcode>v:Server</faultcode><faultstring>"
					+ escape(String.valueOf(e.getMessage())) + "</faultstring></v:Fault>"));
		}
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body>"
				+ body + "</v:Body></v:Envelope>";
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		throw new IllegalArgumentException("no " + localName + " in " + parent.getLocalName());
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
