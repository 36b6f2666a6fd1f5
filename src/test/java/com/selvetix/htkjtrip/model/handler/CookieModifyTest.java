package com.selvetix.htkjtrip.model.handler;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.selvetix.htkjtrip.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** NativeStorage.cookie_modify: the page hands the app its login token. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CookieModifyTest {

    private AppRun run;

    @After
    public void stop() throws Exception {
        run.stop();
    }

    @Test
    public void tokenHoldingSlashesAndPaddingIsStored() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        String token = "eyJ1c2VyIjoiVC0xNyJ9/x+Yw==";
        run.invoke("{\"handler\":\"NativeStorage.cookie_modify\",\"interAction\":1,\"data\":{\"token\":\"" + token + "\"}}");
        String answer = run.invoke("{\"handler\":\"NativeStorage.storage_get\",\"interAction\":1,\"data\":\"token\"}");
        assertEquals(token, JsonParser.parseString(answer).getAsJsonObject().get("data").getAsString());
    }
}
