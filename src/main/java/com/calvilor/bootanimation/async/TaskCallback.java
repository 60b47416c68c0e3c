/*
 * Declares one callback, onComplete, taking no arguments and returning nothing.
 */
package com.calvilor.bootanimation.async;

public interface TaskCallback {

	public void onComplete();

}
