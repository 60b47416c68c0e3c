/*
 * Classifies the current connection and decides whether an upload may use it, keeping per-network
 * byte counters in Configuration. connectionType re-queries ConnectivityManager on every call, so
 * grantDataTransfer and updateDataUsage act on the live network state, not on the value read at
 * construction. Wi-Fi traffic is always granted. Cellular traffic is granted only when forced or
 * when it fits under the stored mobile threshold, and the counters that updateDataUsage advances
 * feed that check.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvilor.appdeliversdk.web.internal.util.Logger;

public class ConnectionPolicyHelper {
    /**
     * updateNetworkState never produces this value; when both networks are up it reports
     * WIFI_ONLY.
     */
    public static final int CONNECTION_TYPE_CELLULAR_AND_WIFI = 3;
    public static final int CONNECTION_TYPE_CELLULAR_ONLY = 2;
    public static final int CONNECTION_TYPE_NONE = 0;
    public static final int CONNECTION_TYPE_WIFI_ONLY = 1;
    private static ConnectionPolicyHelper instance;
    private static final String TAG = ConnectionPolicyHelper.class.getSimpleName();
    private Configuration configuration;
    private Context mContext;
    private int networkType;

    private ConnectionPolicyHelper(Context context) {
        Logger.d(TAG, "ConnectionPolicy created");
        mContext = context;
        configuration = Configuration.getInstance(context);
        updateNetworkState();
    }

    /**
     * The first context passed is kept for all later calls, and Configuration is fetched from it
     * once.
     */
    public static synchronized ConnectionPolicyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionPolicyHelper(context);
        }
        return instance;
    }

    private void updateNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo for a type is treated as disconnected.
        boolean isWiFiConnected = wifi != null ? wifi.isConnected() : false;
        boolean isMobileConnected = mobile != null ? mobile.isConnected() : false;
        networkType = CONNECTION_TYPE_NONE;
        // Wi-Fi is checked first, so it wins when both networks are connected.
        if (isWiFiConnected) {
            Logger.d(TAG, "wifi only");
            networkType = CONNECTION_TYPE_WIFI_ONLY;
        } else if (isMobileConnected) {
            Logger.d(TAG, "cellular only");
            networkType = CONNECTION_TYPE_CELLULAR_ONLY;
        } else {
            Logger.d(TAG, "no data connection");
            networkType = CONNECTION_TYPE_NONE;
        }
    }

    public int connectionType() {
        // Locks the shared instance so that refreshing and reading networkType happen as one step
        // across threads.
        synchronized (instance) {
            updateNetworkState();
            switch (networkType) {
                case CONNECTION_TYPE_NONE:
                    Logger.d(TAG, "Connection Type: CONNECTION_TYPE_NONE");
                    break;
                case CONNECTION_TYPE_WIFI_ONLY:
                    Logger.d(TAG, "Connection Type: CONNECTION_TYPE_WIFI_ONLY");
                    break;
                case CONNECTION_TYPE_CELLULAR_ONLY:
                    Logger.d(TAG, "Connection Type: CONNECTION_TYPE_CELLULAR_ONLY");
                    break;
                default:
                    Logger.d(TAG, "Connection Type: unknown " + networkType);
                    break;
            }
            return networkType;
        }
    }

    /**
     * Uses the context passed in, not the stored one. Returns null if that context or the
     * connectivity service is missing; otherwise returns the active network, which can itself be
     * null when offline.
     */
    public NetworkInfo getCurrentNetworkInfo(Context cxt) {
        if (cxt == null) {
            return null;
        }
        ConnectivityManager conxMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conxMgr == null) {
            return null;
        }
        return conxMgr.getActiveNetworkInfo();
    }

    public boolean grantDataTransfer(int amountOfData, boolean force) {
        // Example on cellular: used 900, threshold 1000 and amount 200 give 1100 > 1000, so the
        // request is denied unless force is set. If the threshold key is unset it reads 0, so
        // without force only zero-byte requests pass.
        boolean grant = (CONNECTION_TYPE_WIFI_ONLY == connectionType())
                || force
                || (configuration.getInt(Configuration.KEY_MOBILE_FLOW_USED) + amountOfData <= configuration.getInt(Configuration.KEY_MOBILE_FLOW_THERSHOLD));
        return grant;
    }

    public void updateDataUsage(int dataInByte) {
        // Every state other than Wi-Fi, including no connection, is charged to the mobile counter,
        // using plain int addition.
        if (CONNECTION_TYPE_WIFI_ONLY == connectionType()) {
            int totalWiFiDataUsaged = configuration.getInt(Configuration.KEY_WIFI_FLOW_USED) + dataInByte;
            configuration.setInt(Configuration.KEY_WIFI_FLOW_USED, totalWiFiDataUsaged);
            Logger.d(TAG, "net throughput for wifi network type is " + totalWiFiDataUsaged + " bytes");
        } else {
            int totalMobileDataUsaged = configuration.getInt(Configuration.KEY_MOBILE_FLOW_USED) + dataInByte;
            configuration.setInt(Configuration.KEY_MOBILE_FLOW_USED, totalMobileDataUsaged);
            Logger.d(TAG, "net throughput for mobile network type is " + totalMobileDataUsaged + " bytes");
        }
    }
}
