/*
 * Carries one stored metric row for upload; mId and mPriorityType start unset at -1.
 */
package com.baidu.yi.sdk.ubc.client;

class MetricUploadData {
	public long mId = -1;
	public long mMetricId;
	public byte[] mMetricRawData;
	public long mMetricSubmissionTime;
	public int mPriorityType = -1;
}
