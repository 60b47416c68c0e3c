/*
 * Builds the XML check-in request and reads the server's upload-data reply, using XmlParser
 * helpers to build and search the DOM. composeCheckinContent produces a Request document with a
 * Header and a Body. parseUploadDataResponse walks a parsed Response and maps it to one of the
 * RESP_RESULT_* codes.
 */
package com.baidu.yi.sdk.ubc.bean;

import com.baidu.yi.sdk.ubc.parser.XmlParser;
import com.baidu.yi.sdk.ubc.util.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessageFactory {
    private static final String TAG = MessageFactory.class.getSimpleName();


    /* Result definition for UploadDataRequest */
    public static final int RESP_RESULT_OK = 0;

    /**
     * Codes returned by parseUploadDataResponse; the parser below only produces WRONG_BODY,
     * TRANS_COMPLETED and TRANS_CURRENT_CHUNK_AGAIN.
     */
    public static final int RESP_RESULT_WRONG_BODY = 1;
    public static final int RESP_RESULT_SERVER_OVERLOADED = 2;
    public static final int RESP_RESULT_TRANS_NEXT_CHUNK = 3;
    public static final int RESP_RESULT_TRANS_CURRENT_CHUNK_AGAIN = 4;
    public static final int RESP_RESULT_INVALID_CHUNK_INDEX = 5;
    public static final int RESP_RESULT_TRANS_COMPLETED = 6;


    /**
     * Returns a Request whose Header holds VerDTD "1.0" and RequestType "0" and whose Body holds
     * ProfileVersion set to version; returns null if the DOM builder cannot be configured.
     */
    public static String composeCheckinContent(String version) {
        String xml = null;
        try {
            Document doc = XmlParser.createDocument();

            Element root = XmlParser.createElement(doc, "Request");

            Element header = XmlParser.createElement(doc, "Header");
            XmlParser.appendChild(header, "VerDTD", "1.0", doc);
            String type = String.valueOf(0);
            XmlParser.appendChild(header, "RequestType", type, doc);
            XmlParser.appendChild(root, header);

            Element body = XmlParser.createElement(doc, "Body");
            XmlParser.appendChild(body, "ProfileVersion", version, doc);
            XmlParser.appendChild(root, body);

            // The root is attached to the document only after its children are filled in, and then
            // the whole tree is serialized.
            XmlParser.appendChild(doc, root);

            xml = XmlParser.DomToString(doc);

        } catch (ParserConfigurationException e) {
            Logger.d(TAG, "ParserConfigurationException" + e.getMessage());
        }

        return xml;
    }


    /**
     * Scans the Response element's children in document order, and the first Status element found
     * decides the result, so a Header placed after that Body is not examined.
     */
    public static int parseUploadDataResponse(XmlParser parser) {

        if (parser == null) {
            Logger.e(TAG, "parameter is null");
            return RESP_RESULT_WRONG_BODY;
        }

        NodeList nl = parser.getNodeListByTagName("Response");

        if (null == nl) {
            Logger.e(TAG, "cannot find <Response> tag");
            return RESP_RESULT_WRONG_BODY;
        }

        // Only the first Response element is examined.
        NodeList children = nl.item(0).getChildNodes();
        NodeList c = null;

        for (int i = 0; i < children.getLength(); i++) {

            Node child = children.item(i);

            String nodeName = child.getNodeName();

            if (nodeName.equalsIgnoreCase("Header")) {
                // the child's name is <Header>
                c = child.getChildNodes();

                for (int j = 0; j < c.getLength(); j++) {

                    child = c.item(j);

                    if (child.getNodeName().equalsIgnoreCase("ResponseType")) {
                        int type = Integer.parseInt(child.getFirstChild().getNodeValue());
                        // The header must declare ResponseType 6; any other value rejects the
                        // whole reply as a wrong body.
                        if (6 != type) {
                            Logger.e(TAG, "wrong ResponseType in UploadDataResponse xml - " + type);
                            return RESP_RESULT_WRONG_BODY;
                        }
                    }
                }

            } else if (nodeName.equalsIgnoreCase("Body")) {
                c = child.getChildNodes();
                for (int j = 0; j < c.getLength(); j++) {
                    child = c.item(j);
                    nodeName = child.getNodeName();

                    String value;

                    // TotalChunk is logged only and does not affect the result.
                    if (nodeName.equalsIgnoreCase("TotalChunk")) {
                        value = child.getFirstChild().getNodeValue();
                        Logger.d(TAG, "total chunk " + value);

                    } else if (nodeName.equalsIgnoreCase("Status")) {

                        int ret = Integer.parseInt(child.getFirstChild().getNodeValue());
                        // Status 1 means the transfer finished; any other number, e.g. 0, asks for
                        // the current chunk to be sent again.
                        if (1 == ret) {
                            return RESP_RESULT_TRANS_COMPLETED;

                        } else {
                            Logger.d(TAG, "resend current chunk");
                            return RESP_RESULT_TRANS_CURRENT_CHUNK_AGAIN;
                        }
                    }
                }

            }

        }

        // Reached when no Status element was found in any Body.
        return RESP_RESULT_WRONG_BODY;


    }
}
