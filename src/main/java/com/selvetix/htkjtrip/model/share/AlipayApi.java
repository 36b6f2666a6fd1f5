/*
 * Keeps one shared AlipayApi that wraps the Alipay share API and runs Alipay payments. generate
 * creates the instance on first use. A later call with a non-null context swaps in that context
 * and rebuilds the API through initSDK, while generate() with no argument returns the instance as
 * it is, or builds it with a null context. pay runs the payment off the calling thread and reports
 * only the result status.
 */
package com.selvetix.htkjtrip.model.share;

import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.IAPApi;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.model.protocol.OnPayFinishListener;

public class AlipayApi {
    private static AlipayApi instance;

    private IAPApi mAlipayApi;

    private Context mContext;

    private static final String APPID = "YOUR_ALIPAY_APP_ID";

    public static AlipayApi generate() {
        return generate(null);
    }

    public static AlipayApi generate(Context ctx) {
        if (instance == null) {
            instance = new AlipayApi(ctx);
        } else if (ctx != null) {  //如果是以前生成的且传入了新的上下文，那么就更新
            instance.mContext = ctx;
            instance.initSDK(); //更新API
        }

        return instance;
    }

    private AlipayApi(Context ctx) {
        mContext = ctx;
        initSDK();
    }

    private void initSDK() {
        CorpLog.d("测试走方法33", "333");
        mAlipayApi = APAPIFactory.createZFBApi(mContext, APPID);
    }

    public boolean isInstalled() {
        // Relies on mAlipayApi, which initSDK built with whatever context was held at that time.
        return mAlipayApi.isZFBAppInstalled();
    }

    public void pay(final String payInfo, OnPayFinishListener completion) {
        CorpTaskDispatcher.runBackGround(new Runnable() {
            @Override
            public void run() {
                // PayTask is given the current activity, not mContext; completion is called inside
                // this Runnable and is not posted back to the main thread here.
                PayTask alipay = new PayTask(CorpEngine.currentActivity());
                String result = alipay.pay(payInfo, true);

                PayResult payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus();

                if (completion != null) {
                    completion.finishWithResult(resultStatus);
                }
            }
        });
    }

}
