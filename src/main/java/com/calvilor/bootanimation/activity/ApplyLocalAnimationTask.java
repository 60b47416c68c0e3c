/*
 * Installs a boot animation zip from a local path given as the first execute argument, with a
 * non-cancellable spinner shown meanwhile. onPreExecute stores the progress dialog on the preview
 * activity, and onPostExecute dismisses it before acting on the result. Success marks the
 * animation as current, reports statistics and offers a reboot. Failure, including a device
 * without root, opens RootCheckActivity.
 */
package com.calvilor.bootanimation.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;
import com.calvilor.bootanimation.downloadlogic.utilis.RootUtils;
import com.calvilor.bootanimation.util.BootAnimUtils;
import com.calvilor.bootanimation.util.BootAnimationManager;
import com.calvilor.bootanimation.util.UbcReporter;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class ApplyLocalAnimationTask extends AsyncTask {
	final AnimationPreviewActivity activity;

	private ApplyLocalAnimationTask(AnimationPreviewActivity activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	ApplyLocalAnimationTask(AnimationPreviewActivity activity, byte unused) {
		this(activity);
	}

	@Override
	protected final Object doInBackground(Object[] argv) {
		// Starts as false, so a device without root skips the install and still reaches
		// onPostExecute with false.
		Boolean result = Boolean.valueOf(false);

		if (isCancelled()) {
			result = null;
		}
		else {
			BootAnimUtils.isSupported();
			// Both the su binary check and the root check must pass before any command runs.
			if (RootUtils.hasSuBinary() && RootUtils.isRooted()) {
			    // Removes the existing bootanimation_new.zip through su before the install.
			    com.calvilor.bootanimation.util.RootUtils.runCommands2("su", "rm /data/local/bootanimation_new.zip");
				
				// The application context is handed to the manager before installAnimation runs.
				BootAnimationManager.setContext(activity.activity.getApplicationContext());
				// argv[0] must be the zip path as a String, or the cast throws.
				result = BootAnimationManager.installAnimation((String) argv[0]);
				String deviceProduct = DownloadUtils.getDeviceInfo();
				// Success and failure each send their own StatService event name, with the device
				// string as label, and UbcReporter gets "1" or "0" to match.
				if (result) {
					BootAnimUtils.setCurrentAnimation(activity.activity,
							(String) argv[0]);
					StatService.onEvent(activity.activity,
							"local_setAsAnim_succeed_event", deviceProduct);
					UbcReporter.submitMetric(activity.activity,deviceProduct,"1");
				} else {
					StatService.onEvent(activity.activity,
							"local_setAsAnim_failed_event", deviceProduct);
					UbcReporter.submitMetric(activity.activity,deviceProduct,"0");
				}
			}
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Object argv) {
		Boolean result = (Boolean) argv;
		super.onPostExecute(result);
		// Dismissed first in both branches, because the dialog is not cancellable and nothing else
		// closes it.
		activity.progressDialog.dismiss();
		if (result.booleanValue()) {
			// After success the button shows the applied text and is disabled.
			activity.setAsButton.setText(R.string.privew_ainm_applied);
			activity.setAsButton.setEnabled(false);
			BootAnimUtils.isSupported();
			TitleMessageDialog confirmDialog = new TitleMessageDialog(
					activity.activity);
			confirmDialog.setTitle(activity.getString(R.string.menu_as_animate));
			confirmDialog.setMessage(activity.getString(R.string.make_animate_success));
			// OK dismisses and reboots, Cancel only dismisses, and Back also only dismisses.
			confirmDialog.setOkListener(new ConfirmDialogClickListener(this, confirmDialog));
			confirmDialog.setCancelListener(
			        new DismissDialogClickListener(this, confirmDialog));
			confirmDialog.setOnKeyListener(new ApplyDialogKeyListener(this));
			confirmDialog.setCancelText(activity.activity.getString(R.string.software_cancel_btn_text));
			confirmDialog.show();
		} else {
			BootAnimUtils.isSupported();
			Intent rootCheckActivity = new Intent();
			rootCheckActivity.setClass(
			        activity.activity.getApplicationContext(), RootCheckActivity.class);
			// CLEAR_TOP makes an existing RootCheckActivity come back to the top instead of
			// stacking a new one above it.
			rootCheckActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(rootCheckActivity);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		String titlesString = activity.getString(R.string.copy_animate_zip);
		activity.progressDialog = new ProgressDialog(
		        activity.activity, ProgressDialog.THEME_HOLO_DARK);
		// Style 0 is the spinner style, since the install reports no progress.
		activity.progressDialog.setProgressStyle(0x0);
		activity.progressDialog.setMessage(titlesString);
		activity.progressDialog.setCanceledOnTouchOutside(false);
		// Neither Back nor an outside touch can close it, so only onPostExecute ends it.
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.getWindow().setType(2003);
		activity.progressDialog.show();
	}
}
