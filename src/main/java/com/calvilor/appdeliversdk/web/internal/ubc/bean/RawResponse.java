package com.calvilor.appdeliversdk.web.internal.ubc.bean;

/**
 * 发送数据包，获取响应后用来存放响应结果，以便后续的操作
 */
public class RawResponse {

    /**
     * The HTTP post is succeeds.
     */
    public static final int HTTP_STATUS_OK = 0;

    /**
     * URL error.
     */
    public static final int HTTP_STATUS_URL_ERROR = 257;
    /**
     * Connect to host failure.
     */
    public static final int HTTP_STATUS_CONNECTION_FAILURE = 258;
    /**
     * The request is not HTTP request or response is not HTTP response.
     */
    public static final int HTTP_STATUS_PROTOCOL_ERROR = 259;
    /**
     * IO error, such as read socket error, or read HTTP error.
     */
    public static final int HTTP_STATUS_IO_ERROR = 260;
    /**
     * Unzip response failed.
     */
    public static final int HTTP_STATUS_GZIP_ERROR = 261;
    /**
     * Unknown status.
     */
    public static final int HTTP_STATUS_UNKNOWN = 511;

    /**
     * 响应是否有效
     * 
     * @param rawResponse
     */
    public static boolean isPostResponseValid(RawResponse rawResponse) {
        // Valid only when the status is HTTP_STATUS_OK and a body is attached. A successful status
        // with no body still counts as invalid.
        return null != rawResponse && rawResponse.getStatus() == HTTP_STATUS_OK
            && null != rawResponse.getRespXml();
    }

    /**
     * Starts as HTTP_STATUS_UNKNOWN, so a response whose status was never set is treated as
     * invalid.
     */
    private int status = HTTP_STATUS_UNKNOWN;
    private byte[] respXml = null;

    public RawResponse() {
    }

    public RawResponse(int status) {
        this.status = status;
    }

    public byte[] getRespXml() {
        return respXml;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stores the given array reference as is, without copying.
     */
    public void setRespXml(byte[] respXml) {
        this.respXml = respXml;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
