/*
 * Builds, serializes and reads XML DOM documents. Static helpers create a version 1.0 document,
 * add elements and text children, and turn a tree into an indented UTF-8 string or write it to a
 * file. An instance parses its input once in the constructor, with external entities disabled
 * where the factory allows. Tag-name lookups and text extraction then read the stored document.
 * parseUploadDataResponse reads an upload reply by checking Header/ResponseType and Body/Status
 * under the first Response element.
 */
package com.baidu.yi.sdk.ubc.parser;

import com.baidu.yi.sdk.ubc.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XmlParser {
	/**
	 * Written into each document made by createDocument through setXmlVersion.
	 */
	private static final String VERSION = "1.0";
	private static final String TAG = XmlParser.class.getSimpleName();
	private DocumentBuilderFactory mFactory = null;;
	private DocumentBuilder mBuilder = null;;
	/**
	 * Set only by init during construction and read by every instance lookup; init normalizes it
	 * first, so adjacent text nodes are already merged.
	 */
	private Document mDocument = null;;

	/**
	 * Returns null for a null document or any transformer failure; otherwise returns UTF-8 XML
	 * indented by 4 spaces, built from the document element.
	 */
	public static String DomToString(Document doc) {
		String outstr = null;
		if (doc != null) {
			StringWriter sw = new StringWriter();
			StreamResult sr = new StreamResult(sw);

			TransformerFactory factory = TransformerFactory.newInstance();
			try {
				Transformer transformer = factory.newTransformer();
				// use following 4 lines of code to format the file

				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

				transformer.setOutputProperty(OutputKeys.INDENT, "yes");

				transformer.setOutputProperty(OutputKeys.METHOD, "xml");

				// This namespaced key sets the indent width to 4 for transformers that recognise
				// it; INDENT only turns indenting on.
				transformer.setOutputProperty(
				    "{http://xml.apache.org/xslt}indent-amount", "4");

				transformer.transform(
				    new DOMSource(doc.getDocumentElement()), sr);
			} catch (Exception e) {
				System.err.println("XML.toString(Document): " + e);
				// outstr is still null here, so a failure returns null after printing the
				// exception to standard error.
				return outstr;
			}

			StringBuffer sb = sw.getBuffer();
			outstr = sb.toString();
		}
		return outstr;
	}

	/**
	 * A DOM Document may hold only one element child, so appending a second root makes the DOM
	 * throw DOMException; null arguments are only logged, and parent is returned as given.
	 */
	public static Document appendChild(Document parent, Element child) {
		if (parent != null && child != null) {
			parent.appendChild(child);
		} else {
			Logger.e(TAG, "one of parameters is null (ignore)");
		}
		return parent;
	}

	/**
	 * Appends <itemName>itemValue</itemName> to parent, e.g. ("id", "5") adds <id>5</id>, and
	 * returns parent so calls can chain; a null doc or parent, or a null or empty name, only logs.
	 */
	public static Element appendChild(Element parent, String itemName,
	    String itemValue, Document doc) {
		if (doc != null && parent != null && itemName != null
		    && !itemName.isEmpty()) {
			Element child = doc.createElement(itemName);
			Text valueText = doc.createTextNode(itemValue);
			if (child == null || valueText == null) {
				Logger.e(TAG, "cannot append child due to unknown error.");
			} else {
				child.appendChild(valueText);
				parent.appendChild(child);
			}
		} else {
			Logger.e(TAG, "one of parameters is null (ignore)");
		}
		return parent;
	}

	public static Element appendChild(Element root, Element child) {
		if (root != null && child != null) {
			root.appendChild(child);
		} else {
			Logger.e(TAG, "one of parameters is null");
		}
		return root;
	}

	/**
	 * The new document has no root yet; add one with createElement and appendChild(Document,
	 * Element).
	 */
	public static Document createDocument() throws ParserConfigurationException {
		DocumentBuilder db = DocumentBuilderFactory.newInstance()
		    .newDocumentBuilder();
		Document doc = db.newDocument();
		doc.setXmlVersion(VERSION);

		return doc;
	}

	/**
	 * The element is created but not attached; a null doc or a null or empty name logs and returns
	 * null.
	 */
	public static Element createElement(Document doc, String rootName) {
		Element root = null;

		if (doc == null || rootName == null || rootName.isEmpty()) {
			Logger.e(TAG, "parameter is null");
		} else {
			root = doc.createElement(rootName);
		}

		return root;
	}

	/**
	 * All three features sit in one try, so if the factory rejects one, the ones after it are not
	 * set and parsing still goes ahead; parse and IO errors propagate to the constructor.
	 */
	private void init(InputStream inputStream) throws IOException,
	    ParserConfigurationException, SAXException {
		mFactory = DocumentBuilderFactory.newInstance();
		// keep the parser from resolving external entities where supported
		try {
			mFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			mFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			Logger.d(TAG, "parser does not support entity features");
		}
		mBuilder = mFactory.newDocumentBuilder();
		mDocument = mBuilder.parse(inputStream);
		// Merges adjacent text nodes and drops empty ones across the whole tree before any lookup
		// reads it.
		mDocument.normalize();
	}

	/**
	 * Uses a default transformer, so none of DomToString's indentation settings apply; a null
	 * argument logs and returns without writing.
	 */
	public static void
	    transformToFile(File outputFile, Document document) throws TransformerException {
		if (document == null || outputFile == null) {
			Logger.e(TAG, "one of parameter is null");
			return;
		}

		Transformer transformer;
		transformer = TransformerFactory.newInstance().newTransformer();
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(outputFile);
		transformer.transform(source, result);
	}

	/**
	 * Constructor using InputStream to create XmlParser object.
	 * 
	 * @param inputStream
	 *            Input the InputStream consist of XML formatted data
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @category constructor
	 */
	public XmlParser(InputStream inputStream) throws IOException,
	    ParserConfigurationException, SAXException {
		// If init throws, the constructor throws and no parser exists, so a constructed instance
		// always has a parsed document.
		init(inputStream);
		Logger.d(TAG, "XmlParser created successfully");
	}

	/**
	 * Constructor using byte array to create XmlParser object.
	 * 
	 * @param buff
	 *            Input byte array toward the XML's information stored by byte
	 *            array
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @category constructor
	 */
	public XmlParser(byte[] buff) throws IOException,
	    ParserConfigurationException, SAXException {
		// Follows the same parse path as the stream constructor, reading from the array in memory.
		init(new ByteArrayInputStream(buff));
	}

	/**
	 * Returns the first match in document order anywhere in the tree, or null when there is none.
	 */
	public Node getNodeByTagName(String tagName) {
		NodeList nodeList = mDocument.getElementsByTagName(tagName);
		if (nodeList.getLength() == 0)
			return null;
		else
			return nodeList.item(0);
	}

	public NodeList getNodeListByTagName(String tagName) {
		return mDocument.getElementsByTagName(tagName);
	}

	// Return the contents of the direct text child nodes as a string.
	public String getTextContents(Node item) {
		String ret = null;
		if (item != null) {
			// add up all the text nodes among the direct children
			StringBuffer s = new StringBuffer();
			NodeList nodes = item.getChildNodes();
			// Only direct Text children count, so text inside nested elements or CDATA sections is
			// skipped: <a>x<b>y</b>z</a> gives "xz". An element with no text children gives "",
			// not null.
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i).getNodeType() == Node.TEXT_NODE) {
					s.append(nodes.item(i).getNodeValue());
					Logger.d(TAG,
					    nodes.item(i).getNodeValue() + " [+]");
				}
			}
			ret = s.toString();
		} else { // node is null, we can't do anything
			Logger.d(TAG, "invalid parameter");
		}
		return ret;
	}

	public String getTextContentsByTagName(Node rootNode, String tagString) {
		String ret = null;
		if (rootNode != null && tagString != null) {
			// rootNode must be an Element for the cast to succeed; item(0) is null when no
			// descendant matches, and getTextContents then returns null.
			Node item = ((Element) rootNode).getElementsByTagName(tagString)
			    .item(0);
			ret = getTextContents(item);
		} else {
			Logger.d(TAG, "invalid parameter");
		}
		return ret;
	}

	/**
	 * Walks the first Response's direct children in document order. Any Header/ResponseType other
	 * than 6 returns false. In Body, the first Status decides: 1 returns true and anything else
	 * returns false. If nothing decides, the result is false. Because the order is followed, a
	 * Body placed before Header decides before ResponseType is checked.
	 */
	public boolean parseUploadDataResponse() {
		NodeList responseNodeList = getNodeListByTagName("Response");
		if (responseNodeList == null || responseNodeList.getLength() == 0) {
			Logger.d(TAG, "upload faile, no Response node!");
			return false;
		}
		NodeList childs = responseNodeList.item(0).getChildNodes();
		for (int i = 0; i < childs.getLength(); i++) {
			Node node = childs.item(i);
			String nodeName = node.getNodeName();
			if (nodeName.equalsIgnoreCase("Header")) {
				NodeList ns = node.getChildNodes();
				for (int j = 0; j < ns.getLength(); j++) {
					Node n = ns.item(j);
					if (n.getNodeName().equalsIgnoreCase("ResponseType")) {
						// The first child's text must be a bare integer: parseInt does not trim,
						// so text like " 6 " throws NumberFormatException, which is not caught
						// here.
						if (6 != Integer.parseInt(n.getFirstChild().getNodeValue())) {
							Logger.d(TAG,
							    "upload faile, ResponseType is not 6!!");
							return false;
						}
					}
				}
			} else if (nodeName.equalsIgnoreCase("Body")) {
				NodeList ns = node.getChildNodes();
				for (int k = 0; k < ns.getLength(); k++) {
					Node n = ns.item(k);
					if (n.getNodeName().equalsIgnoreCase("Status")) {
						// The method returns at the first Status, so later Body children are never
						// read.
						if (1 == Integer.parseInt(n.getFirstChild()
						    .getNodeValue())) {
							Logger.d(TAG,
							    "upload success, response status is 1");
							return true;
						} else {
							Logger.d(TAG,
							    "upload failed, response status is not 1");
							return false;
						}
					}
				}
			}
		}
		return false;
	}

}
