/*
 * Runs submitted tasks on one static thread pool, and each worker thread drops to Android's lowest
 * thread priority before running its task. runTask hands tasks to the executor, which first fills
 * 4 core threads, then queues up to 50 tasks, then adds threads up to 50 in total. Idle threads
 * beyond the core four end after 10 seconds.
 */
package com.telrovik.lightingapplib;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility for running concurrent tasks.
 * 
 */
public class ThreadExecutor {

	private static final int CORE_POOL_SIZE = 4;
	private static final int MAXIMUM_POOL_SIZE = 50;
	private static final int KEEP_ALIVE = 10;
	private static final String TAG = ThreadExecutor.class.toString();

	/**
	 * Bounded to 50 entries: once the queue is full and all 50 threads are busy, execute rejects
	 * the task, which under the default policy throws RejectedExecutionException, so at most 100
	 * tasks are pending or running.
	 */
	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(
			50);
	/**
	 * An {@link ThreadFactory} implementation for ThreadExecutor.
	 */

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(final Runnable r) {
			// Numbers the threads this factory creates from 1 upward, e.g. "ThreadExecutor #1",
			// then "ThreadExecutor #2".
			String threadName = "ThreadExecutor #" + mCount.getAndIncrement();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on the worker thread so only it gets the lowest priority
					Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
					r.run();
				}
			}, threadName);
			return thread;
		}
	};

	/**
	 * Thread pool executor shared by all tasks.
	 */

	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			sWorkQueue, sThreadFactory);

	public static void runTask(Runnable task) {
		// The task runs on a pool thread, not the caller's thread.
		sExecutor.execute(task);
	}

}
