/*
 * Runs on the fragment's uiHandler and starts the video cutter with the fragment and path taken
 * from its MediaScanListener.
 */
package com.calvilor.bootanimation.fragment;

final class ScanRefreshRunnable implements Runnable {

  final MediaScanListener listener;

  ScanRefreshRunnable(MediaScanListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    VideoSourceFragment.startVideoCutter(listener.fragment, listener.path);
  }
}
