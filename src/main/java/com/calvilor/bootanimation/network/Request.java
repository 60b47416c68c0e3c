package com.calvilor.bootanimation.network;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import com.calvilor.bootanimation.model.AnimationInfo;

/**
 * A request: method, url, request type, form parameters, headers and, for the file upload, the
 * local file and the animation it belongs to.
 */
public final class Request {

	/**
	 * The local file that the multipart upload (type 3) sends.
	 */
	public static final class UploadInfo {
		public String filePath;
	}

	/** 1 feedback, 2 animation info, 3 file upload, 4 score, 5 download count */
	int requestType;

	/** Form parameters; the body of types 2, 4 and 5 is built from them. */
	List<NameValuePair> params = new ArrayList<NameValuePair>();

	/** "GET", "POST" or "POST_METHOD" (multipart upload) */
	private String method;

	private String url;

	private Map<String, String> headers = new HashMap<String, String>();

	private UploadInfo uploadInfo = new UploadInfo();

	private AnimationInfo animationInfo;

	Request(int requestType, String method, String url) {
		this.requestType = requestType;
		this.method = method;
		this.url = url;
	}

	public final String getMethod() {
		return method;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	/**
	 * After the upload the service stores the url the server answered with through setUrl, so
	 * this is where the uploaded file now lies.
	 */
	public final String getPath() {
		return url;
	}

	/**
	 * The parameters as a UTF-8 url-encoded form.
	 */
	public final byte[] getBody() {
		try {
			return URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public final Map<String, String> getHeaders() {
		return headers;
	}

	public final UploadInfo getUploadInfo() {
		return uploadInfo;
	}

	public final AnimationInfo getAnimationInfo() {
		return animationInfo;
	}

	/**
	 * The animation's path is the local zip to upload. It is kept in the upload info because the
	 * handler later overwrites ai.path with the server's url.
	 */
	public final void setAnimationInfo(AnimationInfo ai) {
		this.animationInfo = ai;
		uploadInfo.filePath = ai.path;
	}

}
