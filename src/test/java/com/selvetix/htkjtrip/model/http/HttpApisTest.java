package com.selvetix.htkjtrip.model.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.model.http.extension.HttpUtils;
import com.selvetix.htkjtrip.corpfoundation.logger.LogInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.H5Site;

/** The app's HTTP client (OkGo's, made by createCustomHttpClient at the start) reports its failed calls. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HttpApisTest {

    private AppRun run;

    @After
    public void stop() throws Exception {
        run.stop();
    }

    @Test
    public void failedCallOfTheAppsClientIsUploaded() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        String api = "/Resource/Missing";
        String url = HttpUtils.concatAPItoDomain(api, CorpEngine.homeLocation().toString());

        // The page asks for custom resources from an API the H5 home does not have: OkGo's post gets 404.
        run.invoke("{\"handler\":\"DeviceApp.res_update\",\"data\":{\"force\":true,\"api\":\"" + api
                + "\",\"ver\":\"9\"},\"interAction\":1}");

        H5Site site = run.server.module(H5Site.class);
        JsonObject log = run.await(() -> {
            for (JsonObject each : site.logs()) {
                if (each.get("value").getAsString().startsWith("[网络异常 " + url + "]")) {
                    return each;
                }
            }
            return null;
        });
        assertTrue(log.toString(), log.get("value").getAsString().endsWith("\n404\nnot found\n"));
        assertEquals(LogInfo.Level.INFO.toString(), log.get("level").getAsString());
    }
}
