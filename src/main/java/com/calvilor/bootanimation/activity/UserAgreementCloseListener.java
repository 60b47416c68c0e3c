/*
 * Click handler that closes UserAgreementActivity by calling finish.
 */
package com.calvilor.bootanimation.activity;

import android.view.View;

final class UserAgreementCloseListener implements View.OnClickListener {

	final UserAgreementActivity activity;

	UserAgreementCloseListener(UserAgreementActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
