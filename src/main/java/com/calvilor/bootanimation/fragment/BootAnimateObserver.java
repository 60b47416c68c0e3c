/*
 * Content observer that answers every change notification by asking the owning BootAnimateFragment
 * to restart its video loader, with callbacks delivered on the handler passed to the constructor.
 */
package com.calvilor.bootanimation.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class BootAnimateObserver extends ContentObserver {
	public BootAnimateObserver(BootAnimateFragment bootAnimateFragment,
			Handler handler) {
		super(handler);
		outerFragment = bootAnimateFragment;
	}

	public final synchronized void onChange(boolean selfChange) {
		outerFragment.restartVideoLoader();
	}

	final BootAnimateFragment outerFragment;
}
