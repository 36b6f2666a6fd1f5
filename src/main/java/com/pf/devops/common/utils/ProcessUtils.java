package com.pf.devops.common.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * @describe 进程工具类
 */
public final class ProcessUtils {

    private ProcessUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The main process is the one named exactly after the package; other processes carry a
     * ":name" suffix. False before AppUtils.init.
     */
    public static boolean isMainProcess() {
        Application app = AppUtils.getApp();
        if (app == null) return false;
        return app.getPackageName().equals(getCurrentProcessName(app));
    }

    /**
     * The name of this process from the running-process list, falling back to
     * Application.getProcessName() (API 28+); "" when neither knows it.
     */
    private static String getCurrentProcessName(Application app) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid && process.processName != null) {
                        return process.processName;
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null) return name;
        }
        return "";
    }
}
