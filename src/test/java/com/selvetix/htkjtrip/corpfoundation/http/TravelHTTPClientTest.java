package com.selvetix.htkjtrip.corpfoundation.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.logger.LogInfo;
import com.selvetix.htkjtrip.corpfoundation.logger.LogUtils;
import com.selvetix.htkjtrip.model.dto.AppVersionBean;
import com.selvetix.htkjtrip.model.http.LaunchService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * The API client against a local server that the server setting points it at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TravelHTTPClientTest {
    private HttpServer server;
    private final AtomicReference<String> received = new AtomicReference<>();
    private volatile String answer;
    private final String productionUrl = CorpConfig.PRODUCTION_URL;
    private final String h5Version = CorpConfig.SERVER_H5_VERSION;
    private final String convertUrl = CorpConfig.googleConvertURL;

    @Before
    public void setUp() throws IOException {
        CorpContextHolder.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.set(exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(CorpConfig.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        assertTrue(CorpConfig.applyServerSetting());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(CorpConfig.SERVER_SETTING);
        TravelHTTPClient.setBaseUrl(com.selvetix.htkjtrip.corpfoundation.base.Config.BASE_URL);
        CorpConfig.PRODUCTION_URL = productionUrl;
        CorpConfig.SERVER_H5_VERSION = h5Version;
        CorpConfig.googleConvertURL = convertUrl;
    }

    /**
     * Waits for the callback, which must come on the main thread.
     */
    private Object[] await(AtomicReference<Object[]> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", result.get());
        return result.get();
    }

    private AtomicReference<Object[]> checkVersion() {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        RequestBody payload = RequestBody.create(MediaType.parse("application/json"), "{\"versionName\":\"1.0.0\"}");
        TravelHTTPClient.getInstance().asyncRequest(
                TravelHTTPClient.getInstance().getRetrofit().create(LaunchService.class).getAppVersion(payload),
                new HttpClientCallBack() {
                    @Override
                    public void onFailure(String errMsg) {
                        result.set(new Object[]{null, errMsg, Looper.myLooper()});
                    }

                    @Override
                    public void onResponse(Object response) {
                        result.set(new Object[]{response, null, Looper.myLooper()});
                    }
                });
        return result;
    }

    @Test
    public void asyncRequestHandsOnTheUnwrappedData() throws Exception {
        answer = "{\"code\":0,\"message\":\"\",\"data\":{\"appUpdate\":{\"versionName\":\"2.0.0\",\"forceUpdate\":true}}}";

        Object[] result = await(checkVersion());

        assertEquals("/corpApi/basic/getAppVersion {\"versionName\":\"1.0.0\"}", received.get());
        AppVersionBean bean = (AppVersionBean) result[0];
        assertEquals("2.0.0", bean.getAppUpdate().getVersionName());
        assertTrue(bean.getAppUpdate().isForceUpdate());
        assertEquals(Looper.getMainLooper(), result[2]);
    }

    @Test
    public void errorAnswerAndDeadServerReachOnFailure() throws Exception {
        answer = "{\"code\":1,\"message\":\"no version\",\"data\":null}";
        Object[] result = await(checkVersion());
        assertNull(result[0]);
        assertEquals("no version", result[1]);

        server.stop(0);
        result = await(checkVersion());
        assertNull(result[0]);
        assertNotNull(result[1]);
    }

    @Test
    public void logUploadSendsTheLogAndHandsOnTheBody() throws Exception {
        answer = "{\"code\":0}";
        final AtomicReference<Object[]> result = new AtomicReference<>();
        LogUtils.uploadLog(LogUtils.buildLog(LogInfo.Level.ERROR, LogInfo.Type.MESSAGE, "title", "value"),
                new HttpClientCallBack() {
                    @Override
                    public void onFailure(String errMsg) {
                        result.set(new Object[]{null, errMsg});
                    }

                    @Override
                    public void onResponse(Object response) {
                        result.set(new Object[]{response, null});
                    }
                });

        Object[] answered = await(result);

        assertEquals("{\"code\":0}", ((ResponseBody) answered[0]).string());
        String request = received.get();
        assertTrue(request, request.startsWith("/corpApi/basic/uploadLog "));
        JSONObject log = new JSONObject(request.substring(request.indexOf(' ') + 1));
        assertEquals("title", log.getString("title"));
        assertEquals("value", log.getString("value"));
        assertTrue(log.getString("tags").contains("P|Android"));
    }
}
