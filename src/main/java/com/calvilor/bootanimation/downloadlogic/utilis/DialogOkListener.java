/*
 * OK-button handler for DialogActivity. It broadcasts the OK action so registered receivers learn
 * the choice, then finishes the activity, which clears DialogActivity.visible in onDestroy.
 */
package com.calvilor.bootanimation.downloadlogic.utilis;

import android.content.Intent;
import android.view.View;

final class DialogOkListener implements View.OnClickListener {
	private final DialogActivity activity;
	
	DialogOkListener(DialogActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent("com.baidu.easyroot.action.dialog.ok");
		activity.sendBroadcast(i);
		activity.finish();
	}

}
