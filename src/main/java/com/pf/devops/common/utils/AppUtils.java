/*
 * Static store for the app's Application plus read-only queries about the app, device and screen.
 * init must run first, because most getters dereference the stored Application and fail with a
 * NullPointerException while it is null. getAndroidID resolves a device identifier in a fixed
 * order, from an SDK-supplied value, to a cached value, to a persisted random UUID, and finally to
 * the system ANDROID_ID. Several lookups turn failures into sentinels: "", -1, false or null.
 */
package com.pf.devops.common.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.pf.devops.common.LBMobileSdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

/**
 * app相关信息
 */
public class AppUtils {
    /**
     * Set by the first init call only; later calls cannot replace it.
     */
    private static Application sApplication;
    private static long startTime;

    static {
        // Taken when the class is first initialised, i.e. the first use of AppUtils, in
        // milliseconds since the epoch.
        startTime = System.currentTimeMillis();
    }

    /**
     * Return the application name.
     *
     * @return the application name
     */
    @NonNull
    public static String getAppName() {
        return getAppName(getApp().getPackageName());
    }

    /**
     * Return the application's version code.
     *
     * @return the application's version code
     */
    public static int getAppVersionCode() {
        return getAppVersionCode(getApp().getPackageName());
    }

    /**
     * Return the application's version name.
     *
     * @return the application's version name
     */
    public static String getAppVersionName() {
        // Reads sApplication directly, which holds the same value getApp returns.
        return getAppVersionName(sApplication.getPackageName());
    }

    /**
     * Init utils.
     * <p>Init it in the class of Application.</p>
     *
     * @param context context
     */
    public static void init(@NonNull Context context) {
        // Going through getApplicationContext means an Activity context still stores the
        // Application, not the Activity.
        init((Application) context.getApplicationContext());
    }

    private AppUtils() {
        // Blocks instantiation even through reflection, since the class only has static members.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static boolean canReadLogs() {
        return checkHasPermission("android.permission.READ_LOGS");
    }

    private static boolean checkHasPermission(String permission) {
        // A null, empty or whitespace-only name returns false without a package lookup.
        if (permission != null && permission.trim().length() > 0) {
            try {
                // Compares against the permissions requested in the manifest, so true means the
                // permission is declared, not that it was granted.
                String[] pers = getAppPermissions(getApp().getPackageName());
                if (pers == null) {
                    return false;
                } else {
                    for (String p : pers) {
                        if (permission.equals(p)) {
                            return true;
                        }
                    }
                    return false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public static Application getApp() {
        return sApplication;
    }


    public static String[] getAppPermissions(String packageName) {
        PackageInfo info = null;
        try {
            PackageManager pm = getApp().getPackageManager();
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in; a failed lookup
            // leaves info null.
            info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null both when the lookup failed and when the package declares no permissions.
        String[] permissions = info == null ? null : info.requestedPermissions;
        return permissions;
    }

    /**
     * Return the application name.
     *
     * @param packageName The name of the package.
     * @return the application name
     */
    @NonNull
    public static String getAppName(String packageName) {
        if (TextUtils.isEmpty(packageName)) return "";
        try {
            PackageManager pm = getApp().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi != null ? pi.applicationInfo.loadLabel(pm).toString() : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Return the application's version code.
     *
     * @param packageName The name of the package.
     * @return the application's version code
     */
    public static int getAppVersionCode(String packageName) {
        // -1 marks a blank name, a missing package or a null PackageInfo.
        if (StringUtils.isSpace(packageName)) return -1;
        try {
            PackageManager pm = getApp().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi == null ? -1 : pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Return the application's version name.
     *
     * @param packageName The name of the package.
     * @return the application's version name
     */
    public static String getAppVersionName(String packageName) {
        if (StringUtils.isSpace(packageName)) return "";
        try {
            PackageManager pm = sApplication.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi == null ? null : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }


    public static void init(@NonNull Application app) {
        if (sApplication == null) {
            // The first Application stored wins, so repeated init calls are harmless no-ops.
            sApplication = app;

        }
    }


    /**
     * 获取设备ID
     */
    public static String getAndroidID() {

        // Order of precedence: an ID set on the SDK, then the ID cached under "devopsAndroidID",
        // then the pre-init UUID, then the system ANDROID_ID.
        if (!TextUtils.isEmpty(LBMobileSdk.INSTANCE.getDeviceId()))
            return LBMobileSdk.INSTANCE.getDeviceId();

        if (!TextUtils.isEmpty(SPUtils.getInstance().getString("devopsAndroidID", "")))
            return SPUtils.getInstance().getString("devopsAndroidID", "");

        // Before SDK init, a random 32-hex-character UUID is stored under "devopsUUID", a
        // different key from the one used after init. This means the ID returned can change once
        // the SDK is initialised.
        if (!LBMobileSdk.INSTANCE.sdkIsInit()){
            LogUtils.w("devops未初始化，设备ID当前使用的为uuid!!");
            String deviceNo= SPUtils.getInstance().getString("devopsUUID");
            if (TextUtils.isEmpty(deviceNo)){
                deviceNo= UUID.randomUUID().toString().replaceAll("-","");
                SPUtils.getInstance().put("devopsUUID",deviceNo);
            }
            return deviceNo;
        }
        String androidId = Settings.Secure.getString(AppUtils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ID, or one containing either listed pattern, is replaced by a fresh hyphen-free
        // UUID. It is cached under "devopsAndroidID", so later calls return it through the second
        // check.
        if (TextUtils.isEmpty(androidId) || androidId.contains("123456") || androidId.contains("0000000000000000")) {
            LogUtils.i("androidid为uuid");
            String deviceNo = UUID.randomUUID().toString().replaceAll("-", "");
            SPUtils.getInstance().put("devopsAndroidID", deviceNo);
            return deviceNo;
        } else {
            // A usable system ID is cached too, so later calls skip the Settings lookup.
            SPUtils.getInstance().put("devopsAndroidID", androidId);
        }
        return androidId;
    }


    /**
     * Return the application's file md5
     *
     * @return the application's file md5
     */
    public static String getCurrentAppFileMd5() {
        try {
            // sourceDir is the path of the installed base APK. Its MD5 is returned lower-cased,
            // and any exception gives "".
            ApplicationInfo applicationInfo = getApp().getPackageManager().getApplicationInfo(getApp().getPackageName(), 0);
            String filePath = applicationInfo.sourceDir;
            String md5 = FileUtils.getFileMD5ToString(filePath).toLowerCase(Locale.ROOT);
            return md5;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //获取当前手机的设备型号
    public static String getDeviceName() {
        // Build.MODEL is the result only if the reflective lookup throws.
        String marketName = Build.MODEL;
        try {
            @SuppressLint("PrivateApi")
            Class<?> cls = Class.forName("android.os.SystemProperties");

            //参数类型
            Class<?>[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = String.class;

            //参数值
            Object[] valueArgs = new Object[2];
            // SystemProperties.get(key, default) with "" as the default returns "" for a property
            // that is not set.
            valueArgs[0] = "ro.product.marketname";
            valueArgs[1] = "";
            //获取方法
            Method get = cls.getDeclaredMethod("get", typeArgs);
            // get is static, so the receiver passed to invoke is ignored.
            marketName = (String) get.invoke(cls, valueArgs);

            // Falls back to "ro.product.model". If that is also unset the result is "", not
            // Build.MODEL.
            if (TextUtils.isEmpty(marketName)) {
                valueArgs[0] = "ro.product.model";
                marketName = (String) get.invoke(cls, valueArgs);
            }
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            LogUtils.d(e.toString());
        }
        return marketName;
    }

    public static String getDevopsVersionName() {
        // A fixed literal, independent of the host app's package data.
        return "1.0.26";
    }


    public static int getScreenHeight() {

        // getRealSize gives the full physical display size including system bars, in pixels; -1 is
        // returned when no WindowManager is available.
        WindowManager systemService = (WindowManager) getApp().getSystemService(Context.WINDOW_SERVICE);
        if (systemService == null) {
            return -1;
        } else {
            Point deviceWH = new Point();
            systemService.getDefaultDisplay().getRealSize(deviceWH);
            return deviceWH.y;
        }
    }

    /**
     * Same measurement as getScreenHeight, returning the x dimension instead.
     */
    public static int getScreenWidth() {
        WindowManager systemService = (WindowManager) getApp().getSystemService(Context.WINDOW_SERVICE);
        if (systemService == null) {
            return -1;
        } else {
            Point deviceWH = new Point();
            systemService.getDefaultDisplay().getRealSize(deviceWH);
            return deviceWH.x;
        }
    }

    /**
     * Return the start time to the app.
     *
     * @return the app start time, measured in milliseconds.
     */

    public static long getStartTime() {
        return startTime;
    }


}
