package com.calvilor.bootanimation.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One-shot task. doInBackground runs on a shared pool, and the outcome is posted to
 * InternalHandler.
 */
public abstract class ExtAsyncTask {
	/**
	 * With 2 core threads, 4 maximum and 10 queue slots, at most 4 tasks run and 10 wait. One more
	 * concurrent execute throws RejectedExecutionException. Threads above the core two exit after
	 * 1 second idle.
	 */
	private final static BlockingQueue workQueue = new LinkedBlockingQueue(10);
	private final static ThreadFactory threadFactory = new TaskThreadFactory();
	private final static ThreadPoolExecutor executor = new ThreadPoolExecutor(
			2, 4, 1, TimeUnit.SECONDS, workQueue, threadFactory);
	/**
	 * Built when the class loads, with no looper argument, so it binds to the loading thread's
	 * looper. That thread must have a looper, normally the main thread.
	 */
	static final InternalHandler internalHandler = new InternalHandler();

	/**
	 * Only execute sets RUNNING and only the result message sets FINISHED. A cancelled task stays
	 * RUNNING.
	 */
	volatile Status status = Status.PENDING;

	private final WorkerCallable worker = new InternalWorker(this);
	final FutureTask future = new TaskFuture(this, worker);

	protected abstract Object doInBackground();

	/**
	 * Runs on the handler's thread after {@link #doInBackground}. The
	 * specified result is the value returned by {@link #doInBackground}, or
	 * null if the task was cancelled.
	 * 
	 * @param result
	 *            The result the value returned by {@link #doInBackground}.
	 * 
	 * @see #doInBackground
	 */
	protected void onPostExecute(Object result) {
	}

	/**
	 * Runs on the handler's thread when the task was cancelled.
	 * 
	 * @see #cancel()
	 * @see #isCancelled()
	 */
	protected void onCancelled() {
	}

	/**
	 * Returns <tt>true</tt> if this task was cancelled before it completed
	 * normally.
	 * 
	 * @return <tt>true</tt> if task was cancelled before it completed.
	 * 
	 * @see #cancel()
	 */
	public final boolean isCancelled() {
		return future.isCancelled();
	}

	/**
	 * <p>
	 * Attempts to cancel execution of this task. This attempt will fail if the
	 * task has already completed, or could not be cancelled for some other
	 * reason. If the task has already started, the thread executing it is
	 * interrupted.
	 * </p>
	 * 
	 * @return <tt>false</tt> if the task could not be cancelled, typically
	 *         because it has already completed normally; <tt>true</tt>
	 *         otherwise
	 * 
	 * @see #isCancelled()
	 * @see #onCancelled()
	 */
	public final boolean cancel() {
		return future.cancel(true);
	}

	/**
	 * Waits if necessary for the computation to complete, and then retrieves
	 * its result.
	 * 
	 * @return The computed result.
	 * 
	 * @throws ExecutionException
	 *             If the computation threw an exception.
	 * @throws InterruptedException
	 *             If the current thread was interrupted while waiting.
	 */
	public final Object get() throws InterruptedException, ExecutionException {
		return future.get();
	}

	/**
	 * Executes the task with the specified parameters on a shared thread
	 * pool. The task returns itself (this) so that the caller can keep a
	 * reference to it.
	 * 
	 * @param params
	 *            The parameters of the task.
	 * 
	 * @return This instance of ExtAsyncTask.
	 * 
	 * @throws IllegalStateException
	 *             If {@link #getStatus()} returns either
	 *             {@link Status#RUNNING} or
	 *             {@link Status#FINISHED}.
	 */
	public final ExtAsyncTask execute(Object... params) {
		if (status != Status.PENDING) {
			switch (status) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task: the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task: the task has already been executed "
								+ "(a task can be executed only once)");
			default:
				break;
			}
		}

		// Status changes before submission, so a second execute throws even if the worker has not
		// started yet. Params are stored before the future is queued.
		status = Status.RUNNING;

		worker.params = params;
		executor.execute(future);

		return this;
	}

	/**
	 * Returns the current status of this task.
	 * 
	 * @return The current status.
	 */
	public final Status getStatus() {
		return status;
	}

	/**
	 * Runs on the handler's thread when a progress message is handled.
	 */
	protected static void onProgressUpdate() {
	}
}
