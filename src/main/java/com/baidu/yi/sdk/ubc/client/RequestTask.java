/*
 * Runs one check-in round trip off the main thread. doInBackground composes the request, sends it
 * synchronously through the owning UBCClient and keeps the response. onPostExecute then delivers
 * it on the UI thread and resets the client's check-in state.
 */
package com.baidu.yi.sdk.ubc.client;

import android.os.AsyncTask;

import com.baidu.yi.sdk.ubc.bean.MessageFactory;
import com.baidu.yi.sdk.ubc.bean.RawResponse;
import com.baidu.yi.sdk.ubc.util.Logger;

/**
 * @name RequestTask
 * @function responsible for
 * composing the check-in request,
 * communicating with server,
 * handing the response content to the client
 */

class RequestTask extends AsyncTask<String, Integer, Boolean> {

    final UBCClient client;
    private RawResponse mResponse = null;

    RequestTask(UBCClient outer) {
        super();
        client = outer;
    }


    @Override
    protected Boolean doInBackground(String... params) {

        boolean ret = false;

        // The first parameter is the profile version passed to execute by UBCClient.checkin.
        String v = params[0];
        Logger.d(UBCClient.TAG, "start to do check-in with version(" + v + ")");

        String xml = MessageFactory.composeCheckinContent(v);
        RawResponse response = client.sendRequest_sync(xml);

        // Success depends only on having reply bytes; the status code is not examined here.
        if (response != null && response.getRespXml() != null) {
            mResponse = response;
            Logger.d(UBCClient.TAG, "In transport thread: CheckIn is successful! ");
            ret = true;
        } else {
            Logger.d(UBCClient.TAG, "In transport thread: CheckIn is failed.");
        }

        return ret;
    }


    /*
     * A callback run on UI thread after doInBackground()
     */
    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);
        if (result && mResponse != null) {

            Logger.d(UBCClient.TAG, "In Client thread: response xml file is: " + new String(mResponse.getRespXml()));

            // handle response message
            client.onResponse(mResponse.getRespXml());

        }
        // These resets run whether or not the check-in succeeded: they re-enable checkin, drop the
        // finished task and record the finish time under "lct".
        client.setCheckinStatus(false);
        client.mRequestTask = null;
        client.mRegistry.setLong("lct", System.currentTimeMillis());
    }

}
