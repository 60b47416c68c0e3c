/*
 * Recomputes the video list's height, then scrolls the list down one pixel and back up one pixel
 * over 10 ms each, so it ends where it started.
 */
package com.calvilor.bootanimation.fragment;

final class ListNudgeRunnable implements Runnable {
  final VideoSourceFragment fragment;

  ListNudgeRunnable(VideoSourceFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    fragment.adjustVideoListHeight();
    VideoSourceFragment.videoList.smoothScrollBy(1, 10);
    VideoSourceFragment.videoList.smoothScrollBy(-1, 10);
  }
}
