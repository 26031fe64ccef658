/*
 * Small working replacement for ksoap2-android's SoapEnvelope (not served here): writes a SOAP 1.1
 * envelope around bodyOut and reads the reply's body back.
 */
package org.ksoap2;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	/** The first element inside the reply's Body. */
	public Element bodyIn;

	/**
	 * The version is ignored and a SOAP 1.1 envelope is always written, unlike ksoap2, which
	 * chooses the envelope namespaces by version.
	 */
	public SoapEnvelope(int version) {
	}

	public String write() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV
				+ "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<v:Header /><v:Body>" + bodyOut + "</v:Body></v:Envelope>";
	}

	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element body = first(first(f.newDocumentBuilder().parse(in).getDocumentElement(), "Body"), null);
		if (body != null && "Fault".equals(body.getLocalName())) {
			Element reason = first(body, "faultstring");
			// A fault is thrown here as a plain Exception while parsing, unlike ksoap2, which
			// keeps a SoapFault in bodyIn and throws it from getResponse.
			throw new Exception(reason == null ? "SOAP fault" : reason.getTextContent());
		}
		bodyIn = body;
	}

	/** The text of the single child of the reply's first body element; null when it has none. */
	public Object getResponse() throws Exception {
		Element result = first(bodyIn, null);
		return result == null ? null : result.getTextContent();
	}

	static Element first(Element parent, String localName) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}
}
