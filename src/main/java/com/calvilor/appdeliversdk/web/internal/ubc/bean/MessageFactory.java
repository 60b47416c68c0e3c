/*
 * Builds the check-in request XML and reads upload responses, using XmlParser for the DOM work.
 * composeCheckinContent fills a Request element with a Header (VerDTD "1.0", RequestType "0") and
 * a Body (ProfileVersion carrying the caller's string), then serializes it.
 * parseUploadDataResponse walks the children of the first Response element and turns them into one
 * of the RESP_RESULT codes. That method only ever returns WRONG_BODY, TRANS_CURRENT_CHUNK_AGAIN or
 * TRANS_COMPLETED.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.bean;

import com.calvilor.appdeliversdk.web.internal.ubc.parser.XmlParser;
import com.calvilor.appdeliversdk.web.internal.util.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 创建消息的工厂类
 */
public class MessageFactory {

    public static final int RESP_RESULT_OK = 0;
    public static final int RESP_RESULT_WRONG_BODY = 1;
    public static final int RESP_RESULT_SERVER_OVERLOADED = 2;
    public static final int RESP_RESULT_TRANS_NEXT_CHUNK = 3;
    public static final int RESP_RESULT_TRANS_CURRENT_CHUNK_AGAIN = 4;
    public static final int RESP_RESULT_INVALID_CHUNK_INDEX = 5;
    public static final int RESP_RESULT_TRANS_COMPLETED = 6;

    private static final String TAG = MessageFactory.class.getSimpleName();

    /**
     * 组装向远程服务器询问配置信息的请求
     * 
     * @param configInfo
     *            客户端现有的配置信息
     * @return 格式化的消息，未发生异常则返回XML字符串，否则返回null
     */
    public static String composeCheckinContent(String configInfo) {
        String messageStr = null;
        try {
            Document document = XmlParser.createDocument();
            // The root is attached to the document only after the Header and Body are filled in.
            Element xmlRoot = XmlParser.createElement(document, "Request");

            // 填充<Header></Header>标签
            Element xmlHeadEle = XmlParser.createElement(document, "Header");
            XmlParser.appendChild(xmlHeadEle, "VerDTD", "1.0",
                document);
            XmlParser.appendChild(xmlHeadEle, "RequestType",
                String.valueOf(0), document);
            XmlParser.appendChild(xmlRoot, xmlHeadEle);

            // 填充<Body></Body>标签
            Element xmlBodyEle = XmlParser.createElement(document, "Body");
            XmlParser.appendChild(xmlBodyEle, "ProfileVersion", configInfo, document);
            XmlParser.appendChild(xmlRoot, xmlBodyEle);

            // 将组装好的XML树转成字符串返回
            XmlParser.appendChild(document, xmlRoot);
            // If a ParserConfigurationException is thrown, messageStr stays null, and that null is
            // the caller's signal that building failed.
            messageStr = XmlParser.DomToString(document);
        } catch (ParserConfigurationException e) {
            Logger.d(TAG, "ParserConfigurationException" + e.getMessage());
        }

        return messageStr;
    }

    /**
     * 解析上传数据后的响应消息，该消息对我们远程服务器的传输状态。
     * 
     * @param parser
     *            包含消息的XMLParser
     * @return 未发生异常，则返回远程服务器的传输状态，否则返回服务器传输状态的错误码。
     */
    public static int parseUploadDataResponse(XmlParser parser) {
        if (null == parser) {
            Logger.e(TAG, "parameter is null");
            return RESP_RESULT_WRONG_BODY;
        }

        // Only the first Response element is examined, and any later ones are ignored.
        NodeList nlResponses = parser.getNodeListByTagName("Response");
        if (null != nlResponses) {
            NodeList nlDetails = nlResponses.item(0).getChildNodes();

            // Children are scanned in document order, and the first decisive node returns. If Body
            // comes before Header, a Status of 1 returns TRANS_COMPLETED before ResponseType is
            // ever checked.
            for (int i = 0; i < nlDetails.getLength(); i++) {
                Node curNode = nlDetails.item(i);

                String curNodeName = curNode.getNodeName();
                if (curNodeName.equalsIgnoreCase("Header")) {
                    NodeList nodes = curNode.getChildNodes();
                    for (int j = 0; j < nodes.getLength(); j++) {
                        Node node = nodes.item(j);
                        if (node.getNodeName().equalsIgnoreCase("ResponseType")) {
                            int respType = Integer.parseInt(node.getFirstChild().getNodeValue());
                            // The ResponseType must be exactly 6 for an upload response. A value
                            // of 5, for example, returns WRONG_BODY at once.
                            if (6 != respType) {
                                Logger
                                    .e(TAG, "wrong ResponseType in UploadDataResponse xml - " + respType);
                                return RESP_RESULT_WRONG_BODY;
                            }
                        }
                    }
                } else if (curNodeName.equalsIgnoreCase("Body")) {
                    NodeList nodes = curNode.getChildNodes();
                    for (int j = 0; j < nodes.getLength(); j++) {
                        Node node = nodes.item(j);
                        String nodeName = node.getNodeName();
                        if (nodeName.equalsIgnoreCase("TotalChunk")) {
                            // TotalChunk is only logged and has no effect on the result.
                            String totalChunk = node.getFirstChild().getNodeValue();
                            Logger.d(TAG, "total chunk " + totalChunk);
                        } else if (nodeName.equalsIgnoreCase("Status")) {
                            // A Status of 1 means the transfer finished. Any other integer, such
                            // as 0, asks for the current chunk to be sent again.
                            if (1 == Integer.parseInt(node
                                .getFirstChild().getNodeValue())) {
                                return RESP_RESULT_TRANS_COMPLETED;
                            } else {// 传输未完成，重发当前分片
                                Logger.d(TAG, "resend current chunk");
                                return RESP_RESULT_TRANS_CURRENT_CHUNK_AGAIN;
                            }
                        }
                    }
                }
            }
        } else {
            Logger.e(TAG, "cannot find <Response> tag");
            return RESP_RESULT_WRONG_BODY;
        }

        // This is reached when no Status element exists under Body, for example when a Response
        // holds only a valid Header.
        return RESP_RESULT_WRONG_BODY;
    }
}
