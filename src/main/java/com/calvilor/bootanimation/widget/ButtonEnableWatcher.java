/*
 * Watches the feedback text and enables the owning dialog's send button once the text is
 * non-empty. It never disables the button, so clearing the text afterwards leaves the button
 * enabled.
 */
package com.calvilor.bootanimation.widget;

import android.text.Editable;
import android.text.TextWatcher;

final class ButtonEnableWatcher implements TextWatcher {
	final FeedbackDialog owner;

	ButtonEnableWatcher(final FeedbackDialog dialog) {
		owner = dialog;
	}

	@Override
	public final void afterTextChanged(final Editable editText) {
		if (editText.length() != 0) {
			owner.sendButton.setEnabled(true);
		}
	}

	@Override
	public final void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {

	}

	@Override
	public final void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {

	}

}
