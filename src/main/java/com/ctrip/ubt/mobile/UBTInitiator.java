package com.ctrip.ubt.mobile;

import android.content.Context;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.mobilev2.upload.Sender;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the SDK's pipeline once per process: the runtime context with its config, the boot-time
 * trim of the local store and the two upload loops (REALTIME and NORMAL).
 */
public class UBTInitiator {

    private static final String LOG_TAG = "UBTMobileAgent-UBTInitiator";
    private static final UBTInitiator INSTANCE = new UBTInitiator();
    private final AtomicBoolean started = new AtomicBoolean(false);
    private int actionTagKeyId = 0;
    private int actionTagKeyIdRN = 0;

    private UBTInitiator() {
    }

    public static UBTInitiator getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call starts anything. No remote config address is known, so the config is
     * the one stored on the device. The boot-time trim runs in the main process only; every
     * process runs the upload loops, which send only from the upload process.
     */
    public void initializeUBT(Context context, boolean runInMainProcess, Environment env) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        DispatcherContext.getInstance().initContextAndConfigURL(appContext, "");
        DispatcherContext.getInstance().startLoadConfig();

        actionTagKeyId = idNamed(appContext, Constant.ubtAutoActionTagKey);
        actionTagKeyIdRN = idNamed(appContext, Constant.ubtAutoActionTagKeyRN);

        if (runInMainProcess) {
            UBTThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        DBManager.checkLocalDBForAppBoot();
                    } catch (Throwable t) {
                        LogCatUtil.e(LOG_TAG, t.getMessage(), t);
                    }
                }
            });
        }
        UBTThreadPool.execute(new Sender(UBTPriorityType.REALTIME), true);
        UBTThreadPool.execute(new Sender(UBTPriorityType.NORMAL), true);
        LogCatUtil.i(LOG_TAG, "UBT started, env:" + env + ", main process:" + runInMainProcess);
    }

    /**
     * The view tag key whose value labels a tapped view in the auto action path; 0 when the app
     * defines no id resource of that name.
     */
    public int getUBTActionTagKeyId() {
        return actionTagKeyId;
    }

    /**
     * Same as getUBTActionTagKeyId, for React Native views.
     */
    public int getUBTActionTagKeyIdRN() {
        return actionTagKeyIdRN;
    }

    private static int idNamed(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, "id", context.getPackageName());
        } catch (Throwable t) {
            return 0;
        }
    }
}
