package com.calvilor.bootanimation.network;

import android.content.Context;

/**
 * One run of a request: sends the request, parses the answer and hands it to the listener. The id
 * is the caller's own (e.g. the feedback row id) and comes back through getId.
 */
public final class RequestSession {

	private static final String TAG = "RequestSession";

	private Context context;
	private ResponseListener listener;
	private int id;

	public RequestSession(Context context, ResponseListener listener, int id) {
		this.context = context;
		this.listener = listener;
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	/**
	 * No answer, a status other than 200 or a failed connection is reported as timed out
	 * (10000).
	 */
	public final void execute(Request request) {
		byte[] data = null;
		try {
			data = new HttpTransport(context).send(request);
		} catch (Exception e) {
			AppLog.d(TAG, "request failed: " + e);
		}
		JsonResponse response;
		if (data == null) {
			response = new JsonResponse(request);
			response.markTimedOut();
		} else {
			response = JsonResponse.parse(data, request);
		}
		listener.onResponse(this, response);
	}

}
