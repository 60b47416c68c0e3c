/*
 * Process-wide singleton that turns each enqueued request into a message for a DispatchHandler,
 * which starts a RequestSession for it on the handler's thread. The handler is created in the
 * private constructor, so it is bound to the Looper of the thread that first calls getInstance.
 */
package com.calvilor.bootanimation.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public final class RequestDispatcher {

	private static String logTag = "TransportOperator";
	
	public static boolean enabled = false;

	private static RequestDispatcher instance = null;
	private static Handler handler = null;
	
	Context appContext;
	
	
	private RequestDispatcher(Context context) {
		// Only the application context is kept, so an Activity passed in is not retained by the
		// singleton.
		this.appContext = context.getApplicationContext();
		handler = new DispatchHandler(this);
	}

	public static RequestDispatcher getInstance(Context context) {
		if (null == instance) {
			instance = new RequestDispatcher(context);
		}
		return instance;
	}

	public final synchronized void enqueue(Request request, ResponseListener responseListener, int retryCount) {
		AppLog.d(logTag, "Request url:" + request.getUrl() );	
		
		Message message = handler.obtainMessage();
		RequestMessage tmp = new RequestMessage();
		tmp.request = request;
		tmp.listener = responseListener;
		// what 1, obj and arg1 must match what DispatchHandler reads back.
		message.what = 1;
		message.obj = tmp;
		message.arg1 = retryCount;
		message.sendToTarget();
		
	}

}
