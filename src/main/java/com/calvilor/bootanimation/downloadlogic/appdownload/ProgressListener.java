/*
 * Single-method callback through which a download passes an integer status code.
 */
package com.calvilor.bootanimation.downloadlogic.appdownload;

public interface ProgressListener
{
  public abstract void onProgress(int progress);
}
