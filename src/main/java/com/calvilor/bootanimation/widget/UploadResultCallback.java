/*
 * Receives true from UploadResultReceiver after a successful upload and false after a failed one.
 */
package com.calvilor.bootanimation.widget;

public abstract interface UploadResultCallback
{
  public abstract void onUploadFinished(boolean paramBoolean);
}
