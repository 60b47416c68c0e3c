/*
 * Builds one fixed metric with MetricBuilder and stores its encoded bytes through the shared
 * StorageManager.
 */
package com.example.ubcsdk;

import android.content.Context;

import com.baidu.yi.sdk.ubc.MetricBuilder;
import com.baidu.yi.sdk.ubc.storage.StorageManager;

import java.util.HashMap;

public class MetricInserter {
	private final static String logTag = MetricInserter.class.getSimpleName();

	private Context context = null;
	private StorageManager storageManager = null;
	private HashMap pendingMetrics = null;
	private HashMap pendingNames = null;

	public MetricInserter(Context context) {
		this.context = context;
		this.storageManager = StorageManager.getInstance(context);

		this.pendingMetrics = new HashMap();
		this.pendingNames = new HashMap();
	}

	/**
	 * The builder gets the time in whole seconds, while the storage row gets it in milliseconds
	 * from a second clock read. The result of insert is not checked and true is returned
	 * unconditionally.
	 */
	public final boolean insertMetric() {
		MetricBuilder builder = null;
		final long metricID = 1031;
		final int timestamp = (int) (System.currentTimeMillis() / 1000);
		builder = new MetricBuilder(metricID, timestamp, "111", "test:com.example.test", (short) 1);

		storageManager.insert(metricID, System.currentTimeMillis(), builder.buffer(), 1000);

		return true;
	}
}
