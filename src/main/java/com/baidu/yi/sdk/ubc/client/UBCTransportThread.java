/*
 * Runs one background loop that checks whether stored metrics may be sent, loads a size-capped
 * batch from StorageManager, serializes and gzips it, posts it through Transport, and deletes the
 * batch's rows once the server accepts it. The loop sleeps on mObjLock whenever canUploadData
 * refuses, and notifyUploadTask wakes it only while no upload is running. mDataCluster is the
 * shared batch: loadFromDB fills its list and generateUploadData fills its stream. Every attempt
 * that reaches the gzip step clears the batch under mObjLock. After an attempt that gets an answer
 * from doUploadData, the thread sends UBCService a stop event.
 */
package com.baidu.yi.sdk.ubc.client;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.baidu.yi.sdk.ubc.UBCService;
import com.baidu.yi.sdk.ubc.bean.AppConfig;
import com.baidu.yi.sdk.ubc.bean.MessageFactory;
import com.baidu.yi.sdk.ubc.bean.Metric;
import com.baidu.yi.sdk.ubc.bean.RawResponse;
import com.baidu.yi.sdk.ubc.parser.ProfileManager;
import com.baidu.yi.sdk.ubc.parser.XmlParser;
import com.baidu.yi.sdk.ubc.storage.StorageManager;
import com.baidu.yi.sdk.ubc.util.BytesUtil;
import com.baidu.yi.sdk.ubc.util.Configuration;
import com.baidu.yi.sdk.ubc.util.ConnectionPolicyHelper;
import com.baidu.yi.sdk.ubc.util.Logger;
import com.baidu.yi.sdk.ubc.util.TimeUtil;
import com.baidu.yi.sdk.ubc.util.UBCConstants.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class UBCTransportThread implements Runnable {
	private static UBCTransportThread instance = null;
	/**
	 * Serves as the wait/notify monitor for the loop and guards mDataCluster.mList.
	 */
	private Object mObjLock = new Object();
	private Context mContext = null;
	private Thread mThread = null;
	private StorageManager mStorageManager;
	private ProfileManager mProfileManager;
	private Configuration mRegistry;
	final static String TAG = UBCTransportThread.class.getSimpleName();
	private ConnectionPolicyHelper mPolicy = null;
	private MetricUploadDataCluster mDataCluster = new MetricUploadDataCluster();
	/**
	 * Set after an empty or failed attempt so that the next canUploadData call refuses and the
	 * loop waits for a notify; run's finally block clears it again.
	 */
	private boolean mForceWait = false;
	/**
	 * Batch byte limits: 102400 on any connected type other than 2, and 20480 on type 2.
	 */
	private static final int CHUNCK_SIZE_WIFI = 100 * 1024;
	private static final int CHUNCK_SIZE_GPRS = 20 * 1024;
	/**
	 * Per-item overhead added to each blob length when loadFromDB estimates batch size.
	 */
	private static final int BINARY_HEAD_LEN = 8;
	private SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd_HH:mm:ss");
	/**
	 * Accessed only through the synchronized accessors, which lock the instance itself rather than
	 * mObjLock.
	 */
	private boolean mIsUploading = false;

	/**
	 * Only the first caller's Context is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public synchronized static UBCTransportThread getInstance(Context ctx) {
		if (null == instance) {
			Logger.d(TAG, "GOD! Enter Create UBCTransportThread!");
			instance = new UBCTransportThread(ctx);
		}
		return instance;
	}

	private UBCTransportThread(Context ctx) {
		mContext = ctx;
		mRegistry = Configuration.getInstance(ctx);
		mStorageManager = StorageManager.getInstance(ctx);
		mProfileManager = ProfileManager.getInstance(mContext, mRegistry,
				mStorageManager);
		mPolicy = ConnectionPolicyHelper.getInstance(mContext);
		Logger.d(TAG, "GOD! Enter UBCTransportThread!");
		clear();
	}

	private void clear() {
		Logger.d(TAG, "GOD! Enter UBCTransportThread clear()!");
		synchronized (mObjLock) {
			if (null != mDataCluster) {
				mDataCluster.clear();
			}
		}
	}

	/**
	 * Deletes the storage row of every batch item by mId, including items that failed to merge in
	 * generateUploadData.
	 */
	private void handleDeleteRecord(ArrayList metricDataList) {
		for (Iterator it = metricDataList.iterator(); it.hasNext();) {
			MetricUploadData item = (MetricUploadData) it.next();
			mStorageManager.deleteOneMetricItem(item.mId, true);
		}
	}

	public void start() {
		clear();
		Logger.d(TAG, "GOD! Enter start()!");

		// Each call empties the batch, but the thread is created and started only on the first
		// call.
		if (null == mThread) {
			mThread = new Thread(this);
			mThread.start();
		}
	}

	/**
	 * WiFi (1) traffic is added to the "smwt" total and mobile (2) traffic to "smmt". Any other
	 * type leaves both keys untouched.
	 */
	private void updateSdkTraffic(int traffic) {
		int networkType = mPolicy.connectionType();
		// 1 = WiFi, 2 = mobile network
		if (networkType == 1 || networkType == 2) {
			String key = (networkType == 1) ? "smwt" : "smmt";
			mRegistry.setLong(key, mRegistry.getLong(key) + traffic);
			// "stut" is stamped with the current time whenever traffic is added to either total.
			mRegistry.setLong("stut", System.currentTimeMillis());
		} else {
			Logger.d(TAG, "unkown network type");
		}
	}

	/**
	 * Returns true when the server accepted the data, per parseServerResponse: 0 and -2 count as
	 * success and -1 as failure. A result of 1 matches no branch, so it also returns false.
	 */
	private boolean doUploadData(byte[] data, int priority, String md5) {
		boolean isUploadSuccess = false;
		if (null == data) {
			Logger.e(TAG, "no data to be uploaded");
			return isUploadSuccess;
		} else {
			Logger.d(TAG, "[UPLOAD DATA]: Start upload. md5 is: " + md5);
			Transport transport = Transport.getInstance(mContext);
			RawResponse rspRaw = transport.postData_sync(
					mRegistry.getServerUrl(), data, priority, md5);

			int ret = parseServerResponse(rspRaw, data);

			if (ret == -2) {
				Logger.d(TAG, "[UPLOAD CHUNK]: upload chunk is successs, but response is not gzipped!!. ");
				isUploadSuccess = true;
			} else if (ret == -1) {
				Logger.d(TAG, "[UPLOAD CHUNK]: upload chunk is failed. ");
			} else if (ret == 0) {
				isUploadSuccess = true;
				Logger.d(TAG, "[UPLOAD CHUNK]: All chunk is finished. ");
			}
		}

		return isUploadSuccess;

	}

	void func(IntHolder Status) {
		Status.value = 10;
	}

	/*
	 * return是否仍有需要上传的信息.
	 */
	private int parseServerResponse(RawResponse rspRaw, byte[] data) {
		// Stays -1 unless a recognised response type or status is reached.
		int loadedDataCount = -1;
		try {
			int status = rspRaw.getStatus();
			if (status == 0) {
				byte[] dataXml = rspRaw.getRespXml();
				if (dataXml == null) {
					Logger.e(TAG, "server's response is empty");
					return loadedDataCount;
				}

				XmlParser xmlParser = new XmlParser(dataXml);
				int rspType = MessageFactory
						.parseUploadDataResponse(xmlParser);

				// Response type 4 gives 1 and type 6 gives 0. Both record the
				// uncompressed-argument length as data usage through ConnectionPolicyHelper.
				if (4 == rspType) {
					Logger.d(TAG, "Metrics need to upload again");
					ConnectionPolicyHelper.getInstance(mContext)
							.updateDataUsage(data.length);
					loadedDataCount = 1;
				} else if (6 == rspType) {
					Logger.d(TAG, "All metrics have been uploaded completely");
					ConnectionPolicyHelper.getInstance(mContext)
							.updateDataUsage(data.length);
					loadedDataCount = 0;
				} else {
					Logger.e(TAG, "STAGE: UploadData processs aborted");
				}
			} else if (status == 0x105) {
				Logger.d(TAG,
						"upload is succesfull, but response is not gziped!!");
				ConnectionPolicyHelper.getInstance(mContext).updateDataUsage(
						data.length);
				loadedDataCount = -2;
			} else {
				Logger.d(TAG, " cannot be sent to server.");
			}
		} catch (Exception e) {
			Logger.d(TAG, "Exception" + e.getMessage());
		}
		return loadedDataCount;
	}

	/**
	 * While an upload is in progress the notify is dropped. The loop re-runs canUploadData after
	 * each attempt, so pending data is still seen.
	 */
	public void notifyUploadTask() {
		try {
			synchronized (mObjLock) {
				if (!getUploadStatus()) {
					Logger.d(TAG, "notify success");
					mObjLock.notify();
				} else {
					Logger.d(TAG, "handle last upload, wait for next notify");
				}

			}
		} catch (Exception e) {

		}
	}

	private synchronized void setUploadStatus(boolean status) {
		mIsUploading = status;
	}

	public synchronized boolean getUploadStatus() {
		return mIsUploading;
	}

	/**
	 * Opens storage just for the count and closes it again. Any count above zero means there is
	 * something to send.
	 */
	private boolean isAvailableDataInDB() {
		int count = -1;
		mStorageManager.open();
		count = mStorageManager.count(-1);
		mStorageManager.close();
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks run in this order: forced wait, stored data, network present, WiFi-only restriction,
	 * then the upload-cycle test on "lut". The first failing check returns false.
	 */
	private boolean canUploadData() {
		boolean canUpload = false;
		if (mForceWait) {
			Logger.d(TAG, "Can't upload now, last upload is failed");
			return canUpload;
		}

		if (!isAvailableDataInDB()) {
			Logger.d(TAG, "Can't upload now, no data.");
			return canUpload;
		}

		int networkType = mPolicy.connectionType();

		// 0 = no network
		if (networkType == 0) {
			Logger.d(TAG, "Can't upload now, no network!!");
			return canUpload;
		}

		if (AppConfig.WIFI_ONLY) {
			if (networkType == 2) {
				Logger.d(TAG,
						"Can't upload now, WiFi Only. current is mobile network.");
				return canUpload;
			}
		}

		// Used only for the log line; any connected type other than 1 is labelled MOBILE.
		String netType = (networkType == 1) ? "WIFI"
				: "MOBILE";
		long lastUploadTime = mRegistry.getLong("lut");
		canUpload = TimeUtil.isNextUploadCycleComing(lastUploadTime);
		String currentTick = TIME_FORMATTER.format(new Date());
		String lutTick = TIME_FORMATTER.format(new Date(lastUploadTime));
		Logger.d(TAG, String
				.format("In canUploadData(), CurrentNetwork=%s, WifiOnly=%b, LastUploadTime=%s, currentTime=%s, UploadCycle=%dh, CanUpload=%b",
						netType, AppConfig.WIFI_ONLY, lutTick, currentTick,
						AppConfig.UPLOAD_CYCLE, canUpload));
		return canUpload;

	}

	/**
	 * Looks up the metric's weight in the current profile, or returns -1 if the profile has no
	 * such id.
	 */
	private int getMetricPriority(long metricID) {
		Map<Long, Metric> metricMap = mProfileManager.getProfile()
				.getMetricsMap();
		if (metricMap.containsKey(metricID)) {
			return metricMap.get(metricID).weight;
		}
		return -1;
	}

	private ArrayList getMetricIdByPriority(int priority) {
		ArrayList idList = new ArrayList();
		Map<Long, Metric> metricMap = mProfileManager.getProfile()
				.getMetricsMap();
		// A positive priority selects every profiled metric id; zero or below selects only ids
		// whose weight is 0.
		if (priority > 0) {
			/**
			 * all metrics
			 */
			for (Metric item : metricMap.values()) {
				idList.add(item.id);
			}
		} else {
			/**
			 * high priority metrics
			 */
			for (Metric item : metricMap.values()) {
				if (item.weight == 0) {
					idList.add(item.id);
				}
			}
		}
		return idList;

	}

	/**
	 * Appends up to one chunk of rows to mDataCluster.mList and returns true whenever the query
	 * yields any row. It never clears the list, so run must empty it between attempts.
	 */
	private boolean loadFromDB() {
		int networkType = mPolicy.connectionType();
		Cursor cursor = null;
		ArrayList queryList = null;
		int chunckSize = CHUNCK_SIZE_WIFI;

		// 2 = mobile network: only high priority metrics, smaller chunk
		if (networkType == 2) {
			Logger.d(TAG, "In loadFromDB(), GPRS NetWork. ");
			queryList = getMetricIdByPriority(0);
			chunckSize = CHUNCK_SIZE_GPRS;
			Logger.d(TAG,
					"In loadFromDB(), High priority metric size is:"
							+ queryList.size());

		}
		mStorageManager.open();

		// On any network type other than 2, queryList is still null here.
		cursor = mStorageManager.queryMetricList(queryList);
		if (cursor == null || cursor.getCount() <= 0) {
			Logger.d(TAG, "In loadFromDB(), no fit item in DB, return from loadFromDB()");
			if (cursor != null) {
				cursor.close();
			}
			mStorageManager.close();
			return false;
		}
		cursor.moveToFirst();
		// The weight of the first row's metric becomes the priority of every item in the batch.
		int metricPriority = getMetricPriority(cursor.getLong(1));

		Logger.d(TAG, "In loadFromDB(), Size of items is:" + cursor.getCount());

		int dataSize = 0;
		cursor.moveToFirst();

		for (; !cursor.isAfterLast(); cursor.moveToNext()) {
			MetricUploadData itemData = new MetricUploadData();
			// Cursor columns are read as 0 = row id, 1 = metric id, 2 = submission time, 3 = raw
			// blob.
			itemData.mId = cursor.getLong(0);
			itemData.mMetricId = cursor.getLong(1);
			itemData.mMetricRawData = cursor.getBlob(3);
			Logger.d(TAG,
					"data len = "
							+ (itemData.mMetricRawData == null ? "NULL"
									: itemData.mMetricRawData.length));
			itemData.mMetricSubmissionTime = cursor.getLong(2);
			itemData.mPriorityType = metricPriority;

			Logger.d(TAG,
					"In loadFromDB(), items metric Id:" + itemData.mMetricId);

			// Rows without a blob are not counted toward the size and never enter the list, so a
			// successful upload does not delete them.
			if (itemData.mMetricRawData == null) {
				continue;
			}
			long dataLength = itemData.mMetricRawData.length + BINARY_HEAD_LEN;
			Logger.d(TAG, "In loadFromDB(), dataLength == " + dataLength);
			// Stops before the item that would reach the limit. Example on WiFi: items costing
			// 1000 bytes each (992 + 8) fill 102 slots for 102000 bytes, and a 103rd would make
			// 103000 >= 102400. The first item is always taken, even if it alone reaches the
			// limit.
			if (dataSize > 0 && dataSize + dataLength >= chunckSize) {
				break;
			}
			dataSize += dataLength;
			Logger.d(TAG, "In loadFromDB(), chunckSize == " + dataSize);
			synchronized (mObjLock) {
				Logger.d(TAG, "GOD! Enter mList add!");
				mDataCluster.mList.add(itemData);
			}

		}

		Logger.d(
				TAG,
				String.format(
						"In loadFromDB(), Finally upload metric count = %d, dataSize = %d",
						mDataCluster.mList.size(), dataSize));

		cursor.close();
		mStorageManager.close();
		return true;
	}

	/**
	 * Builds mDataCluster.mUploadData by writing every batch item into one byte stream. If the
	 * profile or the list is empty, it returns without setting the stream.
	 */
	private void generateUploadData(ArrayList metricDataList) {
		Logger.d(TAG, "Enter generateUploadData()");
		Map<Long, Metric> metricMap = mProfileManager.getProfile()
				.getMetricsMap();
		if (null == metricMap || metricMap.isEmpty()) {
			Logger.d(TAG, "metric profile is null, return");
			return;
		} else {
			if (metricDataList == null || metricDataList.size() <= 0) {
				Logger.d(TAG, "metricDataList is null or empty, return");
				return;
			}

			ByteArrayOutputStream byteStream = null;

			try {
				byteStream = new ByteArrayOutputStream();
				for (Iterator it = metricDataList.iterator(); it.hasNext();) {
					MetricUploadData item = (MetricUploadData) it.next();
					boolean success = StorageManager
							.writeData2UploadData(item.mMetricId,
									item.mMetricSubmissionTime,
									item.mMetricRawData, byteStream);
					// A failed merge is only logged; the item stays in the list and is deleted
					// with the rest after a successful upload.
					if (!success) {
						Logger.d(TAG,
								"Merge some metric item error, skip it; _id =  "
										+ item.mId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On an exception mUploadData is not set, so the upload step in run finds no
				// stream.
				return;
			}

			// Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
			// works afterwards.
			try {
				byteStream.close();
			} catch (IOException e) {

			}
			mDataCluster.mUploadData = byteStream;
			Logger.d(TAG,
					"Generated upload OutStream Data!!!!!! Data size is: "
							+ byteStream.size());
		}
	}

	@Override
	public void run() {
		// handle upload data.
		while (true) {
			// The finally block clears mForceWait on every pass through this check, including the
			// pass that waits. A forced wait therefore lasts for exactly one wait() before the
			// normal checks apply again.
			try {
				if (!canUploadData()) {
					synchronized (mObjLock) {
						Logger.d(TAG,
								"can not upload now, so enter wait()...");
						mObjLock.wait();
					}
					continue;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				mForceWait = false;
			}
			Logger.d(TAG, "Can upload data now...");
			// While this flag is true, notifyUploadTask does not deliver notifies.
			setUploadStatus(true);

			/**
			 * load from DB. return true if has data loaded.
			 */
			if (!loadFromDB()) {
				Logger.d(TAG, "loadFromDB failed, return beginning of loop");
				/**
				 * continue to wait or upload
				 */
				setUploadStatus(false);
				// The next canUploadData call refuses, so the loop waits for a notify instead of
				// polling storage again.
				mForceWait = true;
				continue;
			}
			MetricUploadData firstMetricItem;
			synchronized (mObjLock) {
				Logger.d(TAG, "GOD! Enter mList read!");
				// loadFromDB() may return true with nothing added when every row read has no
				// data.
				if (mDataCluster.mList.size() <= 0) {
					setUploadStatus(false);
					mForceWait = true;
					continue;
				}
				// The first item's priority, taken from the batch's first metric, is passed as the
				// upload priority.
				firstMetricItem = (MetricUploadData) mDataCluster.mList
						.get(0);
			}

			/**
			 * generate upload data -> gzip
			 */
			generateUploadData(mDataCluster.mList);

			int uploadDataLen;
			boolean uploadRet;
			// Any exception here, including a missing upload stream, drops the batch and waits
			// for the next notify.
			try {
				// The serialized batch is gzipped, and the MD5 of the gzipped bytes goes along
				// with the post.
				byte gzippedUploadData[] = BytesUtil.gzip(mDataCluster.mUploadData
						.toByteArray());

				String md5 = BytesUtil.toMD5(gzippedUploadData);
				uploadDataLen = gzippedUploadData.length;

				Logger.d(TAG, "UploadData....");
				uploadRet = doUploadData(gzippedUploadData,
						firstMetricItem.mPriorityType, md5);
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage());
				synchronized (mObjLock) {
					mDataCluster.clear();
				}
				setUploadStatus(false);
				mForceWait = true;
				continue;
			}

			if (uploadRet) {
				Logger.d(TAG, "UploadData successfully!!!!!!");
				// Traffic is counted as the gzipped length, not the raw batch size.
				updateSdkTraffic(uploadDataLen);
				synchronized (mObjLock) {
					/**
					 * handle delete.
					 */
					handleDeleteRecord(mDataCluster.mList);
				}
				// Stamping "lut" here feeds the upload-cycle test in canUploadData.
				mRegistry.setLong("lut", System.currentTimeMillis());
			} else {
				// "luft" records the time of the last failure. When the cycle test on that time
				// returns false, "lut" is also stamped, which delays the next attempt through
				// canUploadData.
				boolean isSaveTime = TimeUtil
						.isNextUploadCycleComing(mRegistry.getLong("luft"));
				if (!isSaveTime) {
					Logger.d(TAG, "UploadData failed 2 times!!! save upload time");
					mRegistry.setLong("lut",
							System.currentTimeMillis());
				}
				mRegistry.setLong("luft",
						System.currentTimeMillis());
				mForceWait = true;
			}
			synchronized (mObjLock) {
				Logger.d(TAG, "GOD! Enter mList clear in run()!");
				mDataCluster.clear();
			}
			setUploadStatus(false);
			// The stop event is sent only after attempts that got an answer from doUploadData, not
			// after the early continues above.
			Intent stopIntent = new Intent();
			stopIntent.setClass(mContext, UBCService.class);
			stopIntent.putExtra("EVENT", Event.STOP_SERVICE);
			mContext.startService(stopIntent);
		}
	}
}
