/*
 * Waits for the media scanner to finish and then hands a ScanRefreshRunnable to the fragment's
 * uiHandler. That runnable carries the path given here.
 */
package com.calvilor.bootanimation.fragment;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

  final VideoSourceFragment fragment;
  final String path;

  MediaScanListener(VideoSourceFragment videosourcefragment, String path) {
    this.fragment = videosourcefragment;
    this.path = path;
  }

  @Override
  public final void onScanCompleted(String url, Uri uri) {
    fragment.uiHandler.post(new ScanRefreshRunnable(this));
  }
}
