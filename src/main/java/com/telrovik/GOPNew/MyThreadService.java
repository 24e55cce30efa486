/*
 * Lazily creates one shared holder that serves two separate thread pools: a fixed pool of ten
 * threads and a bounded ThreadPoolExecutor. getInstance checks for the holder without a lock and
 * checks again inside the synchronized syncInit, so concurrent first calls still create only one
 * object. Each pool is built on its first request and then kept in a static field.
 */
package com.telrovik.GOPNew;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *
 * 代表一個管理 ExecutorService 單件類別。
 */
public class MyThreadService {
    /*********************************************************************
     * Private Members
     *********************************************************************/
    // 代表一個單件類別實體物件。
    private static MyThreadService instance;

    // 代表一個固定大小的執行緒池。
    private static ExecutorService mExecutorService;
    private static ThreadPoolExecutor mThreadPoolExecutor;
    /**
     * Capacity five limits how many tasks can wait for the getThreadPool executor; once this queue
     * is full, the pool grows past its core size.
     */
    private  BlockingQueue<Runnable> mQueue = new ArrayBlockingQueue<Runnable>(5);   // 任務串行佇列
    private static final int COREPOOLSIZE = 5; // 核心執行緒數量，就算閒置，仍然保持存活的執行緒數
    // 代表可容納的最大執行緒數
    private static final int MAXIMUMPOOLSIZE = 10;
    // 代表存活時間，如果超過了 corePoolSize 的執行緒，在這種時間下會被終止。
    private static final long KEEPALIVETIME = 10L;

    /*********************************************************************
     * Constructors
     *********************************************************************/
    private MyThreadService() {
        super();
    }

    /*********************************************************************
     * Public Methods
     *********************************************************************/
    /**
     * 取得 ExecutorService 單件類別的實體物件。
     *
     * @return 回傳 ExecutorService 單件類別的實體物件。
     */
    public static MyThreadService getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    /**
     * 動態產生 ExecutorService 單件類別的實體物件。
     */
    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new MyThreadService();
        }
    }

    /**
     * 取得 ExecutorService 實體物件。
     */
    public ExecutorService getExecutorService() {
        if(mExecutorService==null)
            mExecutorService = Executors.newFixedThreadPool(10);
        return mExecutorService;
    }

    public ThreadPoolExecutor getThreadPool(){
        // With core 5, maximum 10 and this queue of 5, the first 5 concurrent tasks start core
        // threads, the next 5 wait in the queue, and the next 5 start extra threads. A 16th
        // concurrent task is refused by the default rejection policy with
        // RejectedExecutionException. Extra threads end after 10 idle seconds.
        if(mThreadPoolExecutor == null)
            mThreadPoolExecutor = new  ThreadPoolExecutor(
                    COREPOOLSIZE,
                    MAXIMUMPOOLSIZE,
                    KEEPALIVETIME,
                    TimeUnit.SECONDS,
                    mQueue);
        return mThreadPoolExecutor;
    }
}
