/*
 * Carries the outcome of one HTTP post: a status code from the HTTP_STATUS_* set and the raw reply
 * bytes. isPostResponseValid combines the two into a single usability check.
 */
package com.baidu.yi.sdk.ubc.bean;

/**
 * @comment raw response
 */
public class RawResponse {

    /**
     * Success is 0 here, not the HTTP 200 code; the failure codes start at 257.
     */
    public static final int HTTP_STATUS_OK = 0;
    public static final int HTTP_STATUS_URL_ERROR = 257;
    public static final int HTTP_STATUS_CONNECTION_FAILURE = 258;
    public static final int HTTP_STATUS_PROTOCOL_ERROR = 259;
    public static final int HTTP_STATUS_IO_ERROR = 260;
    public static final int HTTP_STATUS_GZIP_ERROR = 261;
    public static final int HTTP_STATUS_UNKNOWN = 511;

    private int mHttpStatus;
    private byte[] mRawXml;

    /**
     * A new response starts as UNKNOWN with no body until the transport sets them.
     */
    public RawResponse() {
        mHttpStatus = HTTP_STATUS_UNKNOWN;
        mRawXml = null;
    }

    public RawResponse(int status) {
        mHttpStatus = status;
        mRawXml = null;
    }

    /**
     * True only when the response exists, its status is OK and it has bytes; a null argument
     * yields false.
     */
    public static boolean isPostResponseValid(RawResponse response) {
        boolean isValid = false;

        if (response != null) {
            int status = response.getStatus();
            if ((status == HTTP_STATUS_OK) && response.getRespXml() != null) {
                isValid = true;
            }
        }
        return isValid;
    }

    public byte[] getRespXml() {
        return mRawXml;
    }

    public int getStatus() {
        return mHttpStatus;
    }

    public void setRespXml(byte[] xml) {
        mRawXml = xml;
    }

    public void setStatus(int status) {
        mHttpStatus = status;
    }
}
