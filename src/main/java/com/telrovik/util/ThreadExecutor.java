/*
 * Runs tasks on one shared pool of worker threads set to the lowest priority. Four threads stay
 * alive. Once they are busy, up to 50 tasks wait in the queue, and only a full queue adds threads,
 * up to 50 in total. Extra threads stop after 10 idle seconds. For example, 60 tasks submitted at
 * once run four, queue 50, and start six more threads. With 50 running and 50 queued, execute
 * throws RejectedExecutionException.
 */
package com.telrovik.util;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadExecutor {
	
	private static final String TAG = ThreadExecutor.class.toString();

	private static final int CORE_POOL_SIZE = 4;
	private static final int MAXIMUM_POOL_SIZE = 50;
	private static final int KEEP_ALIVE = 10;	

	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(50);

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);
		
		public Thread newThread(final Runnable r) {
			// The counter starts at 1, so threads are named ThreadExecutor #1, #2 and so on across
			// the life of the pool.
			String threadName = "ThreadExecutor #" + mCount.getAndIncrement();
			// Lower the priority inside the worker thread, not in the calling thread
			Thread thread =  new Thread(new Runnable() {
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
					r.run();
				}
			}, threadName);
			return thread;
		}
	};
	
	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
			MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sWorkQueue,
			sThreadFactory);


	public static void runTask(Runnable task) {
		sExecutor.execute(task);
	}
}
