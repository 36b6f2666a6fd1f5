package com.pf.devops;

import android.database.sqlite.SQLiteDatabase;

import com.pf.devops.common.LBMobileSdk;
import com.pf.devops.common.data.DataDBManager;
import com.pf.devops.common.utils.AppUtils;
import com.pf.devops.common.utils.ThreadUtils;
import com.pf.devops.nettrace.NetTrace;
import com.pf.devops.nettrace.db.NetTraceDBManager;
import com.pf.devops.nettrace.manager.NetDataPoolHandleImpl;
import com.pf.devops.nettrace.upload.NetTraceUploadManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric keeps static state across tests while each test has a new Application: this puts
 * the SDK's statics back to a fresh process (no Application, not initialised, databases of this
 * test's Application, no upload task running).
 */
public final class DevopsTestSupport {

    private DevopsTestSupport() {
    }

    public static void resetSdk() throws Exception {
        ThreadUtils.Task<?> task = (ThreadUtils.Task<?>) field(NetTraceUploadManager.class, "netTraceUploadTask")
                .get(NetTraceUploadManager.getInstance());
        if (task != null) {
            task.cancel();
        }
        NetTraceUploadManager.setInstance(new NetTraceUploadManager());
        field(AppUtils.class, "sApplication").set(null, null);
        field(LBMobileSdk.class, "isInit").set(null, false);
        field(Analysis.class, "isInit").set(null, false);
        field(NetTrace.class, "isInit").set(null, false);
        AppUtils.init(RuntimeEnvironment.getApplication());
        close(DataDBManager.getInstance().getDatabase());
        DataDBManager.Holder.dataDBManager = new DataDBManager();
        close(NetTraceDBManager.getInstance().getDatabase());
        NetTraceDBManager.Holder.netTraceDBManager = new NetTraceDBManager();
        NetDataPoolHandleImpl.getInstance().clearDataPool();
    }

    private static void close(SQLiteDatabase database) {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Polls until the condition gives a non-null value, for up to 10 seconds. */
    public static <T> T await(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            T value = condition.call();
            if (value != null) {
                return value;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the tasks queued on the SDK's single thread before this call have run. */
    public static void awaitSingleThreadTasks() throws InterruptedException {
        CountDownLatch after = new CountDownLatch(1);
        ThreadUtils.executeBySingle(new ThreadUtils.Task<Void>() {
            @Override
            public Void doInBackground() {
                after.countDown();
                return null;
            }

            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(Throwable t) {
            }
        });
        if (!after.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("timed out waiting");
        }
    }
}
