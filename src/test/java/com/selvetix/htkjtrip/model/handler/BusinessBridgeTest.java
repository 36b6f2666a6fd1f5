package com.selvetix.htkjtrip.model.handler;

import static com.selvetix.htkjtrip.model.handler.DeviceAppBridgeTest.call;
import static com.selvetix.htkjtrip.model.handler.DeviceAppBridgeTest.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.corpfoundation.R;
import com.selvetix.htkjtrip.corpfoundation.ui.IOSConfirm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The page asks the app for browser, exit, badge and one-time-password services through Business's actions. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BusinessBridgeTest {

    private AppRun run;

    @Before
    public void start() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    @Test
    public void openUrlOffersTheBrowsers() throws Exception {
        assertNull(run.invoke(call("Business.open_url", "\"www.example.org/trip?id=7\"")));

        Intent chooser = run.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("请选择浏览器", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // no scheme: the home's is used (http on the stand-in)
        assertEquals("http://www.example.org/trip?id=7", view.getDataString());
    }

    @Test
    public void appTerminateConfirmsTheExit() throws Exception {
        Activity screen = run.screen();
        assertNull(run.invoke(call("Business.app_terminate", null)));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IOSConfirm && dialog.isShowing());
        assertEquals(screen.getString(com.travel.crec.android.R.string.exit_message),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        run.tap(dialog.findViewById(R.id.confirm_btn));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unhandledOrderCountSetsTheHuaweiLauncherBadge() throws Exception {
        HuaweiLauncher launcher = Robolectric.setupContentProvider(HuaweiLauncher.class, "com.huawei.android.launcher.settings");
        ShadowBuild.setManufacturer("Xiaomi");
        assertNull(run.invoke(call("Business.unhandle_order_count", "3")));
        assertTrue(launcher.badges.isEmpty());

        ShadowBuild.setManufacturer("HUAWEI");
        assertNull(run.invoke(call("Business.unhandle_order_count", "5")));
        assertEquals(1, launcher.badges.size());
        Bundle badge = launcher.badges.get(0);
        assertEquals(5, badge.getInt("badgenumber"));
        assertEquals(run.app.getPackageName(), badge.getString("package"));
        assertEquals(run.app.getPackageName() + ".ui.activity.WebViewActivity", badge.getString("class"));
    }

    @Test
    public void otpReadyAndClose() throws Exception {
        assertEquals("OTP listener ready", data(run.invoke(call("Business.otp_ready", null))).getAsString());
        assertEquals("OTP listener closed", data(run.invoke(call("Business.otp_close", null))).getAsString());
    }

    /** The Huawei launcher's settings provider, as the phone has it: keeps the badges it is given. */
    public static class HuaweiLauncher extends ContentProvider {
        final List<Bundle> badges = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("change_badge".equals(method)) {
                badges.add(extras);
            }
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
