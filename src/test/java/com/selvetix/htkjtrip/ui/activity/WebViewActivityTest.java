package com.selvetix.htkjtrip.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.R;
import com.selvetix.htkjtrip.corpfoundation.ui.IOSConfirm;
import com.selvetix.htkjtrip.host.WebViewHost;
import com.selvetix.htkjtrip.ui.widget.CorpPicExhibitionView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.H5Site;

/**
 * The main web screen's update check (a newer release is offered, downloaded and handed to the
 * installer) and its back key.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebViewActivityTest {

    private static final String APP_BACK = "javascript:window.AppBack()";
    private AppRun run;

    @After
    public void stop() throws Exception {
        if (run != null) {
            run.stop();
        }
    }

    @Test
    public void forcedUpdateDownloadsApkAndHandsItToInstaller() throws Exception {
        H5Site.Release[] release = new H5Site.Release[1];
        run = AppRun.start(AppRun.Launch.ACCEPT, (r, screen) -> {
            if (release[0] == null) {
                release[0] = r.server.module(H5Site.class).publish("2.0.0", true, "Version 2.0.0 is out");
            }
        });
        WebViewActivity web = (WebViewActivity) run.screen();

        Dialog prompt = run.await(() -> ShadowDialog.getLatestDialog() instanceof IOSConfirm ? ShadowDialog.getLatestDialog() : null);
        assertEquals("Version 2.0.0 is out", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, prompt.findViewById(R.id.cancel_btn).getVisibility());
        run.tap(prompt.findViewById(R.id.confirm_btn));
        ShadowActivity.PermissionsRequest asked = shadowOf(web).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(1, run.completeDownloads());
        run.advance(600);
        Intent install = run.await(run::nextStarted);

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(run.app.getExternalFilesDir(null), "apk/" + release[0].fileName());
        assertEquals(FileProvider.getUriForFile(run.app, run.app.getPackageName() + ".fileprovider", apk), install.getData());
        assertArrayEquals(release[0].apk, Files.readAllBytes(apk.toPath()));
        assertEquals("安装", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.travel.crec.android.R.id.btn_download_action)).getText().toString());
    }

    @Test
    public void backClosesThePictureViewerAsksToExitOnHomeAndLoginElseGoesBackInThePage() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        WebViewActivity screen = (WebViewActivity) run.screen();
        run.invoke("{\"handler\":\"NativeScene.photo_gallery_old\",\"interAction\":1,\"data\":{\"picUrls\":[\""
                + CorpConfig.PRODUCTION_URL + "trip-qr.png\"],\"currentIndex\":0,"
                + "\"offset\":{\"left\":20,\"top\":80,\"width\":100,\"height\":100}}}");
        run.await(() -> CorpPicExhibitionView.isShowing(screen) ? true : null);
        back();
        run.advance(1000);
        assertFalse(CorpPicExhibitionView.isShowing(screen));
        assertFalse(run.scripts().contains(APP_BACK));

        // a page of the web app: its AppBack; a page without it: the page's history
        run.navigate(CorpConfig.PRODUCTION_URL + "trip.html");
        back();
        assertTrue(run.scripts().contains(APP_BACK));
        WebViewHost page = Shadow.extract(run.webView());
        page.getWebChromeClient().onConsoleMessage(new ConsoleMessage("Uncaught TypeError: window.AppBack is not a function",
                CorpConfig.PRODUCTION_URL + "trip.html", 1, ConsoleMessage.MessageLevel.ERROR));
        assertEquals(1, page.getGoBackInvocations());

        for (String home : new String[]{"#/index/home", "login.html#/Login"}) {
            run.navigate(CorpConfig.PRODUCTION_URL + home);
            back();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            assertEquals("确定要退出应用吗？", ((TextView) exit.findViewById(R.id.message)).getText().toString());
            exit.findViewById(R.id.cancel_btn).performClick();
        }
        back();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backBeforeTheFirstPageHasLoadedGoesToThePage() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        // re-created (e.g. turned), its page not loaded yet
        run.recreate();
        back();
        assertTrue(run.scripts().contains(APP_BACK));
    }

    private void back() {
        run.screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run.idle();
    }
}
