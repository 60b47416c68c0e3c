package com.calvilor.bootanimation.async;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the worker threads of ExtAsyncTask's pool, numbered in creation order.
 */
final class TaskThreadFactory implements ThreadFactory {
	private final AtomicInteger count = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, "ExtAsyncTask #" + count.getAndIncrement());
	}
}
