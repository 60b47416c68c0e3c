/*
 * Event kinds that trigger data collection, and the string keys that carry an event, a metric ID
 * and metric data.
 */
package com.baidu.yi.sdk.ubc.util;

public class UBCConstants {

	/**
	 * events trigger data collector
	 * 
	 */
	public enum Event {
		SUBMIT_DATA,
		NETWORK_CONNECTED,
		STOP_SERVICE,
	}

	public interface ExtraName {
		String EVENT = "EVENT";
		String METRIC_ID = "METRICID";
		String METRIC_DATA = "METRICDATA";

	}
}
