/*
 * Declares start, stop and release operations for an implementing class.
 */
package com.calvilor.bootanimation.async;

public interface PreviewControl {
    
    void start();
    void stop();
    void release();
}
