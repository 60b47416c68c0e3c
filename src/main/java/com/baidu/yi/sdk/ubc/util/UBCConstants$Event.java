package com.baidu.yi.sdk.ubc.util;

/**
 * events trigger data collector
 * 
 */
public enum UBCConstants$Event {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	SUBMIT_DATA,
	NETWORK_CONNECTED,
	STOP_SERVICE,
}
