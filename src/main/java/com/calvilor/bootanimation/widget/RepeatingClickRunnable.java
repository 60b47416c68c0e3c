/*
 * Runs the button's repeat step, then reschedules itself every repeatInterval milliseconds while
 * the button stays pressed. The first run after release performs one last step and then stops.
 */
package com.calvilor.bootanimation.widget;

final class RepeatingClickRunnable implements Runnable {

	final RepeatingImageButton button;

	private RepeatingClickRunnable(final RepeatingImageButton repeatingimagebutton) {
		button = repeatingimagebutton;
	}

	RepeatingClickRunnable(final RepeatingImageButton repeatingimagebutton, final byte ignored) {
		this(repeatingimagebutton);
	}

	@Override
	public final void run() {
		button.doRepeat();
		if (button.isPressed()) {
			button.postDelayed(this, button.repeatInterval);
		}
	}
}
