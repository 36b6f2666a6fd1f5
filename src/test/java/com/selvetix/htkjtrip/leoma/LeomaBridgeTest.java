package com.selvetix.htkjtrip.leoma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.google.gson.Gson;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;
import com.selvetix.htkjtrip.ui.widget.CorpWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** A page calls window.LeomaCore.Invoke on a CorpWebView and gets the handlers' answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeomaBridgeTest {

    @Test
    public void pageCallsHandlersThroughLeomaCore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CorpContextHolder.init(app);
        CorpConfig.init(app);
        CorpWebView webView = new CorpWebView(app);
        ShadowWebView shadow = Shadows.shadowOf(webView);
        LeomaInterface leomaCore = (LeomaInterface) shadow.getJavascriptInterface("LeomaCore");

        // An action that answers later: nothing is returned, the answer is called into the page.
        assertNull(leomaCore.Invoke("{\"handler\":\"NativeStorage.session_set\","
                + "\"data\":{\"trip\":\"T-17\"},\"interAction\":2,\"callBack\":\"cb1\"}"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.Leoma.CallBack(\"cb1\",{\"status\":{\"code\":0}})",
                shadow.getLastEvaluatedJavascript());

        // A synchronous action: the answer is Invoke's return value.
        assertEquals("{\"status\":{\"code\":0},\"data\":\"T-17\"}", leomaCore.Invoke(
                "{\"handler\":\"NativeStorage.session_get\",\"data\":\"trip\",\"interAction\":1}"));

        // Fetch mode: the answer comes back whole in a web response, however long it is.
        String longTrip = "T".repeat(4096);
        leomaCore.Invoke("{\"handler\":\"NativeStorage.session_set\",\"data\":{\"trip\":\"" + longTrip + "\"},\"interAction\":1}");
        LeomaInteractionBean fetch = new Gson().fromJson("{\"handler\":\"NativeStorage.session_get\",\"data\":\"trip\",\"interAction\":3}", LeomaInteractionBean.class);
        FutureTask<Object> fetching = new FutureTask<>(() -> Leoma.getInstance().LeomaInterActionDispatcher(fetch, webView));
        Thread thread = new Thread(fetching);
        thread.setDaemon(true);
        thread.start();
        WebResourceResponse answer = (WebResourceResponse) fetching.get(10, TimeUnit.SECONDS);
        assertEquals("{\"status\":{\"code\":0},\"data\":\"" + longTrip + "\"}",
                new String(answer.getData().readAllBytes(), StandardCharsets.UTF_8));

        // The page script defines window.Leoma with the rights of the registered handlers.
        String injectJs = Leoma.getInstance().getInjectJs();
        assertTrue(injectJs, injectJs.contains("Config: { Platform:2, Core:4, Async:1, Sync:1, }"));
        assertTrue(injectJs, injectJs.contains("\"SessionGet\":true"));
    }
}
