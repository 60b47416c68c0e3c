/*
 * Click handler that dismisses the TitleMessageDialog it was built with; the BootAnimateFragment
 * it also holds is not used in onClick.
 */
package com.calvilor.bootanimation.fragment;

import android.view.View;

import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class DialogDismissListener implements View.OnClickListener {
	DialogDismissListener(BootAnimateFragment bootAnimateFragment,
			TitleMessageDialog titlemessagedialog) {
		super();
		outerFragment = bootAnimateFragment;
		dialog = titlemessagedialog;
	}

	public final void onClick(View v) {
		dialog.dismiss();
	}

	final BootAnimateFragment outerFragment;
	final TitleMessageDialog dialog;
}
