/*
 * Holds the current upload batch: mList collects MetricUploadData rows, and mUploadData holds
 * their serialized bytes once built.
 */
package com.baidu.yi.sdk.ubc.client;

import com.baidu.yi.sdk.ubc.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MetricUploadDataCluster {
	public ArrayList mList;
	ByteArrayOutputStream mUploadData = null;

	public MetricUploadDataCluster() {
		mList = new ArrayList();
	}

	/**
	 * Empties the row list, then closes and drops the byte stream, so the next batch starts with
	 * no rows and a null stream.
	 */
	public void clear() {
		Logger.d(UBCTransportThread.TAG, "GOD! Enter mList clear!");
		mList.clear();
		if (null != mUploadData) {
			try {
				mUploadData.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mUploadData = null;
		}
	}
}
