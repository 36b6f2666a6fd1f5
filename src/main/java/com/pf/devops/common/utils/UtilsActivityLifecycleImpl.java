package com.pf.devops.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * @describe Activity生命周期监听：统计已启动的Activity，App在前台与后台之间切换时通知监听者。
 * The app is in the foreground while at least one of its activities is started. An activity that
 * was already started when init ran is not counted, so its stop does not send the app to the
 * background. The app's return to the foreground is told only after it went to the background:
 * its own start is no such switch.
 */
public final class UtilsActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {

    public interface OnAppStatusChangedListener {
        void onChanged(boolean isBackground);
    }

    private static final UtilsActivityLifecycleImpl INSTANCE = new UtilsActivityLifecycleImpl();

    private static Application registeredApp;
    private static volatile OnAppStatusChangedListener appStatusChangeListener;

    private final Set<Integer> startedActivities = new HashSet<>();
    private boolean inBackground;

    private UtilsActivityLifecycleImpl() {
    }

    /**
     * Registers the callbacks on the application; a second call with the same application does
     * nothing, another application takes its place.
     */
    public static synchronized void init(Application app) {
        if (app == null || app == registeredApp) return;
        if (registeredApp != null) {
            registeredApp.unregisterActivityLifecycleCallbacks(INSTANCE);
        }
        INSTANCE.startedActivities.clear();
        INSTANCE.inBackground = false;
        registeredApp = app;
        app.registerActivityLifecycleCallbacks(INSTANCE);
    }

    public static void setAppStatusChangeListener(OnAppStatusChangedListener listener) {
        appStatusChangeListener = listener;
    }

    private static void notifyStatus(boolean isBackground) {
        OnAppStatusChangedListener listener = appStatusChangeListener;
        if (listener != null) {
            listener.onChanged(isBackground);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities.add(System.identityHashCode(activity)) && inBackground) {
            inBackground = false;
            notifyStatus(false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities.remove(System.identityHashCode(activity)) && startedActivities.isEmpty()) {
            inBackground = true;
            notifyStatus(true);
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
