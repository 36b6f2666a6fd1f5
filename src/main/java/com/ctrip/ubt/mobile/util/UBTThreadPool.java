package com.ctrip.ubt.mobile.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's background threads: short tasks share a small pool, and loops that never end (the
 * save task, the upload loops) get a thread of their own so they cannot starve the pool. All are
 * daemon threads.
 */
public class UBTThreadPool {

    private static final AtomicInteger COUNT = new AtomicInteger(0);
    private static final ThreadFactory FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "UBT-" + COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    };
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), FACTORY);

    static {
        POOL.allowCoreThreadTimeOut(true);
    }

    private UBTThreadPool() {
    }

    public static void execute(Runnable task) {
        execute(task, false);
    }

    public static void execute(Runnable task, boolean longRunning) {
        if (longRunning) {
            FACTORY.newThread(task).start();
        } else {
            POOL.execute(task);
        }
    }
}
