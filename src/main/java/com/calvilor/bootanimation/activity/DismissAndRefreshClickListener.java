/*
 * Dialog click listener that closes the activity's export dialog and reloads the activity's
 * cursor, whichever button was pressed.
 */
package com.calvilor.bootanimation.activity;

import android.content.DialogInterface;

final class DismissAndRefreshClickListener implements DialogInterface.OnClickListener {
    final BootAnimationActivity activity;

    DismissAndRefreshClickListener(BootAnimationActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
        // It closes exportDialog from the activity, not the dialog passed to onClick.
        activity.exportDialog.dismiss();
        activity.reloadCursor();
    }
}
