package com.calvilor.bootanimation.async;

/**
 * A class for holding the results of an ambiguous task.
 * 
 */
final class TaskResult {
	final ExtAsyncTask task;
	final Object[] data;

	/**
	 * data is the varargs array. For a cancel message it is null.
	 */
	TaskResult(ExtAsyncTask task, Object... data) {
		this.task = task;
		this.data = data;
	}
}
