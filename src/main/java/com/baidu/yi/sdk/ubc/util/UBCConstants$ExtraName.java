package com.baidu.yi.sdk.ubc.util;

public interface UBCConstants$ExtraName {
	/**
	 * Constant names differ from their values: METRIC_ID maps to "METRICID".
	 */
	String EVENT = "EVENT";
	String METRIC_ID = "METRICID";
	String METRIC_DATA = "METRICDATA";

}
