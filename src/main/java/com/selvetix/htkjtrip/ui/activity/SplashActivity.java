/*
 * Shows a splash screen whose skip label counts down, then opens the WebViewActivity route with
 * the production url. The timer started in onCreate runs 2000 ms with 1000 ms ticks. Both onFinish
 * and a tap on the skip label navigate the same way, and onDestroy cancels the timer so a
 * destroyed splash neither navigates nor updates its label.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.travel.crec.android.R;

/**
 * SplashActivity启动页面
 **/
@Route(path = "/Business/SplashActivity")
public class SplashActivity extends BaseCorpActivity {

    private TextView tvSkipButton;// 跳过按钮
    private MyCountDownTimer myCountDownTimer;

    private void initView() {

        tvSkipButton = findViewById(R.id.tvSkipButton);

        // This 3000 ms timer is never started; onCreate replaces it with the 2000 ms timer before
        // calling start.
        myCountDownTimer = new MyCountDownTimer(3000, 1000);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        initView();

        myCountDownTimer = new MyCountDownTimer(2000, 1000);
        myCountDownTimer.start();
        // 跳过按钮点击
        tvSkipButton.setOnClickListener(v -> {
            // Cancelling first stops onFinish from starting a second navigation after the skip.
            myCountDownTimer.cancel();
            ARouter.getInstance().build("/Business/WebViewActivity")
                    .withString("url", CorpConfig.PRODUCTION_URL)
                    .navigation(SplashActivity.this, new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            SplashActivity.this.finish();
                        }

                    });
            finish();
        });

    }

    /**
     * 倒计时继承类
     * 第一个参数：总时间
     * 第二个参数：每次时间跳动的间隔
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Cancels through the static accessor before navigating. The activity is finished
            // right away and again in onArrival.
            getMyCountDownTimer(SplashActivity.this).cancel();
            ARouter.getInstance().build("/Business/WebViewActivity")
                    .withString("url", CorpConfig.PRODUCTION_URL)
                    .navigation(SplashActivity.this, new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            SplashActivity.this.finish();
                        }

                    });
            SplashActivity.this.finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the seconds; for example, 1987 ms left shows 跳过1s.
            getTvSkipButton(SplashActivity.this)
                    .setText("跳过" + millisUntilFinished / 1000 + "s");
        }

    }

    private CountDownTimer countDownTimer;

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // onCreate sets myCountDownTimer before any destroy can happen, so it is cancelled here
        // without a null check.
        myCountDownTimer.cancel();

    }

    /**
     * Static accessors that read the private fields of the given activity; the inner timer class
     * uses them to reach itself and the skip label.
     */
    public static MyCountDownTimer getMyCountDownTimer(SplashActivity splashActivity) {
        return splashActivity.myCountDownTimer;
    }

    public static TextView getTvSkipButton(SplashActivity splashActivity) {
        return splashActivity.tvSkipButton;
    }


}
