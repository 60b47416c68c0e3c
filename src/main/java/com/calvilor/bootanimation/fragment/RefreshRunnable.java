package com.calvilor.bootanimation.fragment;

/**
 * Posts the animation-list refresh back to the fragment.
 */
final class RefreshRunnable implements Runnable {
	RefreshRunnable(BootAnimateFragment bootAnimateFragment) {
		super();
		outerFragment = bootAnimateFragment;
	}

	public final void run() {
		BootAnimateFragment.updateAnimationList(outerFragment);
	}

	final BootAnimateFragment outerFragment;
}
