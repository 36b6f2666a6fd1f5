package com.selvetix.htkjtrip.corpfoundation.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the Application and a Handler on the main thread. init() is called first thing when the
 * app starts; it also feeds ActivityStack from the app's activity lifecycle.
 */
public final class CorpContextHolder {

    private static Application application;
    private static Handler uiHandler;

    private CorpContextHolder() {
    }

    public static synchronized void init(Application app) {
        if (app == null || app == application) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(ActivityStack.Instance());
        }
        ActivityStack.Instance().clear();
        application = app;
        app.registerActivityLifecycleCallbacks(ActivityStack.Instance());
    }

    public static Context getContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    public static synchronized Handler getUIHandler() {
        if (uiHandler == null || uiHandler.getLooper() != Looper.getMainLooper()) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }
}
