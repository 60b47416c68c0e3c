/*
 * Invalidates the list view when it receives message 291; all other messages reach only the base
 * Handler. The byte argument of the package constructor is unused and only selects that overload.
 */
package com.calvilor.bootanimation.widget;

import android.os.Handler;
import android.os.Message;

final class MediaListHandler extends Handler {
	final MediaListView listView;

	private MediaListHandler(final MediaListView medialistview) {
		listView = medialistview;
	}

	MediaListHandler(final MediaListView medialistview, final byte ignored) {
		this(medialistview);
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		default:
			break;
		case 291:
			listView.invalidate();
			break;
		}
		super.handleMessage(msg);
	}

}
