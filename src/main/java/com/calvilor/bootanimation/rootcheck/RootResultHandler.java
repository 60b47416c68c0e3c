/*
 * Delivers the root check code on the main looper: msg.what becomes the owner's rootResult and is
 * logged. The owner's complete() then maps it to an init status.
 */
package com.calvilor.bootanimation.rootcheck;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class RootResultHandler extends Handler {
    final DownloadingView owner;

    public RootResultHandler(DownloadingView view, Looper looper) {
        super(looper);
        owner = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        owner.rootResult = msg.what;
        String str = "mRootResult" + owner.rootResult;
        Log.e("MMMM", str);
        owner.complete();
    }
}
