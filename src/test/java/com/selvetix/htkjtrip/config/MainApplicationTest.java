package com.selvetix.htkjtrip.config;

import static org.junit.Assert.assertEquals;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.protobuf.Package;
import com.pf.devops.DevopsTestSupport;
import com.selvetix.htkjtrip.AppRun;
import com.travel.crec.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.Devops;
import standin.UbtCollector;

/** The SDKs that wait for the policy start when the user accepts it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainApplicationTest {

    private AppRun run;

    @After
    public void stop() throws Exception {
        if (run != null) {
            run.stop();
        }
    }

    @Test
    public void agreeStartsDevopsOnceAndAnalytics() throws Exception {
        run = AppRun.start(AppRun.Launch.FIRST);
        Devops devops = run.server.module(Devops.class);
        UbtCollector collector = run.server.module(UbtCollector.class);
        assertEquals(0, devops.startLogs().size());

        run.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_agree));
        // uploads at once rather than every 10 s (as the analytics tests do)
        ConfigManager.getInstance().setInterval(100, UBTPriorityType.NORMAL);

        Map<String, String> record = run.await(() -> devops.startLogs().isEmpty() ? null : devops.startLogs().get(0));
        assertEquals("devops-app-id", record.get("appId"));
        String vid = UBTMobileAgent.getInstance().getVid();
        Package.SubPack launch = run.await(() -> {
            for (Package.SubPack part : collector.parts()) {
                if (!part.pv.isEmpty() && "$app_launch".equals(part.pv.get(0).page) && vid.equals(part.common.vid)) {
                    return part;
                }
            }
            return null;
        });
        assertEquals(run.app.getPackageName(), launch.common.appid);

        // on to the main web screen: the app's own start is no return from the background, so it
        // sends no second record (the SDK's tasks run one after another on its thread)
        run.follow("com.selvetix.htkjtrip.ui.activity.GuideActivity");
        run.follow("com.selvetix.htkjtrip.ui.activity.WebViewActivity");
        DevopsTestSupport.awaitSingleThreadTasks();
        assertEquals(1, devops.startLogs().size());
    }
}
