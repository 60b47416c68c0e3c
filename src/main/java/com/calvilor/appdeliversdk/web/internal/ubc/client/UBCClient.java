package com.calvilor.appdeliversdk.web.internal.ubc.client;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.calvilor.appdeliversdk.web.internal.ubc.UBCConstants$Event;
import com.calvilor.appdeliversdk.web.internal.ubc.bean.Metric;
import com.calvilor.appdeliversdk.web.internal.ubc.bean.RawResponse;
import com.calvilor.appdeliversdk.web.internal.ubc.parser.ProfileManager;
import com.calvilor.appdeliversdk.web.internal.ubc.parser.UBCProfile;
import com.calvilor.appdeliversdk.web.internal.ubc.storage.StorageManager;
import com.calvilor.appdeliversdk.web.internal.ubc.util.BytesUtil;
import com.calvilor.appdeliversdk.web.internal.ubc.util.Configuration;
import com.calvilor.appdeliversdk.web.internal.util.Logger;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Queue;

/**
 * Process-wide singleton that runs at most one check-in at a time and owns the Service used for
 * posting and for stopping.
 */
public class UBCClient {

	final static String TAG = UBCClient.class.getSimpleName();
	
	// singleton instance
	private static UBCClient instance = null;
	
	// lock for checkin
	private boolean checkinInProgress = false;
	
	// checkin task instance
	CheckinTask checkinTask = null;
	
	// user defined configurations
	Configuration configuration = null;
	
	// life cycle control
	private Service service = null;
	
	// hold profile information
	private ProfileManager profileManager = null;
	
	// persistent storage
	private StorageManager storageManager = null;
	
	// constructor
	private UBCClient(Service service) {
		Logger.d(TAG, "UBCClient created");
		this.service = service;
		configuration = Configuration.getInstance(service);
		storageManager = StorageManager.getInstance(service);
		profileManager = ProfileManager.getInstance(service, configuration, storageManager);
	}
	
	// write out data
	final RawResponse postContent(String content) {	
		
		Logger.d(TAG, "Write out......");
		
		// transfer app data by using Transport (post request)
		Transport transport = Transport.getInstance(service);
		// The content's bytes in the platform default charset are gzipped before posting;
		// CheckinTask calls this from its background thread.
		return transport.postRequest_sync(configuration.getServerUrl(),
				BytesUtil.gzip(content.getBytes()));
	}
	
	final synchronized void setCheckinInProgress(boolean flag) {
		this.checkinInProgress = flag;
	}
	
	/**
	 * The first Service passed in is kept; later calls return that instance and ignore their
	 * argument.
	 */
	public static synchronized UBCClient getInstance(Service service) {
		if (instance == null) {
			instance = new UBCClient(service);
		}
		return instance;
	}
	
	// start a check-in thread
	public void checkin(final String version) {
		// judge whether any check-in thread is running
		if (!getCheckinStatus()) { // no check-in thread
			Logger.d(TAG, "Start checkin......");
			// lock for running check-in task
			setCheckinInProgress(true);
			// start a new check-in task
			checkinTask = new CheckinTask(this);
			checkinTask.execute(version);
		}
	}
	
	// check whether to allow client to
	// start to check in
	public synchronized boolean getCheckinStatus() {
		return checkinInProgress;
	}
	
	// called in checkin task after a successful response
	public void onResponse(byte[] content) {
		Logger.d(TAG, "onResponse in thread " + Thread.currentThread().getId());
		if (null == content) {
			return;
		}
		// parsing response content
		ByteArrayInputStream byteStream = new ByteArrayInputStream(content);
		boolean parsed = profileManager.parseResponse(byteStream);
		if (parsed) { // success
			// run queued tasks
			Integer taskType;
			Queue<Integer> tasks = profileManager.getTaskQueue();
			// Drains the whole queue, so each task runs once. Type 3 only logs the profile's
			// metrics; any other type is logged and dropped.
			while ((taskType = tasks.poll()) != null) {
				switch(taskType) {
				case 3: { // update profile
					Logger.d(TAG, "UPDATE_PROFILE: look through the updated metric list");
					UBCProfile profile = profileManager.getProfile();
					if (null == profile) {
						Logger.e(TAG, "cannot get profile instance");
					}
					else {
						HashMap<Long, Metric> metricsMap = profile.getMetricsMap();
						if (null == metricsMap) {
							Logger.e(TAG, "cannot get metric list from profile instance");
						}
						else {
							for (Metric tmp : metricsMap.values()) {
								Logger.d(TAG, tmp.toString());
							}
						}
					}
				}
				break;
				default:
					Logger.e(TAG, "Invalid task type - " + taskType);
				}
			}
			// checkin is over
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(service, "com.calvilor.appdeliversdk.web.internal.ubc.UBCService"));
			intent.putExtra("EVENT", UBCConstants$Event.STOP_SERVICE);
			service.startService(intent);
		}
		else {
			Logger.e(TAG, "failed in parsing response content");
		}
	}
}
