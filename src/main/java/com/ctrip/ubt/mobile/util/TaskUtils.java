package com.ctrip.ubt.mobile.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared background executor.
 */
public class TaskUtils {

    private TaskUtils() {
    }

    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
