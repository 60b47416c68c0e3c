/*
 * Pairs a request with its listener so both travel in one Message.obj.
 */
package com.calvilor.bootanimation.network;

final class RequestMessage {

	Request request;
	ResponseListener listener;

	RequestMessage() {
	}

}
