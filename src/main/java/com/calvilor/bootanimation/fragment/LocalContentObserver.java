/*
 * Content observer that calls initOrRestartLoader on the owning VideoSourceFragment for each
 * change notification, running on the handler given to the constructor.
 */
package com.calvilor.bootanimation.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class LocalContentObserver extends ContentObserver {
	public LocalContentObserver(VideoSourceFragment videosourcefragment,
			Handler handler) {
		super(handler);
		outerFragment = videosourcefragment;
	}

	public final synchronized void onChange(boolean selfChange) {
		outerFragment.initOrRestartLoader();
	}

	final VideoSourceFragment outerFragment;
}
