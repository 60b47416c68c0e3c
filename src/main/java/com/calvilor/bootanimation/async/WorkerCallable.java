/*
 * Callable base holding the params array that ExtAsyncTask.execute fills in.
 */
package com.calvilor.bootanimation.async;

import java.util.concurrent.Callable;

abstract class WorkerCallable implements Callable {
	Object[] params;

	WorkerCallable() {
	}
}
