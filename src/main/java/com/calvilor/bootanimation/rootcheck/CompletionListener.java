/*
 * Called at the end of every shown view's complete() method.
 */
package com.calvilor.bootanimation.rootcheck;

public interface CompletionListener {

    void onFinished();

}
