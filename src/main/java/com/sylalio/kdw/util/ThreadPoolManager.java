/*
 * Runs submitted tasks on one static ThreadPoolExecutor shared by all callers, with named threads.
 * Tasks are handed over through execute and cannot be cancelled or awaited from here.
 */
package com.sylalio.kdw.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理
 */
public class ThreadPoolManager {
    private static int CORE_POOL_SIZE = 5;
    private static int MAX_POOL_SIZE = 100;
    /**
     * The unit is TimeUnit.SECONDS, so threads beyond the core count wait 10000 seconds idle
     * before ending.
     */
    private static int KEEP_ALIVE_TIME = 10000;
    /**
     * The pool grows past 5 core threads only once this queue of 10 is full. With 100 threads
     * running and the queue full, execute throws RejectedExecutionException under the default
     * policy.
     */
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            // Thread names carry a counter starting at 0, so the first thread ends in ":0".
            return new Thread(runnable, "myThreadPool thread:" + this.threadNumber.getAndIncrement());
        }
    };

    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
            TimeUnit.SECONDS, workQueue, threadFactory);

    private ThreadPoolManager() {
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}
