/*
 * Plain mutable holder for one metric's id, payload, times and error code.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.client;

class MetricRecord {
	
	public long mMetricId;
	public byte[] payload;
	public long startTime;
	public long expireTime = -1L;
	public int errorCode = -1;
}
