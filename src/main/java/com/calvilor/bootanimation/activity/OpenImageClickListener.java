/*
 * Dialog click listener that closes the export dialog, reloads the cursor, and opens an image
 * viewer.
 */
package com.calvilor.bootanimation.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenImageClickListener implements DialogInterface.OnClickListener {
    final BootAnimationActivity activity;

    OpenImageClickListener(BootAnimationActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
        activity.exportDialog.dismiss();
        activity.reloadCursor();
        Intent intent = new Intent();
        // The intent carries only the image MIME type and no data URI, so the receiving app picks
        // what to show.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK starts the viewer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
