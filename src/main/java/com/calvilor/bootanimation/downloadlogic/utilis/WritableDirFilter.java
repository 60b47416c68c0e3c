/*
 * Accepts a directory as a download location when it is visible, writable and on a storage type
 * that RomFlashConfig reports as supported. The SD card check applies to paths DownloadUtils
 * places on the SD card, and the phone-memory check applies to all others.
 */
package com.calvilor.bootanimation.downloadlogic.utilis;

import android.content.Context;

import com.calvilor.bootanimation.downloadlogic.ads.RomFlashConfig;

import java.io.File;
import java.io.FileFilter;

final class WritableDirFilter implements FileFilter {
	final Context context;

	WritableDirFilter(Context context) {
		this.context = context;
	}

	@Override
	public boolean accept(File pathname) {
		boolean filterOut = false;
		if (DownloadUtils.isFileOnSdcard(pathname)) {
			filterOut = RomFlashConfig.isSdcardSupported(this.context);
		} else {
			filterOut = RomFlashConfig.isPhoneMemorySupported(context);
		}
		return (filterOut && pathname.isDirectory() && !pathname.isHidden() && pathname.canWrite());
	}
}
