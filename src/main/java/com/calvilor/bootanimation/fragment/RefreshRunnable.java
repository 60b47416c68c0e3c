package com.calvilor.bootanimation.fragment;

/**
 * Closes the fragment's scan dialog once the refreshed list is shown.
 */
final class RefreshRunnable implements Runnable {
	RefreshRunnable(BootAnimateFragment bootAnimateFragment) {
		super();
		outerFragment = bootAnimateFragment;
	}

	public final void run() {
		BootAnimateFragment.dismissScanDialog(outerFragment);
	}

	final BootAnimateFragment outerFragment;
}
