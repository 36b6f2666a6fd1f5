package com.selvetix.htkjtrip.share.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.host.WebViewHost;
import com.selvetix.htkjtrip.ui.widget.CorpWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;

/** WeChat Pay: WeChat's answer through WXPayEntryActivity reaches the page; the wx.tenpay page gets its Referer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WeChatPayTest {

    private AppRun run;

    @Before
    public void start() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    private Activity weChatAnswers(int errCode) throws Exception {
        return run.open(new Intent().setClassName(run.app, "com.travel.crec.android.wxapi.WXPayEntryActivity")
                .putExtra("wx_resp_type", 5).putExtra("wx_err_code", errCode));
    }

    @Test
    public void payResultReachesThePage() throws Exception {
        Activity entry = weChatAnswers(0);
        assertTrue(entry.isFinishing());
        assertTrue(run.scripts().contains("javascript:window.onCropWxPaySuccess && window.onCropWxPaySuccess()"));

        weChatAnswers(-2);
        assertTrue(run.scripts().contains("javascript:window.onCropWxPayFail && window.onCropWxPayFail(-2)"));
    }

    @Test
    public void tenpayPageIsReloadedOnceWithTheReferer() throws Exception {
        CorpWebView webView = run.webView();
        WebViewHost engine = Shadow.extract(webView);
        WebViewClient client = engine.getWebViewClient();
        String page = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1";

        assertTrue(client.shouldOverrideUrlLoading(webView, page));
        assertEquals(page + "&already_added_referer=crec", engine.getLastLoadedUrl());
        assertEquals(CorpConfig.WX_PAY_REFERER, engine.getLastAdditionalHttpHeaders().get("Referer"));
        assertFalse(client.shouldOverrideUrlLoading(webView, page + "&already_added_referer=crec"));
    }
}
