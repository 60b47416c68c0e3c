/*
 * Runs the statistics pipeline as a started background service. onStartCommand turns the intent's
 * "EVENT" extra into message codes 1 to 3, which ServiceHandler processes one at a time on a
 * background HandlerThread by calling handleSubmitData, handleNetworkConnected or
 * handleStopService. A submitted record is stored only if the profile accepts its metric id and
 * tryPurge finds room; afterwards the transport thread is either told to upload or a stop message
 * is queued. Timestamps kept in the Configuration registry drive once-a-day traffic collection and
 * checkin and the upload cycle. The service stops itself only when neither checkin nor upload is
 * running.
 */
package com.baidu.yi.sdk.ubc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.baidu.yi.sdk.ubc.bean.AppConfig;
import com.baidu.yi.sdk.ubc.bean.UBCData;
import com.baidu.yi.sdk.ubc.client.UBCClient;
import com.baidu.yi.sdk.ubc.client.UBCTransportThread;
import com.baidu.yi.sdk.ubc.parser.ProfileManager;
import com.baidu.yi.sdk.ubc.parser.UBCProfile;
import com.baidu.yi.sdk.ubc.storage.StorageManager;
import com.baidu.yi.sdk.ubc.util.BytesUtil;
import com.baidu.yi.sdk.ubc.util.Configuration;
import com.baidu.yi.sdk.ubc.util.ConnectionPolicyHelper;
import com.baidu.yi.sdk.ubc.util.Logger;
import com.baidu.yi.sdk.ubc.util.TimeUtil;
import com.baidu.yi.sdk.ubc.util.UBCConstants.Event;

import java.util.Calendar;
import java.util.HashMap;

public final class UBCService extends Service {

    static final String TAG = UBCService.class.getSimpleName();

    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mHandler;
    /**
     * These codes must equal the case labels in ServiceHandler.handleMessage.
     */
    private static final int MSG_SUBMIT_DATA = 1;
    private static final int MSG_NETWORK_CONNECTED = 2;
    private static final int MSG_STOP_SERVICE = 3;

    private StorageManager mStorageManager;
    private UBCClient mClient;
    private ConnectionPolicyHelper mPolicy = null;
    private Configuration mRegistry;
    private UBCTransportThread mTransportThread = null;

    private ProfileManager mProfileManager;

    /**
     * collect the statistic of sdk's traffic.
     */
    private void collectSdkTraffic() {
        // The metric 1007 payload is "stut" divided by 1000 as an int, then "smmt" and "smwt"
        // divided by 1024 as decimal strings, then count 0. Integer division truncates, so 5000
        // becomes "4".
        MetricBuilder builder = new MetricBuilder(1007, (int) (mRegistry.getLong("stut") / 1000),
                String.valueOf((mRegistry.getLong("smmt") / (1024))), String
                        .valueOf((mRegistry.getLong("smwt")) / (1024)), (short) 0);
        UBCStatistic.getInstance(this.getApplicationContext(), UBCStatistic.getUID(), UBCStatistic.getChannelId())
                .submit(builder);

        int lasttime = TimeUtil.getCalendarField(mRegistry.getLong("stct"),
                Calendar.MONTH);
        int curtime = TimeUtil.getCalendarField(System.currentTimeMillis(), Calendar.MONTH);
        if (lasttime != curtime) {
            // month changed, clear temp statistic
            mRegistry.setLong("smmt", 0);
            mRegistry.setLong("smwt", 0);
        }
        // Setting "stct" to now makes needToCollectSdkTraffic return false for the rest of the
        // day.
        mRegistry.setLong("stct", System.currentTimeMillis());
    }

    /**
     * when the network connection changed.
     */
    final void handleNetworkConnected() {
        Logger.d(TAG, "handleNetworkConnected()");

        // All three checks run before any action, so the decisions reflect the state when the
        // message arrived, not the state after collectSdkTraffic updates "stct".
        boolean needCollect = needToCollectSdkTraffic();
        boolean needCheckin = needToCheckin();
        boolean needUpload = needToUpload();

        if (needCollect) {
            Logger.d(TAG, "need collect sdk traffic...");
            collectSdkTraffic();
        }

        if (needCheckin) {
            Logger.d(TAG, "need checkin....");
            handleRegularCheckin();
        }

        if (needUpload) {
            Logger.d(TAG, "need upload data....");
            mTransportThread.notifyUploadTask();
        }
    }

    /**
     * send UBC checkin message to server.
     */
    private void handleRegularCheckin() {
        UBCProfile prof = mProfileManager.getProfile();
        Logger.d(TAG, "start checkin, exist profile == " + (prof != null));
        // The checkin code is the registry's "pv" integer written as a decimal string.
        String code = String.valueOf(mRegistry.getInt("pv"));
        mClient.checkin(code);
    }

    /**
     * when STOP_SERVICE message arrived.
     */
    final void handleStopService() {
        Logger.d(TAG, "handleStopService()");
        boolean isCheckinning = mClient.getCheckinStatus();
        boolean isUploading = mTransportThread.getUploadStatus();

        // If either task is busy, this request only logs and the service keeps running, so
        // stopping needs a later STOP_SERVICE message.
        if (isCheckinning) {
            Logger.d(TAG, "checkin not finish, can't stop service");
        } else if (isUploading) {
            Logger.d(TAG, "upload data not finish, can't stop service");
        } else {
            Logger.d(TAG, "stop service now...");
            stopSelf();
        }
    }

    /**
     * handleSubmitData.
     *
     * @param data
     *            UBCData
     */
    final void handleSubmitData(UBCData data) {
        if (data == null) {
            Logger.d(TAG, "handleSubmitData received null");
            return;
        }

        long groupId = data.mMetricId;

        // Because && short-circuits, tryPurge runs only for metrics the profile accepts, and the
        // record's byte length is the space it requests.
        if (mProfileManager.isValidMetric(groupId) && tryPurge(data.mData.length)) {
            Logger.d(TAG, String.format("0x%08x, data=%s\n", groupId, BytesUtil.toHexString(data.mData, ", ")));
            mStorageManager.insertMetricData(data, System.currentTimeMillis(), mProfileManager.getProfile()
                    .getCapacity(groupId));
            if (needToUpload()) {
                mTransportThread.notifyUploadTask();
            } else {
                // The stop message is queued behind the current one, and handleStopService still
                // refuses to stop while checkin or upload is running.
                sendMessage(MSG_STOP_SERVICE, null);
            }
        }
        Logger.d(TAG, "Leave handleSubmitData");
        return;
    }

    /**
     * use ConnetionPoliceHelper to decide whether need send checkin when service started.
     *
     * @return true if need.
     */
    private boolean needToCheckin() {
        // connection off, no checkin
        if (mPolicy.connectionType() == 0) {
            return false;
        }
        // Checkin is due on any non-zero connection type whenever "lct" does not fall on today.
        if (TimeUtil.sameDayWithNow(mRegistry.getLong("lct"))) {
            return false;
        }
        return true;
    }

    /**
     * use ConnetionPoliceHelper to decide whether need to collect the sdk's traffic.
     *
     * @return whether or not.
     */
    private boolean needToCollectSdkTraffic() {
        return !TimeUtil.sameDayWithNow(mRegistry.getLong("stct"));
    }

    /**
     * use ConnectionPolicyHelper to decide whether need to send upload message to server.
     *
     * @return true if need.
     */
    private boolean needToUpload() {
        // connection off, do nothing.
        if (mPolicy.connectionType() == 0) {
            return false;
        }

        // connection on, if now is upload time and on wifi (or not in wifi-only mode), do upload.
        if (TimeUtil.isNextUploadCycleComing(mRegistry.getLong("lut"))) {
            boolean wifionly = AppConfig.WIFI_ONLY;
            // With WIFI_ONLY set, only connection type 1 qualifies; otherwise any non-zero type
            // does, once isNextUploadCycleComing reports that the cycle after "lut" has arrived.
            if (mPolicy.connectionType() == 1 || !wifionly) {
                return true;
            }
        }
        return false;
    }

    private void sendMessage(int msg, Object obj) {
        // The message comes from the handler's pool, and a null obj is simply left unset.
        Message message = mHandler.obtainMessage(msg);
        if (obj != null) {
            message.obj = obj;
        }
        mHandler.sendMessage(message);
    }

    // if there are enough spaces store new data, return true
    // otherwise, try purge, if purge is successful, return true;
    // if purging failed, return fasle, cause there is no enough spaces
    private synchronized boolean tryPurge(long applyForSize) {
        long dbsize = mStorageManager.getSize();
        Logger.d(TAG, "[ DB " + (dbsize / 1024) + " Kb used ]");
        Logger.d(TAG, "Apply for " + applyForSize + " bytes");

        long delta = mRegistry.getStorageMaxsize() - dbsize;
        long diff = 0;

        if (delta > 0 && delta >= applyForSize) {
            Logger.d(TAG, "there is free space to store data, no need to do purge. (DONE)");
            return true;
        } else if (delta > 0) {
            Logger.d(TAG, "Need to do purge, leftSize = " + delta + "; length = " + applyForSize);
            diff = applyForSize - delta;
        } else {
            Logger.d(TAG, "Need to do purge & leftSize < 0, leftSize = " + delta + "; length = " + applyForSize);
            diff = applyForSize - delta;
        }

        UBCProfile prof = mProfileManager.getProfile();
        // Without a profile there is no metrics map to guide purging, so the record is refused.
        if (prof == null) {
            Logger.d(TAG, "cannot obtain profile");
            return false;
        }
        HashMap metrics = prof.getMetricsMap();

        if (mStorageManager.getPurgetCount(metrics, diff) <= 0) {
            Logger.d(TAG, "cannot purge with db (" + mStorageManager.getSize() + " bytes)");
            return false;
        }
        return true;
    }

    /*
     * Binder
     */
    @Override
    public final IBinder onBind(Intent intent) {
        Logger.d(TAG, "onBind");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /*
     * LiftCycle
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.d(TAG, "UBC Service create...");

        AppConfig.init(this);
        Logger.e("ch:", String.valueOf(UBCStatistic.getChannelId()));

        mPolicy = ConnectionPolicyHelper.getInstance(this);
        mStorageManager = StorageManager.getInstance(this);
        mClient = UBCClient.getInstance(this);
        mRegistry = Configuration.getInstance(this);

        mProfileManager = ProfileManager.getInstance(this, mRegistry, mStorageManager);
        UBCProfile prof = mProfileManager.getProfile();
        // "mft" is seeded once, while it is still 0, from the profile's throughput threshold times
        // 1024; a threshold of 50 gives 51200.
        if (prof != null && mRegistry.getInt("mft") == 0) {
            mRegistry.setInt("mft", prof.getThroughputThreshold() * 1024);
        }

        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // start transport thread
        mTransportThread = UBCTransportThread.getInstance(this);
        mTransportThread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mHandler = new ServiceHandler(this, mServiceLooper);
    }

    @Override
    public final void onDestroy() {
        Logger.d(TAG, "UBC Service destory...");

        // Quitting the looper ends the HandlerThread and discards any messages still queued.
        mServiceLooper.quit();

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "UBC Service start...");
        // START_STICKY lets the system restart the service with a null intent, which is ignored
        // here.
        if (intent == null) {
            Logger.d(TAG, "intent is null");
            return START_STICKY;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Logger.d(TAG, "bundle is null");
            return START_STICKY;
        }

        // The event comes from the extra set by UBCReceiver or UBCStatistic.submit. For
        // SUBMIT_DATA, the UBCData is built from the whole intent on the calling thread and then
        // handed to the handler thread.
        Event event = (Event) bundle.get("EVENT");
        switch (event) {
            case SUBMIT_DATA:
                sendMessage(MSG_SUBMIT_DATA, new UBCData(intent));
                break;
            case NETWORK_CONNECTED:
                sendMessage(MSG_NETWORK_CONNECTED, null);
                break;
            case STOP_SERVICE:
                sendMessage(MSG_STOP_SERVICE, null);
                break;
            default:
                break;
        }

        return START_STICKY;

    }
}
