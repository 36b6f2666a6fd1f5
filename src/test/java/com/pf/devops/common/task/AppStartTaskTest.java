package com.pf.devops.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.pf.devops.DevopsTestSupport;
import com.pf.devops.common.utils.AppUtils;
import com.selvetix.htkjtrip.config.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.Devops;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AppStartTaskTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp();
        DevopsTestSupport.resetSdk();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(StandInServer.SETTING);
    }

    @Test
    public void startSendsStartUpRecordWithDeviceFields() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.initLBSDK();

        Devops devops = server.module(Devops.class);
        Map<String, String> record = DevopsTestSupport.await(
                () -> devops.startLogs().isEmpty() ? null : devops.startLogs().get(0));
        assertEquals("devops-app-id", record.get("appId"));
        assertEquals(app.getPackageName(), record.get("packageName"));
        assertEquals(AppUtils.getAndroidID(), record.get("deviceId"));
        assertEquals(AppUtils.getDeviceName(), record.get("deviceModel"));
        assertEquals(Build.VERSION.RELEASE, record.get("deviceVersion"));
        assertEquals(Build.MANUFACTURER, record.get("deviceManufacturer"));
        assertEquals("1.0.0", record.get("appVersionName"));
        assertFalse(record.get("networkType").isEmpty());
        assertTrue(Integer.parseInt(record.get("deviceW")) > 0);
        assertTrue(Integer.parseInt(record.get("deviceH")) > 0);
    }
}
