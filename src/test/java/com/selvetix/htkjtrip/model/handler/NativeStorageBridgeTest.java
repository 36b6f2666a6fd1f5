package com.selvetix.htkjtrip.model.handler;

import static com.selvetix.htkjtrip.model.handler.DeviceAppBridgeTest.call;
import static com.selvetix.htkjtrip.model.handler.DeviceAppBridgeTest.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import com.google.gson.JsonObject;
import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import standin.DeviceApi;

/** The page keeps values, cookies and session data in the app through NativeStorage's actions. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NativeStorageBridgeTest {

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
    public void nativeValueSetAndCookieAppend() throws Exception {
        assertNull(run.invoke(call("NativeStorage.native_value_set", "{\"corpId\":\"C-88\"}")));
        assertEquals("C-88", run.app.getSharedPreferences("NativeValueSet", Context.MODE_PRIVATE).getString("corpId", null));

        assertNull(run.invoke(call("NativeStorage.cookie_append", "{\"lang\":\"en\",\"corp\":\"C-88\"}")));
        String cookies = CookieManager.getInstance().getCookie("file://");
        assertTrue(cookies, cookies.contains("lang=en") && cookies.contains("corp=C-88"));
    }

    @Test
    public void cookieModifyReplacesTheTokenAndBindsPush() throws Exception {
        String home = CorpEngine.homeLocation().getUrl();
        CookieManager.getInstance().setCookie(CorpConfig.PRODUCTION_URL, "token=old");

        assertNull(run.invoke(call("NativeStorage.cookie_modify", "{\"token\":\"U-42\"}")));

        assertTrue(CookieManager.getInstance().getCookie(home).contains("token=U-42"));
        assertEquals("U-42", data(run.invoke(call("NativeStorage.storage_get", "\"token\""))).getAsString());
        Map<String, String> binding = run.await(() -> run.server.module(DeviceApi.class).binding(CorpConfig.GLOBAL_DEVICE_NO));
        assertEquals("U-42", binding.get("token"));
    }

    @Test
    public void storageSetGetAndDelete() throws Exception {
        assertNull(run.invoke(call("NativeStorage.storage_set",
                "{\"trip\":{\"to\":\"Paris\",\"seats\":2},\"legs\":[\"PEK\",\"CDG\"],\"note\":\"aisle\",\"travel\":\"12\"}")));
        assertNull(run.invoke(call("NativeStorage.storage_set", "{\"note\":\"window\"}")));

        // objects and arrays come back as they were stored
        JsonObject trip = data(run.invoke(call("NativeStorage.storage_get", "\"trip\""))).getAsJsonObject();
        assertEquals("Paris", trip.get("to").getAsString());
        assertEquals(2, trip.get("seats").getAsInt());
        assertEquals("[\"PEK\",\"CDG\"]", data(run.invoke(call("NativeStorage.storage_get", "\"legs\""))).toString());
        assertEquals("window", data(run.invoke(call("NativeStorage.storage_get", "\"note\""))).getAsString());
        // "travel" must be numeric with four characters or more
        assertNull(run.invoke(call("NativeStorage.storage_get", "\"travel\"")));
        run.invoke(call("NativeStorage.storage_set", "{\"travel\":\"2024\"}"));
        assertEquals("2024", data(run.invoke(call("NativeStorage.storage_get", "\"travel\""))).getAsString());

        assertNull(run.invoke(call("NativeStorage.storage_delete", "[\"note\"]")));
        assertNull(run.invoke(call("NativeStorage.storage_get", "\"note\"")));
        assertEquals("Paris", data(run.invoke(call("NativeStorage.storage_get", "\"trip\""))).getAsJsonObject().get("to").getAsString());

        run.invoke(call("NativeStorage.storage_delete", "[]"));
        assertNull(run.invoke(call("NativeStorage.storage_get", "\"trip\"")));
    }

    @Test
    public void storageGetOnAnEmptyStorageAnswersFail() throws Exception {
        run.invoke(call("NativeStorage.storage_delete", "[]"));
        run.invoke("{\"handler\":\"NativeStorage.storage_get\",\"data\":\"city\",\"interAction\":2,\"callBack\":\"cb9\"}");
        assertTrue(run.awaitCallback("cb9").endsWith("(\"cb9\",{\"status\":{\"code\":1}})"));
    }

    @Test
    public void sessionSetGetAndDelete() throws Exception {
        run.invoke("{\"handler\":\"NativeStorage.session_set\",\"data\":{\"tab\":\"hotel\",\"filter\":{\"stars\":4}},"
                + "\"interAction\":2,\"callBack\":\"cb7\"}");
        assertTrue(run.awaitCallback("cb7").endsWith("(\"cb7\",{\"status\":{\"code\":0}})"));

        assertEquals("hotel", data(run.invoke(call("NativeStorage.session_get", "\"tab\""))).getAsString());
        assertEquals("{\"stars\":4}", data(run.invoke(call("NativeStorage.session_get", "\"filter\""))).getAsString());

        assertNull(run.invoke(call("NativeStorage.session_delete", "[\"tab\"]")));
        assertNull(run.invoke(call("NativeStorage.session_get", "\"tab\"")));
        assertEquals("{\"stars\":4}", data(run.invoke(call("NativeStorage.session_get", "\"filter\""))).getAsString());
        run.invoke(call("NativeStorage.session_delete", null));
        assertNull(run.invoke(call("NativeStorage.session_get", "\"filter\"")));
    }
}
