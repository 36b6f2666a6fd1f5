/*
 * Reads meta-data entries declared in the app's AndroidManifest through PackageManager with
 * GET_META_DATA. The instance overloads pass getClass() to the Class overloads, which build a
 * ComponentName for AppUtils.getApp() and look up activity, receiver or service info.
 * getMetaDataInApp reads the application-level bundle and backs the fixed-key getters for channel,
 * app id, secret and server URL. Every lookup catches its exceptions and returns "" on failure
 * instead of throwing.
 */
package com.pf.devops.common.utils;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import androidx.annotation.NonNull;

/**
 * @describe AndroidManifest声明文件中meta-data工具类
 */
public final class MetaDataUtils {

    /**
     * Keys are read from the application-level meta-data, not from any component.
     */
    private static final String METADATA_APPCHANNEL_KEY = "com.pf.devops.appChannel";
    private static final String METADATA_APPID_KEY = "com.pf.devops.appId";
    private static final String METADATA_APPSECRET_KEY = "com.pf.devops.appSecret";
    private static final String METADATA_SERVERURL_KEY = "com.pf.devops.serverUrl";



    /**
     * Throwing here also stops creation through reflection.
     */
    private MetaDataUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     *
     * 获取应用某个页面下Meta-Data配置数据
     * @return String
     */
    public static String getMetaDataInActivity(@NonNull Activity activity, @NonNull String key) {
        // getClass() yields the runtime class, so a subclass instance is looked up under its own
        // manifest entry.
        return getMetaDataInActivity(activity.getClass(), key);
    }

    /**
     *
     * 获取应用广播下Meta-Data配置数据
     * @return String
     */
    public static String getMetaDataInReceiver(@NonNull BroadcastReceiver receiver, @NonNull String key) {
        return getMetaDataInReceiver(receiver.getClass(), key);
    }

    /**
     *
     * 获取应用服务下Meta-Data配置数据
     * @return String
     */
    public static String getMetaDataInService(@NonNull Service service, @NonNull String key) {
        return getMetaDataInService(service.getClass(), key);
    }

    /**
     *
     * 获取应用某个页面下Meta-Data配置数据
     * @param cls Activity.class
     * @return String
     */
    public static String getMetaDataInActivity(@NonNull Class<? extends Activity> cls, @NonNull String key) {
        String msg = "";

        // 获取包管理器
        PackageManager pm = AppUtils.getApp().getPackageManager();

        // 获取ComponentName，第二个参数代表的是Activity或者Service等组件类
        ComponentName componentName = new ComponentName(AppUtils.getApp(), cls);

        // An undeclared component throws NameNotFoundException, and a component without meta-data
        // gives a null bundle whose get throws NullPointerException; both are caught and "" is
        // returned.
        try {
            // 获取ActivityInfo里的数据，GET_META_DATA代表组件（Activity或Service等）的MateData
            ActivityInfo info = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);

            // 获取配置在AndroidManifest的activity标签中的meta-data数据
            msg = String.valueOf(info.metaData.get(key));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     *
     * 获取应用某个广播下Meta-Data配置数据
     * @param cls BroadcastReceiver.class
     * @return String
     */
    public static String getMetaDataInReceiver(@NonNull Class<? extends BroadcastReceiver> cls, @NonNull String key) {
        String msg = "";

        // 获取包管理器
        PackageManager pm = AppUtils.getApp().getPackageManager();

        // 获取ComponentName，第二个参数代表的是Activity或者Service等组件类
        ComponentName componentName = new ComponentName(AppUtils.getApp(), cls);

        try {
            // 获取ActivityInfo里的数据，GET_META_DATA代表组件（Activity或Service等）的MateData
            ActivityInfo info = pm.getReceiverInfo(componentName, PackageManager.GET_META_DATA);

            // 获取配置在AndroidManifest的receiver标签中的meta-data数据
            msg = String.valueOf(info.metaData.get(key));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     *
     * 获取应用某个服务下Meta-Data配置数据
     * @param cls Service.class
     * @return String
     */
    public static String getMetaDataInService(@NonNull Class<? extends Service> cls, @NonNull String key) {
        String msg = "";

        // 获取包管理器
        PackageManager pm = AppUtils.getApp().getPackageManager();

        // 获取ComponentName，第二个参数代表的是Activity或者Service等组件类
        ComponentName componentName = new ComponentName(AppUtils.getApp(), cls);

        try {
            // 获取ServiceInfo里的数据，GET_META_DATA代表组件（Activity或Service等）的MateData
            ServiceInfo info = pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);

            // 获取配置在AndroidManifest的service标签中的meta-data数据
            msg = String.valueOf(info.metaData.get(key));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * 获取应用渠道
     */
    public static String getAppChannel() {
        String ret = getMetaDataInApp(METADATA_APPCHANNEL_KEY);
        // Falls back to "unknown" whenever StringUtils.isTrimEmpty accepts the looked-up value.
        if (StringUtils.isTrimEmpty(ret)) {
            ret = "unknown";
        }
        return ret;
    }

    /**
     * 获取APPID
     */
    public static String getAppId() {
        // No fallback here: a missing app id comes back as "".
        return getMetaDataInApp(METADATA_APPID_KEY);
    }

    public static String getAppSecret() {
        return getMetaDataInApp(METADATA_APPSECRET_KEY);
    }

    /**
     *
     * 获取应用Application下Meta-Data配置数据
     * @return String
     */
    public static String getMetaDataInApp(@NonNull String key) {

        String msg = "";

        // 包管理器
        PackageManager pm = AppUtils.getApp().getPackageManager();

        // 获取包名，GET_META_DATA不可缺少
        String pkg = AppUtils.getApp().getPackageName();

        // 获取AndroidManifest下application标签中的meta-data数据
        try {
            // The app's own package is queried, so a missing bundle, not a missing package, is the
            // usual failure.
            ApplicationInfo ainfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);

            // Checking for null first makes a missing key return "" rather than the text "null".
            if (ainfo.metaData.get(key) != null) {
                // Numeric manifest values are stored as numbers, so android:value="123" comes back
                // as "123".
                msg = String.valueOf(ainfo.metaData.get(key));
            }
        } catch (Exception e) {
            // A manifest with no meta-data at all lands here, because get on the null bundle
            // throws; the key is reported at error level.
            LogUtils.e("metadata中不存在" + key);
        }

        return msg;
    }

    public static String getServerUrl() {
        // Like getAppId, returns "" when the key is absent.
        return getMetaDataInApp(METADATA_SERVERURL_KEY);
    }
}
