/*
 * Runs on the Looper that RequestDispatcher's handler is bound to; for each message with what 1 it
 * creates a RequestSession and executes the request, and ignores every other code.
 */
package com.calvilor.bootanimation.network;

import android.os.Handler;
import android.os.Message;

final class DispatchHandler extends Handler{

	final RequestDispatcher dispatcher;
	
	DispatchHandler(RequestDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	 public final void handleMessage (Message message){
		 if(message.what == 1){
			 // arg1 carries the retry count and obj a RequestMessage, both set by
			 // RequestDispatcher.enqueue.
			 int retryCount = message.arg1;
			 RequestMessage tmp = (RequestMessage) message.obj;
			 Request request = tmp.request;
			 ResponseListener listener = tmp.listener;
			 RequestSession session = new RequestSession(dispatcher.appContext, listener, retryCount);			 
			 session.execute(request);
		 }	 
	 }



}
