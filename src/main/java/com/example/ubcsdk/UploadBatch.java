/*
 * Carries the metric records read for one dump and, once they are merged, the stream holding their
 * combined bytes.
 */
package com.example.ubcsdk;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public final class UploadBatch {
	public ArrayList<MetricRecord> items = null;
	/**
	 * Package-private and null until generateUploadData2 completes without an IOException.
	 */
	ByteArrayOutputStream outputStream = null;

	public UploadBatch() {
		items = new ArrayList<MetricRecord>();
		outputStream = null;
	}

}
