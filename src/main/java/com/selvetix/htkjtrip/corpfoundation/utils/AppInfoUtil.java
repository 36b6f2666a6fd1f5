/*
 * Static helpers that read facts about the running app from Android system services and the
 * package manager. They cover the channel meta-data, the version name, the debuggable flag, the
 * top task's activity, the current process name and whether a given process is in the foreground.
 * The process checks build on getProcessName by comparing its result with the package name plus a
 * ":suffix". Several methods use the shared CorpContextHolder context rather than a passed one,
 * and most swallow failures and return an empty, null or false result.
 */
package com.selvetix.htkjtrip.corpfoundation.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;

import java.util.List;

public class AppInfoUtil {

    private static final String VERSIONNAMEADDEDFORSAMSUNG = "ctch1";

    /**
     * 获取渠道号
     */
    public static String getMarketChannel() {
        // A failed lookup, such as absent meta-data, throws inside the try and leaves this empty
        // string as the result.
        String channel = "";
        try {
            String key = "CHANNEL_KEY";
            channel = CorpContextHolder.getContext()
                    .getPackageManager().getApplicationInfo(CorpContextHolder.getContext().getPackageName(),
                            PackageManager.GET_META_DATA).metaData.getString(key);

            // A null string means CHANNEL_KEY was not stored as a string, so it is read again as
            // an int. A missing key gives getInt's default of 0, so the channel becomes "0".
            if (channel == null) {
                channel = String.valueOf(CorpContextHolder.getContext().getPackageManager()
                        .getApplicationInfo(CorpContextHolder.getContext().getPackageName(),
                                PackageManager.GET_META_DATA).metaData.getInt(key));
            }
        } catch (Exception e) {
        }
        // A non-empty channel is prefixed with the package name and lowercased: package
        // com.example.app with channel "Store" gives "com.example.app.store".
        if (!TextUtils.isEmpty(channel)) {
            channel = ((CorpContextHolder.getApplication()).getPackageName() + "." + channel)
                    .toLowerCase();
        }
        return channel;
    }


    /**
     * get current process name
     */
    public static String getProcessName(final Context context) {
        // The result is the name of the running process whose pid matches this one, or "" when the
        // service, the list or a match is missing.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return processName;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = manager.getRunningAppProcesses();
        if (runningAppProcessInfos == null) {
            return processName;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfos) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * 获取栈顶Activity
     */
    public static String getTopActivity(Activity mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, and the result is its top activity's full ComponentName
        // string, or null when no task is returned.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty())
            return runningTaskInfos.get(0).topActivity.toString();
        else
            return null;
    }

    public static String getTopActivityName(Context context) {
        ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty())
            return runningTaskInfos.get(0).topActivity.getShortClassName();
        else
            return null;
    }

    /**
     * get the versionName of the application
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            // replace removes every occurrence of the suffix constant, not only the one at the
            // end, so "1.0" plus the suffix gives "1.0".
            if (versionName.endsWith(VERSIONNAMEADDEDFORSAMSUNG)) {
                versionName = versionName.replace(VERSIONNAMEADDEDFORSAMSUNG, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 判断程序是否是debug方式打包的
     *
     * @return boolean
     */
    public static boolean isApkDebugable() {
        boolean debugable;
        try {
            ApplicationInfo info = CorpContextHolder.getContext().getApplicationInfo();
            // The app counts as debuggable when the FLAG_DEBUGGABLE bit is set in the application
            // flags; any failure reading them yields false.
            debugable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            debugable = false;
        }
        return debugable;
    }


    /**
     * 检测当前app是否处于前台
     */
    public static boolean isAppOnForeground() {
        ActivityManager mActivityManager = (ActivityManager) CorpContextHolder.getContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcess = mActivityManager.getRunningAppProcesses();
        if (appProcess == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcess) {
            // Only the process with this fixed name is checked, and it must have foreground
            // importance.
            if (appProcessInfo.processName.equals("ctrip.android.view")) {
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        // The main process has exactly the package name, with no ":suffix". An unknown name ("")
        // never matches, so this returns false.
        if (processName.equals(context.getPackageName())) {
            return true;
        }

        return false;
    }

    public static boolean isRomteProcess(Context context) {
        try {
            String processName = getProcessName(context);
            // These five ":suffix" names count as remote processes. Any other name, or an
            // exception while checking, gives false.
            if (processName.equals(context.getPackageName() + ":remote")
                    || processName.equals(context.getPackageName() + ":pushsdk.v1")
                    || processName.equals(context.getPackageName() + ":pushservice")
                    || processName.equals(context.getPackageName() + ":publicproduct")
                    || processName.equals(context.getPackageName() + ":cdexopt")) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isPublicProductProcess(Context context) {
        try {
            String processName = getProcessName(context);
            return processName.equals(context.getPackageName() + ":publicproduct");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPushServiceProcess(Context context) {
        try {
            String processName = getProcessName(context);
            return processName.equals(context.getPackageName() + ":pushservice");
        } catch (Exception e) {
            return false;
        }
    }
}
