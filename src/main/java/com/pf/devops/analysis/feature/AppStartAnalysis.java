package com.pf.devops.analysis.feature;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pf.devops.common.data.DataContentProvider;
import com.pf.devops.common.data.DataOperationWrapper;
import com.pf.devops.common.data.DevopsDataApi;
import com.pf.devops.common.utils.AppUtils;
import com.pf.devops.common.utils.LogUtils;
import com.pf.devops.common.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * APP启动分析：App回到前台时记录$AppStart，离开前台超过session间隔后记录$AppEnd。
 * The app is in the foreground while at least one of its activities is started (the count is kept
 * in DataContentProvider). Going to the background stores the end data and the paused time; if
 * the app comes back within the session interval the session goes on and no event is tracked,
 * otherwise $AppEnd is tracked from the stored end data (also on the next start when the process
 * died before that) and the next start tracks $AppStart.
 */
public class AppStartAnalysis implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppStartAnalysis";
    private static final int DEFAULT_SESSION_INTERVAL_TIME = 30 * 1000;
    private static final AppStartAnalysis INSTANCE = new AppStartAnalysis();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Integer> startedActivities = new HashSet<>();
    private final Runnable appEndCheck = new Runnable() {
        @Override
        public void run() {
            if (startedActivities.isEmpty()) {
                trackAppEnd();
            }
        }
    };
    private Application application;

    private AppStartAnalysis() {
    }

    public static AppStartAnalysis getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the first day of use (read as $is_first_day by every event) and starts watching the
     * activities of the SDK's application.
     */
    public void init() {
        SPUtils sp = DataContentProvider.getSpUtils();
        if (TextUtils.isEmpty(sp.getString("first_day"))) {
            sp.put("first_day", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        startedActivities.clear();
        application = AppUtils.getApp();
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!startedActivities.add(System.identityHashCode(activity))) {
            return;
        }
        int count = DataOperationWrapper.getActivityStartCount();
        DataOperationWrapper.commitActivityStartCount(count + 1);
        if (count == 0) {
            onAppForeground(System.currentTimeMillis());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!startedActivities.remove(System.identityHashCode(activity))) {
            return;
        }
        int count = Math.max(0, DataOperationWrapper.getActivityStartCount() - 1);
        DataOperationWrapper.commitActivityStartCount(count);
        if (count == 0) {
            onAppBackground(System.currentTimeMillis());
        }
    }

    private void onAppForeground(long now) {
        handler.removeCallbacks(appEndCheck);
        int interval = DataOperationWrapper.getSessionIntervalTime(DEFAULT_SESSION_INTERVAL_TIME);
        boolean endPending = !TextUtils.isEmpty(DataOperationWrapper.getAppEndData());
        if (endPending && now - DataOperationWrapper.getAppPausedTime() <= interval) {
            // back within the session interval: the same session goes on
            DataOperationWrapper.commitAppEndData("");
            return;
        }
        if (endPending) {
            trackAppEnd();
        }
        boolean firstProcessStart = DataOperationWrapper.isFirstProcessStart();
        DataOperationWrapper.commitFirstProcessStart(false);
        DataOperationWrapper.commitAppStartTime(now);
        try {
            JSONObject properties = new JSONObject();
            properties.put("$resume_from_background", !firstProcessStart);
            properties.put("event_time", now);
            DevopsDataApi.getInstance().trackInternal("$AppStart", properties);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
    }

    private void onAppBackground(long now) {
        DataOperationWrapper.commitAppPausedTime(now);
        try {
            JSONObject endData = new JSONObject();
            endData.put("event_time", now);
            endData.put("event_duration", (now - DataOperationWrapper.getAppStartTime()) / 1000.0);
            endData.put("$lib_version", AppUtils.getDevopsVersionName());
            endData.put("$app_version", AppUtils.getAppVersionName());
            DataOperationWrapper.commitAppEndData(endData.toString());
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        handler.postDelayed(appEndCheck, DataOperationWrapper.getSessionIntervalTime(DEFAULT_SESSION_INTERVAL_TIME));
    }

    private void trackAppEnd() {
        String endData = DataOperationWrapper.getAppEndData();
        if (TextUtils.isEmpty(endData)) {
            return;
        }
        DataOperationWrapper.commitAppEndData("");
        try {
            DevopsDataApi.getInstance().trackInternal("$AppEnd", new JSONObject(endData));
        } catch (JSONException e) {
            LogUtils.e(TAG, "bad app end data: " + endData);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
