package com.calvilor.bootanimation.rootcheck;

import android.os.Message;

import com.calvilor.bootanimation.downloadlogic.utilis.RootUtils;

final class RootCheckThread extends Thread {
    /** The view shown now: a view shown again while this check runs takes it over. */
    volatile DownloadingView owner;

    RootCheckThread(DownloadingView view) {
        super();
        owner = view;
    }

    public final void run() {
        try {
            // Waits two seconds before checking. An interrupt only ends the wait early.
            Thread.sleep(2000);
        } catch (Exception e) {
        }
        // 0: rooted, 1: no su binary, 2: su present but not granted
        Message msg = null;
        if (RootUtils.hasSuBinary()) {
            if (RootUtils.isRooted()) {
                msg = owner.resultHandler.obtainMessage(0);
            } else {
                msg = owner.resultHandler.obtainMessage(2);
            }
        } else {
            msg = owner.resultHandler.obtainMessage(1);
        }
        // The handler delivers the message on the main looper, where complete() runs.
        owner.resultHandler.sendMessage(msg);
    }
}
