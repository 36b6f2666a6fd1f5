package com.selvetix.htkjtrip.config;

import android.app.Application;

import com.pf.devops.Analysis;
import com.pf.devops.common.LBMobileSdk;
import com.pf.devops.common.utils.AppUtils;
import com.pf.devops.common.utils.MetaDataUtils;
import com.pf.devops.nettrace.NetTrace;

public class MainApplication extends Application {

    /**
     * Starts the devops SDK (after the user accepted the privacy policy): configuration from the
     * manifest's meta-data com.pf.devops.*, then the start-up record, app start analysis and the
     * network trace upload. The system property "crec.server", when set, replaces the server URL.
     */
    public void initLBSDK() {
        AppUtils.init(this);
        LBMobileSdk.INSTANCE
                .withAppId(MetaDataUtils.getAppId())
                .withAppSecret(MetaDataUtils.getAppSecret())
                .withAppChannel(MetaDataUtils.getAppChannel())
                .withServerUrl(System.getProperty("crec.server", MetaDataUtils.getServerUrl()))
                .preInit(this);
        LBMobileSdk.INSTANCE.init();
        Analysis.INSTANCE.init();
        NetTrace.INSTANCE.init();
    }
}
