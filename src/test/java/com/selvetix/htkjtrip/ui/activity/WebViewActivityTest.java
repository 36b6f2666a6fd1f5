package com.selvetix.htkjtrip.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.corpfoundation.R;
import com.selvetix.htkjtrip.corpfoundation.ui.IOSConfirm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.H5Site;

/** The main web screen's update check: a newer release is offered, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebViewActivityTest {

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
}
