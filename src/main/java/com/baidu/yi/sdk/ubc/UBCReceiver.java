/*
 * Listens for connectivity-change broadcasts. When ConnectionPolicyHelper reports a connected
 * network, it starts UBCService with the NETWORK_CONNECTED event so the service can decide on
 * traffic collection, checkin and upload; a disconnected state is only logged.
 */
package com.baidu.yi.sdk.ubc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.yi.sdk.ubc.util.ConnectionPolicyHelper;
import com.baidu.yi.sdk.ubc.util.Logger;
import com.baidu.yi.sdk.ubc.util.UBCConstants.Event;

public class UBCReceiver extends BroadcastReceiver {
    private static final String TAG = UBCReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger.e(TAG, "UBCReceiver parameter is null");
            return;
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            Logger.d(TAG, "NetWork is changed. ");

            // The network state comes from ConnectionPolicyHelper rather than from the broadcast's
            // extras, so the decision follows the state that helper sees when the broadcast is
            // delivered.
            ConnectionPolicyHelper policy = ConnectionPolicyHelper.getInstance(context);
            NetworkInfo networkInfo = policy.getCurrentNetworkInfo(context);

            if (networkInfo != null && networkInfo.isConnected()) { // 有网络
                Logger.d(TAG, "NetWork is connected. ");
                Intent internalIntent = new Intent();
                // The "EVENT" key must match the key UBCService.onStartCommand reads from the
                // intent's extras.
                internalIntent.putExtra("EVENT", Event.NETWORK_CONNECTED);
                internalIntent.setClass(context, UBCService.class);
                context.startService(internalIntent);
            } else {
                if (networkInfo == null) {
                    Logger.d(TAG, "Network diconnected, networkInfo is null. ");
                } else if (!networkInfo.isConnected()) {
                    Logger.d(TAG, "Network: diconnected, type = " + networkInfo.getTypeName());
                } else {
                    Logger.d(TAG, "Network: diconnected, unknown reason.");
                }
            }
        }
    }
}
