package com.ctrip.ubt.mobile.metric;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.TimeUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches the main thread when the ANR_TRACK switch covers this device: a main thread that does
 * not run a posted task within 5 s is reported as the metric fx.ubt.mobile.appanr, whose value is
 * how long it stayed blocked (ms), tagged with its stack at the time.
 */
public class ANRMetric {

    private static final long ANR_TIMEOUT = 5000;
    private static final AtomicBoolean WATCHING = new AtomicBoolean(false);

    private ANRMetric() {
    }

    public static void startANRWatch() {
        if (!DispatcherContext.getInstance().switchANRTrack() || !WATCHING.compareAndSet(false, true)) {
            return;
        }
        UBTThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                watch();
            }
        }, true);
    }

    private static void watch() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        while (true) {
            final AtomicBoolean ran = new AtomicBoolean(false);
            long posted = SystemClock.uptimeMillis();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ran.set(true);
                }
            });
            TimeUtil.safeSleep(ANR_TIMEOUT);
            if (!ran.get()) {
                StringBuilder stack = new StringBuilder();
                for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                    stack.append(element).append('\n');
                }
                while (!ran.get()) {
                    TimeUtil.safeSleep(500);
                }
                Map<String, String> tags = new HashMap<String, String>();
                tags.put("stack", stack.toString());
                UBTMobileAgent.getInstance().sendMetric(Constant.Metric_Key_AppANR, SystemClock.uptimeMillis() - posted, tags);
            }
        }
    }
}
