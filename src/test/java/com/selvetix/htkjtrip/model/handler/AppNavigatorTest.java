package com.selvetix.htkjtrip.model.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.host.WebViewHost;
import com.selvetix.htkjtrip.leoma.R;
import com.selvetix.htkjtrip.leoma.model.InitFrame;
import com.selvetix.htkjtrip.model.event.NotifyLoadResultEvent;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.ui.widget.NavigationBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The page drives the stack of web frames through AppNavigator's bridge actions. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppNavigatorTest {

    private AppRun run;
    private CorpBusinessNavigator frames;
    private final List<NotifyLoadResultEvent> loadResults = new ArrayList<>();

    @Before
    public void start() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        frames = CorpBusinessNavigator.getInstance();
    }

    @After
    public void stop() throws Exception {
        FragmentManager.enableDebugLogging(false);
        EventBus.getDefault().unregister(this);
        run.stop();
    }

    @Subscribe
    public void onLoadResult(NotifyLoadResultEvent event) {
        loadResults.add(event);
    }

    @Test
    public void initFramePushesModalTabsAndGoesBack() throws Exception {
        // the fragment transactions' dump names the transition animations they were given
        FragmentManager.enableDebugLogging(true);
        WebViewComponent root = frames.currentWV();
        call("AppNavigator.frame_title", "\"Travel\"");

        initFrame("{\"navi\":0,\"bar\":{\"style\":2,\"title\":\"Log in\"},\"frame\":" + site("login.html?f=push") + "}");
        WebViewComponent login = frames.currentWV();
        assertEquals(2, frames.getViewStackSize());
        assertTrue(root.isHidden());
        assertTrue(run.page(run.webView()).contains("<h1>Log in</h1>"));
        NavigationBar bar = WebViewComponent.getNavigationBar(login);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Log in", text(bar, com.travel.crec.android.R.id.tv_title));
        assertEquals("Travel", text(bar, com.travel.crec.android.R.id.tv_backText));
        assertAnimated(R.animator.frame_anim_from_right, R.animator.frame_anim_to_left);

        initFrame("{\"navi\":1,\"frame\":" + site("payTransfer.html?f=modal") + "}");
        WebViewComponent modal = frames.currentWV();
        assertEquals(3, frames.getViewStackSize());
        assertAnimated(R.animator.frame_anim_from_bottom, R.animator.frame_anime_stay);

        initFrame("{\"navi\":2,\"frame\":" + site("trip.html?f=tab") + "}");
        assertEquals(3, frames.getViewStackSize());
        assertFalse(modal.isAdded());
        assertTrue(run.page(run.webView()).contains("<h1>Trip T-17</h1>"));

        // One back, as the nav bar's back asks for it; init_frame runs it on the main thread,
        // whose dispatcher drops what it throws.
        InitFrame back = new InitFrame();
        back.setBackward(true);
        frames.prepareNavigation(back);
        run.idle();
        assertSame(login, frames.currentWV());
        assertFalse(login.isHidden());
        assertAnimated(R.animator.frame_anim_from_left, R.animator.frame_anim_to_right);

        initFrame("{\"navi\":0,\"frame\":" + site("index.html?f=2") + "}");
        initFrame("{\"navi\":0,\"frame\":" + site("index.html?f=3") + "}");
        assertEquals(4, frames.getViewStackSize());
        initFrame("{\"backward\":true,\"index\":1}");
        assertEquals(2, frames.getViewStackSize());
        assertSame(login, frames.currentWV());

        initFrame("{\"navi\":0,\"frame\":" + site("index.html?f=4") + "}");
        initFrame("{\"backward\":true,\"isRoot\":true}");
        assertEquals(1, frames.getViewStackSize());
        assertSame(root, frames.currentWV());
        assertFalse(root.isHidden());
    }

    @Test
    public void frameDataIsPostedAsAForm() throws Exception {
        initFrame("{\"navi\":0,\"frame\":{\"site\":\"" + CorpConfig.PRODUCTION_URL + "trip.html\","
                + "\"data\":{\"note\":\"a&b=c d\",\"city\":\"北京\"}}}");
        WebViewHost page = Shadow.extract(WebViewComponent.getCorpWebView(frames.currentWV()));
        Map<String, String> form = new HashMap<>();
        for (String field : page.posts().get(0).split("&")) {
            form.put(URLDecoder.decode(field.substring(0, field.indexOf('=')), "UTF-8"),
                    URLDecoder.decode(field.substring(field.indexOf('=') + 1), "UTF-8"));
        }
        assertEquals(Map.of("note", "a&b=c d", "city", "北京"), form);
    }

    @Test
    public void deferredFrameOpensWhenReadyOrIsCancelledAfterItsTime() throws Exception {
        WebViewComponent root = frames.currentWV();
        initFrame("{\"now\":false,\"frame\":" + site("login.html?f=ready") + "}");
        assertEquals(1, frames.getViewStackSize());
        call("AppNavigator.frame_ready", "{\"delay\":0}");
        assertEquals(1, frames.getViewStackSize());
        run.advance(350);
        assertEquals(2, frames.getViewStackSize());
        initFrame("{\"backward\":true}");

        initFrame("{\"now\":false,\"frame\":" + site("trip.html?f=active") + "}");
        call("AppNavigator.active_frame", "100");
        run.advance(100);
        assertEquals(2, frames.getViewStackSize());
        assertTrue(run.page(run.webView()).contains("<h1>Trip T-17</h1>"));
        initFrame("{\"backward\":true}");

        initFrame("{\"now\":false,\"cancelAfter\":1000,\"cancelFunc\":\"onFrameCancelled\",\"frame\":"
                + site("payTransfer.html?f=late") + "}");
        WebViewHost page = Shadow.extract(WebViewComponent.getCorpWebView(root));
        run.await(() -> page.scripts().contains("javascript:onFrameCancelled()") ? true : null);
        assertEquals(1, frames.getViewStackSize());
    }

    @Test
    public void pageSetsItsFrameBarTitleAndBackKeyAndCallsOtherFrames() throws Exception {
        EventBus.getDefault().register(this);
        WebViewComponent root = frames.currentWV();
        initFrame("{\"navi\":0,\"bar\":{\"style\":2,\"title\":\"Trips\"},\"frame\":" + site("trip.html?f=bar") + "}");
        NavigationBar bar = WebViewComponent.getNavigationBar(frames.currentWV());

        // values holding spaces, ':' and '/' reach the handlers
        call("AppNavigator.display_naviBar", "{\"isDisplay\":false,\"reason\":\"full screen: map / photos\"}");
        assertEquals(View.GONE, bar.getVisibility());
        call("AppNavigator.display_naviBar", "{\"isDisplay\":true}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        call("AppNavigator.frame_title", "\"Trip T-17\"");
        assertEquals("Trip T-17", text(bar, com.travel.crec.android.R.id.tv_title));

        call("AppNavigator.register_key_event",
                "{\"back\":\"onTripBack\",\"home\":\"" + CorpConfig.PRODUCTION_URL + "#/index/home\"}");
        run.tap(bar.findViewById(com.travel.crec.android.R.id.btn_back));
        assertTrue(run.scripts().contains("javascript:onTripBack()"));
        assertEquals(2, frames.getViewStackSize());

        assertEquals(0, code("AppNavigator.base_handler", "{\"towvindex\":0,\"jsToCall\":\"refreshTrips\"}"));
        WebViewHost rootPage = Shadow.extract(WebViewComponent.getCorpWebView(root));
        assertTrue(rootPage.scripts().contains("javascript:refreshTrips()"));
        assertEquals(2, code("AppNavigator.base_handler", "{\"towvindex\":5,\"jsToCall\":\"refreshTrips\"}"));
        assertEquals(3, code("AppNavigator.base_handler", "{\"towvindex\":-1,\"jsToCall\":\"refreshTrips\"}"));

        String url = CorpConfig.PRODUCTION_URL + "trip.html";
        assertEquals(0, code("AppNavigator.notify_load_webview_result", "{\"url\":\"" + url + "\",\"success\":true}"));
        assertEquals(5, code("AppNavigator.notify_load_webview_result", "{\"success\":true}"));
        assertEquals(1, loadResults.size());
        assertEquals(url, loadResults.get(0).url);
        assertTrue(loadResults.get(0).success);
    }

    private void initFrame(String data) throws Exception {
        call("AppNavigator.init_frame", data);
    }

    private String call(String handler, String data) throws Exception {
        return run.invoke("{\"handler\":\"" + handler + "\",\"interAction\":1,\"data\":" + data + "}");
    }

    private int seq;

    /** Calls a handler with a callBack id and returns the status code of its answer. */
    private int code(String handler, String data) throws Exception {
        String id = "nav" + (++seq);
        run.invoke("{\"handler\":\"" + handler + "\",\"interAction\":2,\"callBack\":\"" + id + "\",\"data\":" + data + "}");
        String answer = run.awaitCallback(id);
        return Integer.parseInt(answer.replaceAll(".*\"code\":(\\d+).*", "$1"));
    }

    private static String site(String page) {
        return "{\"site\":\"" + CorpConfig.PRODUCTION_URL + page + "\"}";
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The last fragment transaction was given these enter and exit animations. */
    private static void assertAnimated(int enter, int exit) {
        String expected = "mEnterAnim=#" + Integer.toHexString(enter) + " mExitAnim=#" + Integer.toHexString(exit);
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FragmentManager")) {
            if (item.msg.contains("mEnterAnim=")) {
                last = item.msg.trim();
            }
        }
        assertEquals(expected, last);
    }
}
