/*
 * Holds one stored metric row as read from a cursor.
 */
package com.example.ubcsdk;

final class MetricRecord {
	/**
	 * Stays -1 until the row id column is copied in.
	 */
	public long rowId = -1;
	public long metricId;
	public byte[] data;
	public long timestamp;
}
