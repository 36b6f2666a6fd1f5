package com.selvetix.htkjtrip.model.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.corpfoundation.R;
import com.selvetix.htkjtrip.host.AlipayHost;
import com.selvetix.htkjtrip.host.InstalledApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The page pays with Alipay (Business.alipay_deal) and asks whether Alipay is installed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AlipayTest {

    private AppRun run;

    @Before
    public void start() throws Exception {
        AlipayHost.reset();
        run = AppRun.start(AppRun.Launch.ACCEPT);
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    private String deal(String callBack, String data) throws Exception {
        run.invoke("{\"handler\":\"Business.alipay_deal\",\"interAction\":2,\"callBack\":\"" + callBack + "\",\"data\":" + data + "}");
        return run.awaitCallback(callBack);
    }

    @Test
    public void dealHandsTheSignedOrderToAlipayAndAnswersItsResult() throws Exception {
        String order = "{\"sign\":\"a+b/c=\",\"orderDetail\":\"out_trade_no=\\\"T1\\\"&total_fee=\\\"0.01\\\"\"}";
        AlipayHost.answer("9000", "out_trade_no=\"T1\"&success=\"true\"");
        assertEquals("javascript:window.Leoma.CallBack(\"cb1\",{\"status\":{\"code\":0},\"data\":true})", deal("cb1", order));
        assertEquals("out_trade_no=\"T1\"&total_fee=\"0.01\"&sign=\"a%2Bb%2Fc%3D\"&sign_type=\"RSA\"", AlipayHost.orders().get(0));

        AlipayHost.answer("6001", "");
        assertEquals("javascript:window.Leoma.CallBack(\"cb2\",{\"status\":{\"code\":3},\"data\":false})", deal("cb2", order));

        assertEquals("javascript:window.Leoma.CallBack(\"cb3\",{\"status\":{\"code\":5},\"data\":false})",
                deal("cb3", "{\"orderDetail\":\"out_trade_no=\\\"T2\\\"\"}"));
        assertEquals(2, AlipayHost.orders().size());
    }

    @Test
    public void isInstalledAnswersAndOffersTheDownload() throws Exception {
        String installed = "{\"handler\":\"Business.alipay_is_installed\",\"interAction\":1}";
        assertEquals("{\"status\":{\"code\":0},\"data\":false}", run.invoke(installed));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        run.tap(prompt.findViewById(R.id.confirm_btn));
        Intent download = run.nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse("https://d.alipay.com"), download.getData());
        // The prompt belongs to the bridge thread that made it, which closes it.
        run.await(() -> prompt.isShowing() ? null : true);

        InstalledApps.install(run.app, "com.eg.android.AlipayGphone");
        assertEquals("{\"status\":{\"code\":0},\"data\":true}", run.invoke(installed));
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }
}
