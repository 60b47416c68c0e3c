/*
 * Task that installs an animation zip as the boot animation and then either offers a reboot or
 * sends the user to the root check screen. onPreExecute shows a blocking spinner stored in the
 * fragment's loadingDialog. doInBackground installs only on a rooted device with a su binary,
 * records the new current animation on success and reports the outcome with device info.
 * onPostExecute closes the spinner, reloads the fragment's cursor and shows the success dialog or
 * RootCheckActivity.
 */
package com.calvilor.bootanimation.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.activity.RootCheckActivity;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;
import com.calvilor.bootanimation.downloadlogic.utilis.RootUtils;
import com.calvilor.bootanimation.util.BootAnimUtils;
import com.calvilor.bootanimation.util.BootAnimationManager;
import com.calvilor.bootanimation.util.UbcReporter;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

final class SetAsAnimTask extends AsyncTask {
	private SetAsAnimTask(BootAnimateFragment bootAnimateFragment) {
		super();
		outerFragment = bootAnimateFragment;
	}

	SetAsAnimTask(BootAnimateFragment bootAnimateFragment, byte marker) {
		this(bootAnimateFragment);
	}

	/**
	 * Requires at least one path in params; paths[0] is the zip to install.
	 */
	protected final Object doInBackground(Object params[]) {
		String paths[] = (String[]) params;
		Boolean result;
		// A null result is returned only when cancelled; AsyncTask then calls onCancelled, not
		// onPostExecute.
		if (isCancelled()) {
			result = null;
		} else {
			BootAnimUtils.isSupported();
			boolean hasSu = RootUtils.hasSuBinary();
			boolean installed = false;
			// With no su binary or no root, installed stays false and nothing is touched.
			if (hasSu) {
				boolean rooted = RootUtils.isRooted();
				if (rooted) {
					// Removes any earlier staging file under /data/local before the install.
					com.calvilor.bootanimation.util.RootUtils.runCommands2("su",
							"rm /data/local/bootanimation_new.zip");
					BootAnimationManager.setContext(outerFragment.activity.getApplicationContext());
					boolean success = BootAnimationManager.installAnimation(paths[0]);
					String nowtime = DownloadUtils.getDeviceInfo();
					// The current-animation setting changes only on success, so a failed install
					// keeps the previous selection.
					if (success) {
						BootAnimUtils.setCurrentAnimation(outerFragment.activity,
								paths[0]);
						StatService.onEvent(outerFragment.activity,
								"local_setAsAnim_succeed_event", nowtime);
						UbcReporter.submitMetric(outerFragment.activity, nowtime,
								"1");
					} else {
						StatService.onEvent(
								outerFragment.activity, "local_setAsAnim_failed_event",
								nowtime);
						UbcReporter.submitMetric(outerFragment.activity, nowtime,
								"0");
					}
					// result mirrors the install outcome, so false covers both a failed install
					// and a device without root.
					installed = success;
				}
			}
			result = Boolean.valueOf(installed);
		}
		return result;
	}

	protected final void onPostExecute(Object obj) {
		Boolean flag = (Boolean) obj;
		super.onPostExecute(flag);
		// The dialog field was set in onPreExecute, so that step must run first for this dismiss
		// to work.
		outerFragment.loadingDialog.dismiss();
		outerFragment.refreshCursor();
		if (flag.booleanValue()) {
			BootAnimUtils.isSupported();
			TitleMessageDialog tmdialog = new TitleMessageDialog(
					outerFragment.activity);
			tmdialog.setTitle(outerFragment
					.getString(R.string.menu_as_animate));
			tmdialog.setMessage(outerFragment
					.getString(R.string.make_animate_success));
			// OK closes the dialog and reboots; cancel and the back key only close it.
			tmdialog.setOkListener(new DialogOkListener(
					SetAsAnimTask.this, tmdialog));
			tmdialog.setCancelListener(new DialogCancelListener(
					SetAsAnimTask.this, tmdialog));
			tmdialog.setOnKeyListener(new TaskBackKeyListener(
					SetAsAnimTask.this));
			tmdialog.setCancelText(outerFragment.activity
					.getString(R.string.software_cancel_btn_text));
			tmdialog.show();
		} else {
			BootAnimUtils.isSupported();
			Intent intent = new Intent();
			intent.setClass(outerFragment.activity.getApplicationContext(),
					RootCheckActivity.class);
			// 0x4000000 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so a RootCheckActivity already in the
			// task is brought forward instead of stacking a copy.
			intent.setFlags(0x4000000);
			outerFragment.startActivity(intent);
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		String dialogText = outerFragment.getString(R.string.copy_animate_zip);
		// Stored on the fragment so onPostExecute can dismiss it; touch and back cannot close it.
		outerFragment.loadingDialog = new ProgressDialog(
				new ContextThemeWrapper(outerFragment.activity, 1));
		outerFragment.loadingDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		outerFragment.loadingDialog.setMessage(dialogText);
		outerFragment.loadingDialog.setCanceledOnTouchOutside(false);
		outerFragment.loadingDialog.setCancelable(false);
		// TYPE_SYSTEM_ALERT makes this window a system overlay rather than an ordinary activity
		// window.
		outerFragment.loadingDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		outerFragment.loadingDialog.show();
	}

	final BootAnimateFragment outerFragment;
}
