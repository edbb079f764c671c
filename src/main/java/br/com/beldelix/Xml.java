/*
 * Fetches XML from a URL, parses it into a DOM with external entity expansion switched off, and
 * returns the elements with a given tag name; the getTagValue methods then read text from those
 * elements. Fetch and parse failures are printed and turn into a null list.
 */
package br.com.beldelix;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Xml {

	public static NodeList returnNodeList(String url, String node, String encoding) {
		NodeList nodeList = null;
		// The DOM is fully parsed before try-with-resources closes the stream, so the returned
		// list stays usable.
		try (InputStream in = new URL(url).openStream()) {
			InputSource input = new InputSource(new InputStreamReader(in, encoding));
			input.setEncoding(encoding);
			nodeList = ReturnNodeList(input, node);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return nodeList;
	}

	private static NodeList ReturnNodeList(InputSource input, String node) {
		NodeList listDados;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities; parsers without these features are left as they are
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(input);
			// Normalizing merges adjacent text nodes, so item(0) in getTagValue holds the whole
			// text.
			doc.getDocumentElement().normalize();
			listDados = doc.getElementsByTagName(node);
		} catch (Exception ex) {
			listDados = null;
			ex.printStackTrace();
		}
		return listDados;
	}

	public static String getTagValue(String sTag, Element eElement) {
		// If no descendant has sTag, item(0) is null and the NullPointerException reaches the
		// caller; an empty element instead gives null from the catch.
		NodeList nList = eElement.getElementsByTagName(sTag).item(0)
				.getChildNodes();
		String value = null;
		try {
			value = nList.item(0).getTextContent();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * index picks a child node of the first sTag element: for <a>x<b/>y</a>, index 2 gives "y"; an
	 * index out of range gives null.
	 */
	public static String getTagValue(String sTag, Element eElement, int index) {
		NodeList nList = eElement.getElementsByTagName(sTag).item(0)
				.getChildNodes();
		String value = null;
		try {
			value = nList.item(index).getTextContent();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	public static String getAttributeValue(String sTag, Element eElement) {
		return eElement.getAttribute(sTag);
	}
}
