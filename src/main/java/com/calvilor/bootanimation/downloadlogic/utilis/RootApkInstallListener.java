/*
 * Install-button handler for the dialog built by RootAppHelper.showInstallDialog. It opens the
 * package installer on the file formed from the workspace path plus the given relative path. It
 * then records the event through StatService and UbcReporter.
 */
package com.calvilor.bootanimation.downloadlogic.utilis;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.util.UbcReporter;
import com.calvilor.bootanimation.widget.TitleMessageDialog;

import java.io.File;

final class RootApkInstallListener implements View.OnClickListener {
	final TitleMessageDialog dialog;
	final String apkPath;
	final RootAppHelper helper;

	RootApkInstallListener(RootAppHelper rootAppHelper, TitleMessageDialog titleMessageDialog, String apkPath) {
		helper = rootAppHelper;
		dialog = titleMessageDialog;
		this.apkPath = apkPath;
	}

	@Override
	public void onClick(View v) {
		dialog.show();
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(new File(AppPrefs.getWorkspace(helper.activity) + apkPath)),
				"application/vnd.android.package-archive");
		// Request code 200 marks this install request in the activity's onActivityResult, where
		// the outcome arrives.
		helper.activity.startActivityForResult(intent, 200);
		dialog.dismiss();
		StatService.onEvent(helper.activity, "root_apk_exist_install", "root_apk_exist_install");
		UbcReporter.submitEvent(helper.activity, (byte) 2);
	}
}
