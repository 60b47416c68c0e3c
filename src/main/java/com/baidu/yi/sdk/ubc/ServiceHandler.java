package com.baidu.yi.sdk.ubc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.yi.sdk.ubc.bean.UBCData;
import com.baidu.yi.sdk.ubc.util.Logger;

/**
 * Runs on UBCService's HandlerThread. Codes 1, 2 and 3 match MSG_SUBMIT_DATA,
 * MSG_NETWORK_CONNECTED and MSG_STOP_SERVICE; any other code is ignored here.
 */
final class ServiceHandler extends Handler {
    final UBCService service;

    public ServiceHandler(UBCService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        Logger.d(UBCService.TAG, "handleMessage: " + msg.what + " thread " + Thread.currentThread().getId());
        switch (msg.what) {
            case 1: // submit data
                service.handleSubmitData((UBCData) msg.obj);
                break;
            case 2: // network connected
                service.handleNetworkConnected();
                break;
            case 3: // stop service
                service.handleStopService();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
