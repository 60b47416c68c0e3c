/*
 * Upload-result callback that BootAnimateFragment gives to its share dialog; it holds a reference
 * to that fragment and ignores the upload result.
 */
package com.calvilor.bootanimation.fragment;

import com.calvilor.bootanimation.widget.UploadResultCallback;

final class BootAnimateCallback implements UploadResultCallback {
    final BootAnimateFragment owner;

    BootAnimateCallback(BootAnimateFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onUploadFinished(boolean flag) {
        // Nothing to do when the upload finishes
    }
}
