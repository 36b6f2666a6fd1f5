package com.selvetix.htkjtrip.config;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.lzy.okgo.OkGo;
import com.pf.devops.Analysis;
import com.pf.devops.common.LBMobileSdk;
import com.pf.devops.common.utils.AppUtils;
import com.pf.devops.common.utils.MetaDataUtils;
import com.pf.devops.nettrace.NetTrace;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.Env;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.SharedPreferenceUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.Utils;
import com.selvetix.htkjtrip.model.exception.CrashExceptionHandler;
import com.selvetix.htkjtrip.model.http.HttpApis;
import com.selvetix.htkjtrip.util.SPUtils;

import java.util.UUID;

/**
 * The app's start. Every launch sets up what the screens read first: the context holders (which
 * also track the activities), the server setting, the language, ARouter, OkGo's client and the
 * crash handler. Once the user has accepted the privacy policy (the "initLBSDK" flag LaunchActivity
 * stores), each launch also does what LaunchActivity does on acceptance: the device number, the
 * log session and the SDKs of initLBSDK, and sends the crash reports an earlier run left. In debug
 * (Env.isDebug) CorpLog also writes to the log database.
 */
public class MainApplication extends Application {

    /**
     * Connect, read and write timeout of the app's OkGo client, in ms.
     */
    private static final long HTTP_TIMEOUT = 30000;

    @Override
    public void onCreate() {
        super.onCreate();
        CorpContextHolder.init(this);
        if (Env.isDebug) {
            CorpLog.initLogDb(this);
        }
        CorpConfig.init(this);
        CorpConfig.applyServerSetting();
        initLanguage();
        ARouter.init(this);
        OkGo.getInstance().init(this).setOkHttpClient(HttpApis.createCustomHttpClient(HTTP_TIMEOUT));
        CrashExceptionHandler.getInstance().init(this);

        if (SPUtils.getInstance().getBoolean("initLBSDK")) {
            CorpConfig.GLOBAL_DEVICE_NO = com.selvetix.htkjtrip.util.AppUtils.getDeviceNO(this);
            CorpConfig.GLOBAL_DEVICE_NO_TYPE = com.selvetix.htkjtrip.util.AppUtils.getDeviceNOType();
            Config.LOG_SESSION = UUID.randomUUID().toString();
            initLBSDK();
            CrashExceptionHandler.getInstance().uploadCrashLog();
        }
    }

    /**
     * The system's language, and the current one: the language the user chose in the app
     * (kept as "app_language"), else the system's.
     */
    private void initLanguage() {
        DeviceUtils.shouldUpdateAppLanguage(Utils.getSystemLanguage(), true);
        String appLanguage = SharedPreferenceUtils.getString("app_language", null);
        if (!TextUtils.isEmpty(appLanguage)) {
            Config.CURRENT_LANGUAGE = appLanguage;
        }
    }

    /**
     * Starts the SDKs that wait for the user's consent to the privacy policy: the devops SDK
     * (configuration from the manifest's meta-data com.pf.devops.*, then the start-up record, app
     * start analysis and the network trace upload; the system property "crec.server", when set,
     * replaces the server URL) and the analytics SDK.
     */
    public void initLBSDK() {
        AppUtils.init(this);
        LBMobileSdk.INSTANCE
                .withAppId(MetaDataUtils.getAppId())
                .withAppSecret(MetaDataUtils.getAppSecret())
                .withAppChannel(MetaDataUtils.getAppChannel())
                .withServerUrl(System.getProperty(CorpConfig.SERVER_SETTING, MetaDataUtils.getServerUrl()))
                .preInit(this);
        LBMobileSdk.INSTANCE.init();
        Analysis.INSTANCE.init();
        NetTrace.INSTANCE.init();
        UBTMobileAgent.getInstance().init(this, getPackageName(), "", true, Environment.PRD);
    }
}
