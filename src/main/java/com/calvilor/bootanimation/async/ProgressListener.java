package com.calvilor.bootanimation.async;

/**
 * The interface fixes no range for progress.
 */
public interface ProgressListener {
    
    /**
     * Call back when some progress has made
     * @param progress the progress made
     */
    void onProgress(float progress);
}
