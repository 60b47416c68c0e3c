/*
 * Receives cut progress values and then success or failure from FfmpegProgressTask.
 */
package com.calvilor.bootanimation.video;

public abstract interface VideoEditCallback {
	public abstract void onSuccess();

	public abstract void onProgress(Double progress);

	public abstract void onFailure();
}
