/*
 * Parses XML from a stream or byte array into one DOM Document held by the instance, and answers
 * lookups against it: first element by tag, element lists, direct text, and whether an upload
 * response reports success. Parsing disallows doctype declarations where the parser supports that
 * feature and leaves entity references unexpanded. The static helpers work on any Document passed
 * in: they create an empty document, add elements and text, and serialize a document either to an
 * indented UTF-8 string or to a file. The instance lookups read the document field that a
 * constructor fills, so they can only follow a constructor that returned normally.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.parser;

import com.calvilor.appdeliversdk.web.internal.util.Logger;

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

    private static final String TAG = XmlParser.class.getSimpleName();

    /**
     * Filled by parseStream; once a constructor returns without throwing, document is non-null,
     * because DocumentBuilder.parse either returns a Document or throws.
     */
    private DocumentBuilderFactory documentBuilderFactory = null;
    private DocumentBuilder documentBuilder = null;
    private Document document = null;

    public XmlParser(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {

        parseStream(inputStream);
        Logger.d(TAG, "XmlParser created successfully");
    }

    /**
     * Same parsing as the stream constructor, but the bytes are wrapped in a ByteArrayInputStream,
     * and no success message is logged.
     */
    public XmlParser(byte[] data) throws IOException, ParserConfigurationException, SAXException {

        InputStream inputStream = new ByteArrayInputStream(data);
        parseStream(inputStream);
    }

    /**
     * Serializes only the document element, as UTF-8 XML indented by four spaces; returns null for
     * a null document or when the transformer cannot be created or fails.
     */
    public static String DomToString(final Document document) {
        String output = null;

        if (document != null) {
            // Create dom source for the document
            DOMSource domSource = new DOMSource(document.getDocumentElement());

            // Create a string writer
            StringWriter stringWriter = new StringWriter();

            // Create the result stream for the transform
            StreamResult result = new StreamResult(stringWriter);

            // Create a Transformer to serialize the document
            TransformerFactory tFactory = TransformerFactory.newInstance();
            try {

                Transformer transformer = tFactory.newTransformer();

                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                // INDENT alone sets no width; this extension key, read by Apache-derived
                // transformers, sets four spaces per nesting level.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

                // Transform the document
                transformer.transform(domSource, result);

            } catch (Exception ex) {
                System.err.println("XML.toString(Document): " + ex);
                // output is still null here, so any transform failure yields null rather than a
                // partial string.
                return output;
            }

            output = result.getWriter().toString();

        }

        return output;
    }

    /**
     * Attaches ele as the document's root and returns the same doc for chaining; null arguments
     * are logged and nothing is added. DOM throws a DOMException if doc already has a document
     * element.
     */
    public static Document appendChild(Document doc, Element ele) {

        if (doc == null || ele == null) {
            Logger.e(TAG, "one of parameters is null (ignore)");
        } else {
            doc.appendChild(ele);
        }

        return doc;
    }

    /**
     * Builds <child>content</child>, appends it as the last child of parent and returns parent; a
     * null or empty tag name, a null parent or a null doc is logged and skipped.
     */
    public static Element appendChild(Element parent, String child,
            String content, Document doc) {

        if (doc == null || parent == null || child == null
                || child.isEmpty()) {
            Logger.e(TAG, "one of parameters is null (ignore)");
        } else {
            Element childEle = doc.createElement(child);
            Text contentText = doc.createTextNode(content);

            if (childEle == null || contentText == null) {
                Logger.e(TAG, "cannot append child due to unknown error.");
            } else {
                childEle.appendChild(contentText);
                parent.appendChild(childEle);
            }
        }

        return parent;
    }

    public static Element appendChild(Element parent, Element child) {

        if (parent == null || child == null) {
            Logger.e(TAG, "one of parameters is null");
        } else {
            parent.appendChild(child);
        }

        return parent;
    }

    /**
     * A new factory and builder are made on every call. If the parser does not recognise the
     * disallow-doctype-decl feature, setFeature throws, the exception is only logged, and parsing
     * then proceeds with doctype declarations allowed.
     */
    private void parseStream(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {

        documentBuilderFactory = DocumentBuilderFactory.newInstance();

        // do not resolve entities declared by the parsed data
        documentBuilderFactory.setExpandEntityReferences(false);
        try {
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            Logger.d(TAG, "doctype declarations cannot be disabled");
        }

        documentBuilder = documentBuilderFactory.newDocumentBuilder();

        // parse inputStream and generate a DOM object
        document = documentBuilder.parse(inputStream);

        // normalize text representation
        document.normalize();

    }

    /**
     * Returns an empty Document with no root; add one with appendChild(Document, Element).
     */
    public static Document createDocument() throws ParserConfigurationException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.setXmlVersion("1.0");
        return doc;
    }

    /**
     * Returns null, without throwing, for a null document or a null or empty name.
     */
    public static Element createElement(Document doc, String name) {
        Element e = null;
        if (doc == null || name == null || name.isEmpty()) {
            Logger.e(TAG, "parameter is null");
        } else {
            e = doc.createElement(name);
        }
        return e;
    }

    /**
     * Uses a default transformer with no output properties, so unlike DomToString the whole
     * document is written and is not indented. Null arguments are logged, no file is written and
     * nothing is thrown.
     */
    public static void transformToFile(File file, Document doc) throws TransformerException {
        if (doc == null || file == null) {
            Logger.e(TAG, "one of parameter is null");
        } else {

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(new DOMSource(doc), new StreamResult(file));
        }
    }

    /**
     * Searches the whole document in document order and returns the first match, or null when
     * there is none.
     */
    public Node getNodeByTagName(String name) {
        NodeList nodeList = document.getElementsByTagName(name);
        // error handling
        if (nodeList.getLength() == 0) {
            return null;
        }

        // first matching node
        return nodeList.item(0);

    }

    public NodeList getNodeListByTagName(String name) {
        return document.getElementsByTagName(name);
    }

    /**
     * Concatenates only the direct TEXT_NODE children; CDATA sections and the text inside nested
     * elements are left out. For example, <a>x<b>y</b>z</a> gives "xz". A node with no text
     * children gives "", and a null node gives null.
     */
    public String getTextContents(Node node) {
        if (node != null) {
            StringBuffer sb = new StringBuffer();
            NodeList nList = node.getChildNodes();
            for (int i = 0; i < nList.getLength(); i++) {
                if (nList.item(i).getNodeType() == Node.TEXT_NODE) {
                    sb.append(nList.item(i).getNodeValue());
                    Logger.d(TAG, nList.item(i).getNodeValue() + " [+]");
                }
            }
            return sb.toString();
        }
        Logger.d(TAG, "invalid parameter");
        return null;
    }

    public String getTextContentsByTagName(Node node, String tagName) {
        if (node != null && tagName != null) {
            // The cast throws ClassCastException if node is not an Element. When no descendant has
            // the tag, item(0) is null and the result is null.
            Node n = ((Element) node).getElementsByTagName(tagName).item(0);
            return getTextContents(n);
        }
        Logger.d(TAG, "invalid parameter");
        return null;
    }

    /**
     * Looks only at the first Response element and walks its direct children in order. A Header
     * whose ResponseType is not 6 returns false at once. The first Status inside a Body decides
     * the result: 1 gives true, anything else false. If Body comes before Header, the Status
     * decides before the Header is read. For example, a Header with ResponseType 6 followed by a
     * Body with Status 1 gives true.
     */
    public boolean parseUploadDataResponse() {
        boolean uploadSuccess = false;

        NodeList response = getNodeListByTagName("Response");
        if (response == null || response.getLength() == 0) {
            Logger.d(TAG, "upload faile, no Response node!");
        } else {
            
            NodeList responseChildList = response.item(0).getChildNodes();
            for (int i = 0; i < responseChildList.getLength(); i++) {
                Node responseChild = responseChildList.item(i);
                String nodeName = responseChild.getNodeName();
                
                if (nodeName.equalsIgnoreCase("Header")) {
                    NodeList headerChildList = responseChild.getChildNodes();
                    for (int j = 0; j < headerChildList.getLength(); j++) {
                        Node headerChild = headerChildList.item(j);
                        if (headerChild.getNodeName().equalsIgnoreCase("ResponseType")) {
                            // An empty element makes getFirstChild null and throws
                            // NullPointerException, and non-numeric text throws
                            // NumberFormatException; neither is caught here.
                            int responseType = Integer.parseInt(headerChild.getFirstChild().getNodeValue());
                            if (6 != responseType) {
                                Logger.d(TAG, "upload faile, ResponseType is not 6!!");
                                return uploadSuccess;
                            } 
                        }
                    }
                } else if (nodeName.equalsIgnoreCase("Body")) {
                    NodeList bodyChildList = responseChild.getChildNodes();
                    for (int k = 0; k < bodyChildList.getLength(); k++) {
                        Node bodyChild = bodyChildList.item(k);
                        if (bodyChild.getNodeName().equalsIgnoreCase("Status")) {
                            int respStatus = Integer.parseInt(bodyChild.getFirstChild().getNodeValue());
                            if (1 == respStatus) {
                                uploadSuccess = true;
                                Logger.d(TAG, "upload success, response status is 1");
                                return uploadSuccess;
                            } else {
                                Logger.d(TAG, "upload failed, response status is not 1");
                                return uploadSuccess;
                            }
                        }
                    }
                } else {
                    continue;
                }
            }
        }
        return uploadSuccess;
    }

}
