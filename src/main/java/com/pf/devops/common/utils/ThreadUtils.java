package com.pf.devops.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @describe 线程工具类：后台执行Task，回调onSuccess/onFail/onCancel（在执行该Task的后台线程上）。
 */
public final class ThreadUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** One thread shared by executeBySingle and executeBySingleAtFixRate, so their tasks run in order. */
    private static volatile ScheduledExecutorService singlePool;
    private static final Map<Integer, ExecutorService> FIXED_POOLS = new ConcurrentHashMap<>();

    private ThreadUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void runOnUiThreadDelayed(final Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static <T> void executeBySingle(final Task<T> task) {
        task.setFuture(getSinglePool().submit(task));
    }

    /**
     * Runs the task now and then every period until it is cancelled. A run that throws goes to
     * onFail and the next run still comes.
     */
    public static <T> void executeBySingleAtFixRate(final Task<T> task, long period, TimeUnit unit) {
        task.setFuture(getSinglePool().scheduleAtFixedRate(task, 0, period, unit));
    }

    /**
     * Runs the task on a pool of the given size; pools are kept per size.
     */
    public static <T> void executeByFixed(int size, final Task<T> task) {
        ExecutorService pool = FIXED_POOLS.get(size);
        if (pool == null) {
            synchronized (FIXED_POOLS) {
                pool = FIXED_POOLS.get(size);
                if (pool == null) {
                    pool = Executors.newFixedThreadPool(size, new DaemonFactory("devops-fixed-" + size));
                    FIXED_POOLS.put(size, pool);
                }
            }
        }
        task.setFuture(pool.submit(task));
    }

    private static ScheduledExecutorService getSinglePool() {
        if (singlePool == null) {
            synchronized (ThreadUtils.class) {
                if (singlePool == null) {
                    singlePool = Executors.newSingleThreadScheduledExecutor(new DaemonFactory("devops-single"));
                }
            }
        }
        return singlePool;
    }

    private static final class DaemonFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        DaemonFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }

    public abstract static class Task<T> implements Runnable {

        private volatile boolean cancelled;
        private volatile Future<?> future;

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        @Override
        public void run() {
            if (cancelled) return;
            T result;
            try {
                result = doInBackground();
            } catch (Throwable t) {
                if (!cancelled) onFail(t);
                return;
            }
            if (!cancelled) onSuccess(result);
        }

        /**
         * Stops the task: a waiting run never starts, a repeating task runs no more, and the
         * result of a run in progress is not delivered. onCancel is called once.
         */
        public void cancel() {
            if (cancelled) return;
            cancelled = true;
            Future<?> f = future;
            if (f != null) {
                f.cancel(false);
            }
            onCancel();
        }

        private void setFuture(Future<?> future) {
            this.future = future;
            if (cancelled) {
                future.cancel(false);
            }
        }
    }
}
