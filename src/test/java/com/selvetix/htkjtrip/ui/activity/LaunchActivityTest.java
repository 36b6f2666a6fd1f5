package com.selvetix.htkjtrip.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.ui.dialog.ConcealDialog;
import com.selvetix.htkjtrip.util.AppUtils;
import com.travel.crec.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import standin.Devops;
import standin.H5Site;

/** The app launched from the launcher: the policy dialog on the first launch, then the guide and the main web screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchActivityTest {

    private AppRun run;

    @After
    public void stop() throws Exception {
        if (run != null) {
            run.stop();
        }
    }

    @Test
    public void firstLaunchShowsPolicyDialog() throws Exception {
        run = AppRun.start(AppRun.Launch.FIRST);

        assertTrue(run.screen() instanceof LaunchActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConcealDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void disagreeClosesTheApp() throws Exception {
        run = AppRun.start(AppRun.Launch.DISAGREE);

        assertTrue(run.screens().get(0).isFinishing());
        assertEquals(null, run.screen());
        assertEquals(null, run.nextStarted());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreeOpensMainWebScreenWithTheSitePage() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);

        WebViewActivity web = (WebViewActivity) run.screen();
        assertEquals(CorpConfig.PRODUCTION_URL + "?webViewCacheVersion=" + H5Site.h5Version(), web.loadUrl);
        assertTrue(CorpConfig.PRODUCTION_URL, CorpConfig.PRODUCTION_URL.startsWith(run.server.baseUrl()));
        String page = run.page(run.webView());
        assertNotNull(page);
        assertTrue(page, page.startsWith("<!DOCTYPE html>\r\n<script>"));
        assertTrue(page, page.contains("window.Leoma = Leoma;"));
        assertTrue(page, page.contains("<h1>Travel</h1>"));
        // the first launch's guide over the page: the three pictures of the (English) system language
        assertEquals(Arrays.asList(R.drawable.bg_splash_guide_1_en, R.drawable.bg_splash_guide_2_en, R.drawable.bg_splash_guide_3_en),
                web.getIntent().getIntegerArrayListExtra("guidePages"));
        assertNotNull(web.findViewById(R.id.adv_pager));
    }

    /** A launch after the policy was accepted: no dialog, and the app's start does what Agree did. */
    @Test
    @Config(application = AppRun.AcceptedEarlier.class)
    public void laterLaunchGoesStraightToWebScreen() throws Exception {
        run = AppRun.start(AppRun.Launch.LATER);

        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(run.screens().get(1) instanceof GuideActivity);
        assertTrue(run.screen() instanceof WebViewActivity);
        assertEquals(AppUtils.getDeviceNO(run.app), CorpConfig.GLOBAL_DEVICE_NO);
        assertEquals("0", CorpConfig.GLOBAL_DEVICE_NO_TYPE);
        assertNotNull(com.selvetix.htkjtrip.corpfoundation.base.Config.LOG_SESSION);
        Devops devops = run.server.module(Devops.class);
        Map<String, String> record = run.await(() -> devops.startLogs().isEmpty() ? null : devops.startLogs().get(0));
        assertEquals(run.app.getPackageName(), record.get("packageName"));
    }
}
