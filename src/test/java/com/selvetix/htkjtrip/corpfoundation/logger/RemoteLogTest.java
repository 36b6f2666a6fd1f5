package com.selvetix.htkjtrip.corpfoundation.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.ConsoleMessage;

import com.google.gson.JsonObject;
import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.host.WebViewHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;

import standin.H5Site;

/** The app's remote logs reach the log server: bridge errors, the page's console errors, location reports. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteLogTest {

    private AppRun run;

    @After
    public void stop() throws Exception {
        run.stop();
    }

    /** Waits for a log whose value holds the text. */
    private JsonObject awaitLog(String text) throws Exception {
        H5Site site = run.server.module(H5Site.class);
        return run.await(() -> {
            for (JsonObject log : site.logs()) {
                if (log.get("value").getAsString().contains(text)) {
                    return log;
                }
            }
            return null;
        });
    }

    @Test
    public void bridgeErrorUploadsTheBridgeLog() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);

        // bind_device without a token answers Illegal (5).
        run.invoke("{\"handler\":\"DeviceApp.bind_device\",\"interAction\":1}");

        JsonObject log = awaitLog("[接口返回异常]:DeviceApp.bind_device\n[返回值]:5\n");
        assertEquals(LogInfo.Level.INFO.toString(), log.get("level").getAsString());
        assertTrue(log.toString(), log.get("tags").getAsString().startsWith("P|Android,LS|"));
        assertTrue(log.toString(), log.get("tags").getAsString().contains(",LT|Message,"));
    }

    @Test
    public void pageConsoleErrorIsUploaded() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);

        // The web engine hands the page's console error to the chrome client.
        WebViewHost engine = Shadow.extract(run.webView());
        engine.getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "Uncaught TypeError: trip.id is undefined", "app.js", 12, ConsoleMessage.MessageLevel.ERROR));

        JsonObject log = awaitLog("\nUncaught TypeError: trip.id is undefined");
        assertEquals(LogInfo.Level.ERROR.toString(), log.get("level").getAsString());
        assertTrue(log.toString(), log.get("value").getAsString().startsWith("[JS出错 "));
    }

    @Test
    public void locationReportRepeatingTheLastIsDropped() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        String failure = "no fix " + System.nanoTime();
        LocationLogInfo location = LocationLogInfo.getInstance();

        location.uploadLocationLog(LocationLogInfo.LocationStatus.FAILED, LocationLogInfo.LocationType.NAVI, failure);
        location.uploadLocationLog(LocationLogInfo.LocationStatus.FAILED, LocationLogInfo.LocationType.NAVI, failure);
        location.uploadLocationLog(LocationLogInfo.LocationStatus.SUCCESS, LocationLogInfo.LocationType.NAVI, failure);

        awaitLog("[定位成功 AMap]");
        awaitLog("[定位失败 AMap]");
        long failures = run.server.module(H5Site.class).logs().stream()
                .filter(log -> log.get("value").getAsString().contains(failure)
                        && log.get("value").getAsString().startsWith("[定位失败 AMap]"))
                .count();
        assertEquals(1, failures);
    }
}
