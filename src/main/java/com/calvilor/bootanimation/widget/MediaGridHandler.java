/*
 * Redraws the grid when it receives message 291, which MediaGridUpdateTimer sends after refreshing
 * the adapter. Every other message goes only to the base Handler.
 */
package com.calvilor.bootanimation.widget;

import android.os.Handler;
import android.os.Message;

final class MediaGridHandler extends Handler {
	final MediaGridView gridView;

	MediaGridHandler(final MediaGridView mediagridview) {
		gridView = mediagridview;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		default:
			break;
		case 291:
			gridView.invalidate();
			break;
		}
		super.handleMessage(msg);
	}

}
