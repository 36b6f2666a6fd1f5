package com.selvetix.htkjtrip.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.ui.dialog.ConcealDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import standin.H5Site;

/** The first launch from the launcher: the policy dialog, then the guide and the main web screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchActivityTest {

    private AppRun run;

    @After
    public void stop() throws Exception {
        run.stop();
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
    public void agreeOpensMainWebScreenWithTheSitePage() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);

        WebViewActivity web = (WebViewActivity) run.screen();
        assertEquals(CorpConfig.PRODUCTION_URL + "?webViewCacheVersion=" + H5Site.h5Version(), web.loadUrl);
        String page = run.page(run.webView());
        assertNotNull(page);
        assertTrue(page, page.startsWith("<!DOCTYPE html>\r\n<script>"));
        assertTrue(page, page.contains("window.Leoma = Leoma;"));
        assertTrue(page, page.contains("<h1>Travel</h1>"));
    }
}
