package com.calvilor.bootanimation.network;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

import com.calvilor.bootanimation.model.AnimationInfo;

/**
 * Builds the requests that GameCenterService sends, with their form parameters.
 */
public final class RequestBuilder {

	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=utf-8";

	private RequestBuilder() {
	}

	/**
	 * Feedback. The feedback type goes into a parameter; the request is always of type 1.
	 */
	public static Request build(Context context, int feedbackType, String content) {
		Request r = RequestFactory.create(RequestFactory.TYPE_FEEDBACK);
		r.params.add(new BasicNameValuePair("type", String.valueOf(feedbackType)));
		r.params.add(new BasicNameValuePair("content", content));
		return r;
	}

	/**
	 * A boot animation's info; ai.path is the url of the file uploaded before.
	 */
	public static Request buildUpload(AnimationInfo ai) {
		Request r = RequestFactory.create(RequestFactory.TYPE_ANIMATION_INFO);
		addParam(r, "name", ai.name);
		addParam(r, "contacts", ai.contacts);
		addParam(r, "size", ai.size);
		addParam(r, "author", ai.author);
		addParam(r, "type", ai.type);
		addParam(r, "path", ai.path);
		r.getHeaders().put("Content-Type", FORM_CONTENT_TYPE);
		return r;
	}

	/**
	 * An animation's score.
	 */
	public static Request buildScore(AnimationInfo ai) {
		Request r = RequestFactory.create(RequestFactory.TYPE_SCORE);
		addParam(r, "id", String.valueOf(ai.rebootonId));
		addParam(r, "score", String.valueOf(ai.score));
		r.getHeaders().put("Content-Type", FORM_CONTENT_TYPE);
		return r;
	}

	/**
	 * One more download of an animation.
	 */
	public static Request buildDownloadTimes(AnimationInfo ai) {
		Request r = RequestFactory.create(RequestFactory.TYPE_DOWNLOAD_TIMES);
		addParam(r, "id", String.valueOf(ai.rebootonId));
		r.getHeaders().put("Content-Type", FORM_CONTENT_TYPE);
		return r;
	}

	// A missing value is sent as an empty string.
	private static void addParam(Request r, String name, String value) {
		r.params.add(new BasicNameValuePair(name, value == null ? "" : value));
	}

}
