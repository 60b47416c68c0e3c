package com.calvilor.bootanimation.fragment;

import android.view.View;

import com.calvilor.bootanimation.util.BootAnimUtils;
import com.calvilor.bootanimation.util.BootAnimationManager;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

/**
 * Confirm handler for deleting an animation file from the list.
 */
final class SetAsAnimConfirmListener implements View.OnClickListener {
	SetAsAnimConfirmListener(BootAnimateFragment bootAnimateFragment,
			TitleMessageDialog titlemessagedialog, View v) {
		super();
		outerFragment = bootAnimateFragment;
		dialog = titlemessagedialog;
		view = v;
	}

	public final void onClick(View v) {
		dialog.dismiss();
		// If selectedPath is the current boot animation, the setting falls back to the system
		// animation before the file is deleted.
		boolean rightAnimPath = outerFragment.selectedPath
				.equals(BootAnimUtils.getCurrentAnimation(outerFragment.activity));
		if (rightAnimPath) {
			outerFragment.showSystemDefaultAnimateToast();
			BootAnimUtils.setCurrentAnimation(outerFragment.activity,
					BootAnimationManager.getSystemAnimationPath());
		}
		// The hidden record named after the source video goes first, then the zip file and its
		// row, then the source video when it lies in the app directory; the cursor is reloaded.
		BootAnimateFragment.deleteDotFile(BootAnimateFragment.getFileBaseName(BootAnimateFragment
				.getVideoZipPathFromView(view)));
		String newPath = BootAnimateFragment.getPathFromView(view);
		BootAnimateFragment.deleteFileIfExists(newPath);
		BootAnimateFragment.deleteZipRecord(outerFragment, newPath);
		BootAnimateFragment.deleteAppFile(BootAnimateFragment.getVideoZipPathFromView(view));
		outerFragment.refreshCursor();
	}

	final BootAnimateFragment outerFragment;
	final TitleMessageDialog dialog;
	final View view;
}
