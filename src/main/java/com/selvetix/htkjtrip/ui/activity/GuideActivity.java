/*
 * On creation, fetches the server's H5 version string and stores it under key_h5version, or the
 * current time in milliseconds when the response is empty. Only then does a two-second countdown
 * start. When it ends, ARouter opens /Business/WebViewActivity with the production URL carrying
 * that value as webViewCacheVersion, passes on the guidePages extra, and this activity finishes.
 * No navigation happens until the fetch callback runs.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ctrip.ubt.mobile.util.StringUtil;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.logger.LogUtils;
import com.selvetix.htkjtrip.model.http.HttpHelper;
import com.selvetix.htkjtrip.util.SPUtils;
import com.travel.crec.android.R;

import java.util.Calendar;

@Route(path = "/Business/GuideActivity")
public class GuideActivity extends BaseCorpActivity {

    private CountDownTimer countDownTimer;

    private MyCountDownTimer myCountDownTimer;

    private final String KEY_H5VERSION = "key_h5version";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // 2000 ms in total with 1000 ms ticks; onTick is empty, so only onFinish matters.
        myCountDownTimer = new MyCountDownTimer(2000, 1000);
        // The vsTime parameter, the current milliseconds, makes each request URL unique.
        HttpHelper.fetchString(CorpConfig.SERVER_H5_VERSION + "?vsTime=" + Calendar.getInstance().getTimeInMillis(), response -> {
            LogUtils.logE("SERVER_H5_VERSION=" + response);
            // With the time fallback, an empty response gives a new value on every launch, so the
            // webViewCacheVersion parameter changes each time.
            SPUtils.getInstance().put(KEY_H5VERSION,
                    StringUtil.emptyOrNull(response) ?
                            String.valueOf(Calendar.getInstance().getTimeInMillis()) : response);
            myCountDownTimer.start();
        });
    }

    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            myCountDownTimer.cancel();
            ARouter
                    .getInstance()
                    .build("/Business/WebViewActivity")
                    .withString("url", CorpConfig.PRODUCTION_URL + "?webViewCacheVersion=" + SPUtils.getInstance().getString(KEY_H5VERSION, String.valueOf(Calendar.getInstance().getTimeInMillis())))
                    .withIntegerArrayList("guidePages", getIntent().getIntegerArrayListExtra("guidePages"))
                    .navigation(GuideActivity.this, new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            finish();
                        }
                    });
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Cancelling stops a pending onFinish from navigating after the activity is destroyed.
        myCountDownTimer.cancel();
    }
}
