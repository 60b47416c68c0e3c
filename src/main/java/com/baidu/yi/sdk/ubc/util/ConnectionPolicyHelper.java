/*
 * Decides whether a payload may be sent over the current network and tallies the bytes sent for
 * each kind of network. A single, lazily created instance reads connectivity from the system and
 * keeps flow limits and counters in the shared Configuration store. connectionType re-reads
 * connectivity on every call, so grantDataTransfer and updateDataUsage each act on the network
 * state at the moment they are called. Wi-Fi transfers are always allowed; other transfers are
 * checked against a stored mobile limit unless the caller forces them.
 */
package com.baidu.yi.sdk.ubc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionPolicyHelper {

	public static final int CONNECTION_TYPE_NONE = 0;
	public static final int CONNECTION_TYPE_WIFI_ONLY = 1;
	public static final int CONNECTION_TYPE_CELLULAR_ONLY = 2;
	public static final int CONNECTION_TYPE_CELLULAR_AND_WIFI = 3;

	private int mConnectionType;
	private Context mContext;
	private Configuration mReg;

	private static final String TAG = ConnectionPolicyHelper.class.getSimpleName();

	private static ConnectionPolicyHelper _INSTANCE;

	private ConnectionPolicyHelper(Context context) {
		Logger.d(TAG, "ConnectionPolicy created");

		mContext = context;
		mReg = Configuration.getInstance(context);

		setupConnectionInfo();
	}

	/**
	 * getInstance
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized ConnectionPolicyHelper getInstance(Context context) {
		// The first caller's context is kept, and contexts passed later are ignored.
		if (_INSTANCE == null) {
			_INSTANCE = new ConnectionPolicyHelper(context);
		}

		return _INSTANCE;
	}

	/**
	 * setupConnectionInfo
	 */
	private void setupConnectionInfo() {
		
		final ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// ignore MMS mobile apn ==> getNetworkInfo(2)
		final NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// A missing NetworkInfo, returned for a network type the device does not support, counts
		// as disconnected.
		final boolean isWifiEnabled = (wifiNetworkInfo != null) ? wifiNetworkInfo.isConnected() : false;
		final boolean isMobileCellularEnabled = (mobileNetworkInfo != null) ? mobileNetworkInfo.isConnected() : false;

		mConnectionType = CONNECTION_TYPE_NONE;

		// Wi-Fi wins when both links are connected, so this method yields only NONE, WIFI_ONLY or
		// CELLULAR_ONLY.
		if ( isWifiEnabled ) {
			Logger.d(TAG, "wifi only");
			mConnectionType = CONNECTION_TYPE_WIFI_ONLY;
		} else if ( isMobileCellularEnabled ) {
			Logger.d(TAG, "cellular only");
			mConnectionType = CONNECTION_TYPE_CELLULAR_ONLY;
		} else {
			Logger.d(TAG, "no data connection");
			mConnectionType = CONNECTION_TYPE_NONE;
		}
	}

	/**
	 * connectionType
	 * 
	 * @return
	 */
	public int connectionType() {

		// Locking the singleton keeps a refresh and the read of mConnectionType together when
		// several threads call in.
		synchronized (_INSTANCE) {
			setupConnectionInfo();
			switch (mConnectionType) {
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
				Logger.d(TAG, "Connection Type: unknown " + mConnectionType);
				break;
			}

			return mConnectionType;
		}
	}

	/**
	 * Uses the caller's context, not the stored one, and returns null when the context or the
	 * connectivity service is absent.
	 */
	public NetworkInfo getCurrentNetworkInfo(Context context) {
	    if (context == null) {
	        return null;
	    }
	    
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm == null){
	        return null;
	    }
	    return cm.getActiveNetworkInfo();
	}

	/**
	 * whether the data transfer is granted
	 * 
	 * @param dataUsage
	 * @param forceToSend
	 * @return
	 */
	public boolean grantDataTransfer(int dataUsage, boolean forceToSend) {
		// wifi always returns OK
		if (CONNECTION_TYPE_WIFI_ONLY == connectionType())
			return true;

		// not wifi connection and not force, check flow
		if (!forceToSend) {
			// Both values read 0 when never stored, so with no limit set only a dataUsage of 0 or
			// less passes. Example: limit 1000, used 900 and dataUsage 150 give 1050 > 1000, which
			// is refused.
			int limit = mReg.getInt(Configuration.KEY_MOBILE_FLOW_THERSHOLD);
			int usage = mReg.getInt(Configuration.KEY_MOBILE_FLOW_USED);
			return (usage + dataUsage <= limit);
		}
		// A forced send skips the limit check entirely.
		return true;
	}

	/**
	 * update data usage of the current network type
	 * 
	 * @param dataUsage
	 */
	public void updateDataUsage(int dataUsage) {
		// Anything other than Wi-Fi, including no connection at all, is charged to the mobile
		// counter.
		if (CONNECTION_TYPE_WIFI_ONLY == connectionType()) {
			int wifiUsed = mReg.getInt(Configuration.KEY_WIFI_FLOW_USED);
			wifiUsed += dataUsage;
			mReg.setInt(Configuration.KEY_WIFI_FLOW_USED, wifiUsed);
			Logger.d(TAG, "net throughput for wifi network type is " + wifiUsed + " bytes");
		} else {
			int mobileUsed = mReg.getInt(Configuration.KEY_MOBILE_FLOW_USED);
			mobileUsed += dataUsage;
			mReg.setInt(Configuration.KEY_MOBILE_FLOW_USED, mobileUsed);
			
			Logger.d(TAG, "net throughput for mobile network type is " + mobileUsed + " bytes");
		}
	}

}
