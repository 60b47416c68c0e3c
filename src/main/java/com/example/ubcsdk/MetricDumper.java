/*
 * Reads every stored metric row into an UploadBatch, merges the rows into one in-memory byte
 * stream and writes that stream's bytes to a file. dumpToFile opens the shared StorageManager,
 * copies the cursor rows into MetricRecord objects, then closes the cursor and the storage. It
 * then calls generateUploadData2, which fills the batch's outputStream, and finally writes that
 * stream out.
 */
package com.example.ubcsdk;

import android.content.Context;
import android.database.Cursor;

import com.baidu.yi.sdk.ubc.storage.StorageManager;
import com.baidu.yi.sdk.ubc.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MetricDumper {
	private final static String logTag = MetricDumper.class.getSimpleName();

	private StorageManager storageManager = null;

	public MetricDumper(Context context) {
		storageManager = StorageManager.getInstance(context);
	}

	/**
	 * Each record is passed to StorageManager.writeData2UploadData, which appends it to one shared
	 * ByteArrayOutputStream. A record it reports as failed is logged and skipped while the rest
	 * are still merged. On an IOException the method returns early and batch.outputStream stays
	 * null.
	 */
	private static void generateUploadData2(final UploadBatch batch) {
		Logger.d(logTag, "Enter generateUploadData()");
		ByteArrayOutputStream outStream = null;

		try {
			outStream = new ByteArrayOutputStream();
			
			long minTime = Long.MAX_VALUE;
			long maxTime = -1;

			for (MetricRecord item : batch.items) {
				minTime = minTime > item.timestamp ? item.timestamp : minTime;
				maxTime = maxTime < item.timestamp ? item.timestamp : maxTime;

				if (!StorageManager.writeData2UploadData(item.metricId, item.timestamp, item.data, outStream)) {
					Logger.d(logTag, "Merge some metric item error, skip it; _id =  " + item.rowId);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			// Closing a ByteArrayOutputStream has no effect, so its bytes stay readable
			// afterwards; the stream is attached to the batch only after this point.
			outStream.close();
			batch.outputStream = outStream;
			Logger.d(logTag, "Generated upload OutStream Data!!!!!! Data size is: " + outStream.size());
		} catch (IOException e) {
			Logger.d(logTag, "IOException" + e.getMessage());
		}
	}

	public final boolean dumpToFile(final String filePath) {
		boolean ret = false;
		UploadBatch batch = null;

		UploadBatch dataCluster = new UploadBatch();

		// The storage is closed again on both branches below, before any file work starts.
		storageManager.open();
		Cursor cursor = storageManager.queryMetricList(null);

		if (cursor != null && cursor.getCount() > 0) {
			Logger.d(logTag, "In loadFromDB(), Size of items is:" + cursor.getCount());
			int totalSize = 0;
			// Columns are read by position: 0 is the row id, 1 the metric id, 2 the timestamp and
			// 3 the data blob.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				MetricRecord item = new MetricRecord();
				item.rowId = cursor.getLong(0);
				item.metricId = cursor.getLong(1);
				item.data = cursor.getBlob(3);
				item.timestamp = cursor.getLong(2);

				Logger.d(logTag, "In loadFromDB(), items metric Id:" + item.metricId);
				dataCluster.items.add(item);
				// totalSize only feeds the log line below.
				totalSize += (item.data.length);
			}
			final String logMessage = String.format("Finally upload metric count=%d, dataSize=%d", dataCluster.items.size(), totalSize);
			Logger.d(logTag, logMessage);
			cursor.close();
			storageManager.close();
			batch = dataCluster;
		} else {
			// A null or empty cursor leaves batch null, so no file is created and the method
			// returns false.
			Logger.d(logTag, "In loadFromDB(), no fit item in DB, return from loadFromDB()");
			if (cursor != null) {
				cursor.close();
			}
			storageManager.close();
		}

		if (batch != null) {
			generateUploadData2(batch);
			try {
				FileOutputStream stream = new FileOutputStream(new File(filePath));
				// If generation stopped early, outputStream is null and this line throws; the
				// catch below turns that, and any write error, into a false result.
				stream.write(batch.outputStream.toByteArray());
				stream.flush();
				stream.close();
				
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Logger.d(logTag, "dataCluster == null!!!!");
		}

		return ret;
	}
}
