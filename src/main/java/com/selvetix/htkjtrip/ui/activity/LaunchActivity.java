/*
 * Decides the first screen after launch from the isFirst flag in the private data preferences.
 * Returning users go straight to the guide route, and this activity finishes once navigation
 * arrives. On a first run a privacy dialog is shown instead. Accepting it (the dialog reports
 * right) sets isFirst to 1, fills the device and log-session globals, stores the push token, turns
 * on the LBSDK flag and SDK, and then opens the guide with the production url and localized guide
 * images. Any other answer finishes the activity.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.MainApplication;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.model.handler.NativeStorage;
import com.selvetix.htkjtrip.ui.dialog.ConcealDialog;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.SPUtils;
import com.travel.crec.android.R;

import java.util.ArrayList;
import java.util.UUID;

/**
 * LaunchActivity启动页面
 **/

public class LaunchActivity extends BaseCorpActivity {
    private final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Guide image resource ids. They are filled only on the accept path and passed as the
     * guidePages extra, so the returning-user route carries no image list.
     */
    private ArrayList<Integer> pictures = new ArrayList<>();
    private MainApplication myApplication;

    /**初始化
     */
    private void init() {
        SharedPreferences data = getSharedPreferences("data", Context.MODE_PRIVATE);
        String isFirst = data.getString("isFirst", "0");

        // The default of 0 treats a missing key as a first run, and an empty stored value is
        // treated the same way.
        if (TextUtils.isEmpty(isFirst) || isFirst.equals("0")) {

            showPolicy();//判断是否为首次开启应用

        } else {

            //进入引导页面在GuideActivity
            ARouter.getInstance().build("/Business/GuideActivity").navigation(LaunchActivity.this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    LaunchActivity.this.finish();
                }
            });

        }
    }

    /**
     * 引导页的图片
     */
    private void initGuidePage() {

        //中文
        if (Config.CURRENT_LANGUAGE.equals("chs") || Config.CURRENT_LANGUAGE.equals("cht")) {

            // chs and cht share the Chinese images; any other language code gets the English set.
            pictures.add(R.drawable.bg_splash_guide_1);
            pictures.add(R.drawable.bg_splash_guide_2);
            pictures.add(R.drawable.bg_splash_guide_3);

        } else {

            //英文
            pictures.add(R.drawable.bg_splash_guide_1_en);
            pictures.add(R.drawable.bg_splash_guide_2_en);
            pictures.add(R.drawable.bg_splash_guide_3_en);

        }

    }


    /**
     * 隐私协议
     */
    private void showPolicy() {

        Dialog alertDialog = new ConcealDialog(LaunchActivity.this, s -> {

            if (s.equals("right")) {

                //本地存储
                SharedPreferences data = getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = data.edit();
                //存入数据
                editor.putString("isFirst", "1");
                editor.apply();

                //存入设备号以及类型
                CorpConfig.GLOBAL_DEVICE_NO = AppUtils.getDeviceNO(LaunchActivity.this);
                CorpConfig.GLOBAL_DEVICE_NO_TYPE = AppUtils.getDeviceNOType();

                // init log session
                Config.LOG_SESSION = UUID.randomUUID().toString();

                //初始化推送
                NativeStorage.setValueToStorage("push_token", CorpConfig.PUSH_TOKEN);

                SPUtils.getInstance().put("initLBSDK",true);

                myApplication.initLBSDK();

                initGuidePage();

                //进入引导页面在GuideActivity
                ARouter.getInstance().build("/Business/GuideActivity")
                        .withString("url", CorpConfig.PRODUCTION_URL)
                        .withIntegerArrayList("guidePages", pictures)
                        .navigation(LaunchActivity.this, new NavCallback() {
                            @Override
                            public void onArrival(Postcard postcard) {
                                LaunchActivity.this.finish();
                            }
                        });

            } else {

                finish();

            }

        });

        alertDialog.show();//显示
        // Non-cancelable, so back presses and outside taps cannot dismiss it; only the dialog's
        // callback ends this step.
        alertDialog.setCancelable(false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        // Assigned before init because the accept path in showPolicy calls initLBSDK on it.
        myApplication = (MainApplication) getApplicationContext();
        init();

    }

}
