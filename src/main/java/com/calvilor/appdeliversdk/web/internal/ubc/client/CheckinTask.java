package com.calvilor.appdeliversdk.web.internal.ubc.client;

import android.os.AsyncTask;

import com.calvilor.appdeliversdk.web.internal.ubc.bean.MessageFactory;
import com.calvilor.appdeliversdk.web.internal.ubc.bean.RawResponse;
import com.calvilor.appdeliversdk.web.internal.util.Logger;

/**
 * CheckinTask class
 * 
 * This class is responsible for running check-in task work
 * . compose check-in tasks
 * . keep connection
 * . call client to process content
 *
 */
class CheckinTask extends AsyncTask<String, Integer, Boolean> {

	final UBCClient client;
	
	private RawResponse response = null;

	CheckinTask(UBCClient client) {
		super();
		this.client = client;
	}
	
	@Override
	protected Boolean doInBackground(String... versions) {
		return checkin(versions);
	}
	
	/**
	 * Only versions[0] is used, so execute must get at least one argument. The response is kept
	 * only when it has a non-null body.
	 */
	private Boolean checkin(String... versions) {

		String version = versions[0];
		
		Logger.d(UBCClient.TAG, "start to do check-in with version(" + version + ")");
		
		String requestContent = MessageFactory.composeCheckinContent(version);
		
		// transfer request content
		RawResponse rawResponse = client.postContent(requestContent);
		if (rawResponse == null || rawResponse.getRespXml() == null) {
			Logger.d(UBCClient.TAG, "In transport thread: CheckIn is failed.");
			return false;
		} else {
			response = rawResponse;
			Logger.d(UBCClient.TAG, "In transport thread: CheckIn is successful! ");
			return true;
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onCheckinResult(result);
	}

	/**
	 * Runs on the main thread. On success or failure it clears the flag and task reference so the
	 * next checkin can start, and always records "lct".
	 */
	protected void onCheckinResult(Boolean isNewer) {
		
		super.onPostExecute(isNewer);
		
		if (isNewer && (response != null)) {
			
			Logger.d(UBCClient.TAG, "In Client thread: response xml file is: " + new String(response.getRespXml()));
			
			// call client to handle response event
			client.onResponse(response.getRespXml());
		}
		
		// unlock for next checkin
		client.setCheckinInProgress(false);
		// clear CheckinTask instance
		client.checkinTask = null;
		// record local check-in time
		client.configuration.setLong("lct",
				System.currentTimeMillis());
	}
}
