package com.calvilor.bootanimation.async;

/**
 * onFrame receives a frame index. onFinish has no arguments.
 */
public interface FrameListener {
    
    /**
     * Call back for a new frame
     * @param frameIndex the index of the frame
     */
    void onFrame(int frameIndex);
    
    /**
     * Call back when finished
     */
    void onFinish();
}
