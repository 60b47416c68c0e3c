/*
 * Holds a public mutable int together with the UBCTransportThread that created it.
 */
package com.baidu.yi.sdk.ubc.client;

class IntHolder {
	public int value;
	final UBCTransportThread owner;

	IntHolder(UBCTransportThread thread) {
		owner = thread;
	}
}
