package com.pf.devops.nettrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.pf.devops.DevopsTestSupport;
import com.pf.devops.nettrace.bean.NetworkTraceBean;
import com.pf.devops.nettrace.bean.NetworkTraceDTO;
import com.pf.devops.nettrace.db.NetTraceDBManager;
import com.pf.devops.nettrace.manager.NetDataPoolHandleImpl;
import com.selvetix.htkjtrip.config.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.Devops;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class NetTraceUploadTest {

    private StandInServer server;
    private Devops devops;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp();
        devops = server.module(Devops.class);
        DevopsTestSupport.resetSdk();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(StandInServer.SETTING);
    }

    /** Starts the SDK and makes one call through a client carrying the listener; returns its status. */
    private int startAndCall(String url) throws Exception {
        ((MainApplication) RuntimeEnvironment.getApplication()).initLBSDK();
        OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(NetTraceEventListener.FACTORY).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            response.body().string();
            return response.code();
        }
    }

    /** The upload task starts 6 s after NetTrace.init, posted on the main thread. */
    private void letUploadTaskStart() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void httpCallIsStoredUploadedAndThenDeletedLocally() throws Exception {
        String url = server.baseUrl() + "/trip/list";
        int status = startAndCall(url + "?page=1");

        List<NetworkTraceDTO> rows = NetTraceDBManager.getInstance().queryNetworkTraceList(0);
        assertEquals(1, rows.size());
        assertEquals(url, rows.get(0).getUrl());
        assertEquals(status, rows.get(0).getStatusCode());
        assertEquals("GET", rows.get(0).getMethod());

        letUploadTaskStart();
        JsonObject trace = DevopsTestSupport.await(() -> devops.traces().isEmpty() ? null : devops.traces().get(0));
        assertEquals(url, trace.get("url").getAsString());
        assertEquals(status, trace.get("statusCode").getAsInt());
        DevopsTestSupport.await(() -> NetTraceDBManager.getInstance().queryNetworkTraceList(0).isEmpty() ? true : null);
    }

    @Test
    public void rowsBeyondOneBatchAreLeftUnsentAndUploadedOnce() throws Exception {
        ((MainApplication) RuntimeEnvironment.getApplication()).initLBSDK();
        // Overlapping calls: each one stored started before the one stored ahead of it.
        for (int i = 1; i <= 60; i++) {
            NetworkTraceBean bean = new NetworkTraceBean();
            bean.setUrl(server.baseUrl() + "/trip/" + i);
            bean.setMethod("GET");
            bean.setTime(10_000 - i);
            NetTraceDBManager.getInstance().insert(bean);
        }

        letUploadTaskStart();
        DevopsTestSupport.await(() -> devops.traces().isEmpty() ? null : true);
        // a query gives at most 50 rows: fewer once the sent batch is deleted
        List<NetworkTraceDTO> left = DevopsTestSupport.await(() -> {
            List<NetworkTraceDTO> rows = NetTraceDBManager.getInstance().queryNetworkTraceList(0);
            return rows.size() < 50 ? rows : null;
        });
        List<String> sent = devops.traces().stream().map(trace -> trace.get("url").getAsString()).collect(Collectors.toList());
        assertEquals(50, sent.size());
        assertEquals(10, left.size());
        for (NetworkTraceDTO row : left) {
            assertFalse(row.getUrl(), sent.contains(row.getUrl()));
        }
    }

    @Test
    public void callInFlightWhenThePoolIsPrunedKeepsItsTrace() throws Exception {
        ((MainApplication) RuntimeEnvironment.getApplication()).initLBSDK();
        String first = server.baseUrl() + "/trip/list";
        String second = server.baseUrl() + "/trip/detail";
        OkHttpClient other = new OkHttpClient.Builder().eventListenerFactory(NetTraceEventListener.FACTORY).build();
        OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(NetTraceEventListener.FACTORY)
                .addInterceptor(chain -> {
                    // while the first call runs, a hundred others are in flight and one more starts
                    for (long id = -1; id >= -100; id--) {
                        NetDataPoolHandleImpl.getInstance().getNetworkTraceModel(id);
                    }
                    other.newCall(new Request.Builder().url(second).build()).execute().close();
                    return chain.proceed(chain.request());
                }).build();
        client.newCall(new Request.Builder().url(first).build()).execute().close();

        List<NetworkTraceDTO> rows = NetTraceDBManager.getInstance().queryNetworkTraceList(0);
        assertEquals(List.of(second, first), rows.stream().map(NetworkTraceDTO::getUrl).collect(Collectors.toList()));
        assertEquals("GET", rows.get(1).getMethod());
    }

    @Test
    public void serverThatDoesNotSampleGetsNoUpload() throws Exception {
        devops.canSample = false;
        startAndCall(server.baseUrl() + "/trip/list");

        letUploadTaskStart();
        DevopsTestSupport.await(() -> devops.canUploadAsks() > 0 ? true : null);
        // the upload task's run is over once a task queued behind it on the same thread has run
        DevopsTestSupport.awaitSingleThreadTasks();

        assertTrue(devops.traces().isEmpty());
        assertEquals(1, NetTraceDBManager.getInstance().queryNetworkTraceList(0).size());
    }
}
