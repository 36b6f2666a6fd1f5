package com.selvetix.htkjtrip.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.host.AlipayHost;
import com.selvetix.htkjtrip.host.WebViewHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;

import java.net.URLEncoder;
import java.util.List;

/** The page's Alipay links in CorpWebView: the SDK order link, Alipay's H5 cashier and the openapi gateway. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AlipayLinksTest {

    private AppRun run;
    private CorpWebView webView;
    private WebViewHost engine;

    @Before
    public void start() throws Exception {
        AlipayHost.reset();
        run = AppRun.start(AppRun.Launch.ACCEPT);
        webView = run.webView();
        engine = Shadow.extract(webView);
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    /** The page navigates to the URL: the engine asks the app's client first. */
    private boolean navigate(String url) {
        WebViewClient client = engine.getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, url);
    }

    private String loaded(String url) throws Exception {
        return run.await(() -> engine.pageLoads().contains(url) ? url : null);
    }

    @Test
    public void sdkOrderLinkIsPaidAndTheResultPageLoaded() throws Exception {
        String order = "alipay_sdk=alipay-sdk-java-4.9&app_id=2021&biz_content=%7B%22out_trade_no%22%3A%22T1%22%7D";
        AlipayHost.answer("9000", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\"T1\"}}");
        assertTrue(navigate(CorpConfig.PRODUCTION_URL + "pay.html?" + order + "&orderid=42"));
        loaded(CorpConfig.PRODUCTION_URL + "payTransfer.html?out_trade_no=T1&result=true&orderid=42");
        assertEquals(order, AlipayHost.orders().get(0));

        AlipayHost.answer("6001", "");
        assertTrue(navigate(CorpConfig.PRODUCTION_URL + "pay.html?" + order + "&orderid=43"));
        loaded(CorpConfig.PRODUCTION_URL + "payTransfer.html?out_trade_no=&result=false&orderid=43");
    }

    @Test
    public void h5CashierAndGatewayReturnToTheSite() throws Exception {
        String returnPage = CorpConfig.PRODUCTION_URL + "payTransfer.html?out_trade_no=T2";
        AlipayHost.answer("9000", "out_trade_no=\"T2\"&return_url=\"" + returnPage + "\"&success=\"true\"");
        assertTrue(navigate("https://mclient.alipay.com/cashier/mobilepay.htm?alipay_exterface_invoke_assign_target=invoke_T2"));
        loaded(returnPage);
        assertEquals("alipay_exterface_invoke_assign_target=invoke_T2", AlipayHost.orders().get(0));

        // The gateway page loads as it is; its return_url is kept for when the page wakes the Alipay app.
        String orderPage = CorpConfig.PRODUCTION_URL + "payTransfer.html?orderid=44";
        assertFalse(navigate("https://openapi.alipay.com/gateway.do?method=alipay.trade.wap.pay&return_url="
                + URLEncoder.encode(orderPage, "UTF-8") + "&notify_url=https%3A%2F%2Fnotify.example%2Fpay&sign=S"));
        assertTrue(navigate("alipays://platformapi/startApp?appId=20000125"));
        List<String> pages = engine.pageLoads();
        assertEquals(orderPage, pages.get(pages.size() - 1));
        Intent wake = run.nextStarted();
        assertEquals(Intent.ACTION_VIEW, wake.getAction());
        assertEquals(Uri.parse("alipays://platformapi/startApp?appId=20000125"), wake.getData());
        assertEquals(1, AlipayHost.orders().size());
    }
}
