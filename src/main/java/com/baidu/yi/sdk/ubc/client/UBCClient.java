/*
 * Coordinates check-ins for the service. checkin starts a RequestTask unless one is already
 * running, and the task calls sendRequest_sync on a worker thread and hands the reply back to
 * onResponse. onResponse parses the reply through ProfileManager and drains the resulting task
 * queue. The mIsCheckIn flag, read and written through synchronized accessors, is set before a
 * task starts and cleared by the task when it finishes. The single instance is created lazily,
 * with its Configuration, StorageManager and ProfileManager built from the first service passed
 * in.
 */
package com.baidu.yi.sdk.ubc.client;

import android.content.Intent;

import com.baidu.yi.sdk.ubc.UBCService;
import com.baidu.yi.sdk.ubc.bean.Metric;
import com.baidu.yi.sdk.ubc.bean.RawResponse;
import com.baidu.yi.sdk.ubc.parser.ProfileManager;
import com.baidu.yi.sdk.ubc.parser.UBCProfile;
import com.baidu.yi.sdk.ubc.storage.StorageManager;
import com.baidu.yi.sdk.ubc.util.BytesUtil;
import com.baidu.yi.sdk.ubc.util.Configuration;
import com.baidu.yi.sdk.ubc.util.Logger;
import com.baidu.yi.sdk.ubc.util.UBCConstants;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;

/**
 * @name UBCClient
 * @function responsible for de-multiplexing the response and call related action
 */
public class UBCClient {
    static final String TAG = UBCClient.class.getSimpleName();

    private UBCService mService = null;

    /* The request task that do task in background */
    RequestTask mRequestTask = null;
    /* UBC runtime parameter */
    Configuration mRegistry = null;

    private ProfileManager mProfileManager = null;
    private StorageManager mStorageManager = null;

    private boolean mIsCheckIn = false;

    private static UBCClient mInstance = null;

    private UBCClient(UBCService service) {
        Logger.d(TAG, "UBCClient created");
        mService = service;
        mRegistry = Configuration.getInstance(mService);
        mStorageManager = StorageManager.getInstance(mService);
        mProfileManager = ProfileManager.getInstance(mService, mRegistry, mStorageManager);
    }


    /**
     * @function the entrance to get the instance of client
     */
    public synchronized static UBCClient getInstance(UBCService service) {
        // Later calls return the existing client and ignore their service argument.
        if (mInstance == null) {
            mInstance = new UBCClient(service);
        }

        return mInstance;
    }

    /**
     * @comment the interface that offers for TASK working thread
     */
    final RawResponse sendRequest_sync(String content) {

        Logger.d(TAG, "Write out......");

        // The request text is turned into bytes with the platform default charset and
        // gzip-compressed before posting to the configured server URL.
        byte[] body = BytesUtil.gzip(content.getBytes());
        Transport transport = Transport.getInstance(mService);

        return transport.postRequest_sync(mRegistry.getServerUrl(), body);
    }


    final synchronized void setCheckinStatus(boolean status) {
        mIsCheckIn = status;
    }


    public void checkin(final String version) {
        // A call made while a check-in is in flight is dropped rather than queued.
        if (!getCheckinStatus()) {
            Logger.d(TAG, "Start checkin......");
            setCheckinStatus(true);
            mRequestTask = new RequestTask(this);
            mRequestTask.execute(version);
        }
    }


    public synchronized boolean getCheckinStatus() {
        return mIsCheckIn;
    }


    /**
     * @comment entrance for each valid response from server
     */
    public void onResponse(byte[] respXml) {

        Logger.d(TAG, "onResponse in thread " + Thread.currentThread().getId());

        if (respXml != null) {

            ByteArrayInputStream inStream = new ByteArrayInputStream(respXml);

            // When parsing fails nothing further happens, and no stop request is sent.
            if (mProfileManager.parseResponse(inStream)) {

                Queue<Integer> tasks = mProfileManager.getTaskQueue();

                Integer task;
                Metric m;
                UBCProfile p;
                HashMap<String, Metric> mt;

                // poll removes each task, so the queue is empty after the loop.
                while (null != (task = tasks.poll())) {

                    switch (task) {
                        // Task 3 is the only type handled; it just logs each metric of the current
                        // profile, and it stops early if the profile or its metric map is missing.
                        case 3:

                            Logger.d(TAG, "UPDATE_PROFILE: look through the updated metric list");
                            p = mProfileManager.getProfile();
                            if (p == null) {
                                Logger.e(TAG, "cannot get profile instance");
                                break;
                            }

                            mt = p.getMetricsMap();
                            if (mt == null) {
                                Logger.e(TAG, "cannot get metric list from profile instance");
                                break;
                            }


                            for (final Iterator<Metric> it = mt.values().iterator(); it.hasNext(); ) {
                                m = it.next();
                                Logger.d(TAG, m.toString());
                            }


                            break;

                        default:
                            Logger.e(TAG, "Invalid task type - " + task);
                            break;
                    }

                }

                // After all tasks are processed, the service is sent a STOP_SERVICE event through
                // startService, which delivers the intent to the running service.
                Intent intent = new Intent();
                intent.setClass(mService, UBCService.class);
                intent.putExtra("EVENT", UBCConstants.Event.STOP_SERVICE);
                mService.startService(intent);


            } else {
                Logger.e(TAG, "failed in parsing response content");
            }

        }

    }

}
