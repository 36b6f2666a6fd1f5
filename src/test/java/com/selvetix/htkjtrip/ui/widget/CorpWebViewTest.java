package com.selvetix.htkjtrip.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.host.WebViewHost;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.travel.crec.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.time.Duration;

/** What the main web view does with the links, dialogs, long presses and failures of its pages. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CorpWebViewTest {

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
    public void leomacmdLinksOpenAFrameOrTheBrowser() throws Exception {
        String frame = "{\"navi\":0,\"frame\":{\"site\":\"" + CorpConfig.PRODUCTION_URL + "trip.html?c=navi\"}}";
        assertTrue(run.navigate("leomacmd://navi?" + URLEncoder.encode(frame, "UTF-8")));
        assertEquals(2, CorpBusinessNavigator.getInstance().getViewStackSize());
        assertTrue(run.page(run.webView()).contains("<h1>Trip T-17</h1>"));

        String target = CorpConfig.PRODUCTION_URL + "trip.html?c=open";
        assertTrue(run.navigate("leomacmd://open_url?" + URLEncoder.encode("{\"url\":\"" + target + "\"}", "UTF-8")));
        Intent browser = run.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(target, browser.getDataString());
    }

    @Test
    public void specialLinksBecomeTheIntentsOfTheirApps() throws Exception {
        String[][] links = {
                // link, action, data, package
                {"tel:4008-123-456", Intent.ACTION_DIAL, "tel:4008-123-456", null},
                {"tel://4008123456", Intent.ACTION_DIAL, "tel:4008123456", null},
                {"weixin://wap/pay?prepayid=wx17", Intent.ACTION_VIEW, "weixin://wap/pay?prepayid=wx17", null},
                {"baiduboxapp://v1/browser/open?url=trip", Intent.ACTION_VIEW, "baiduboxapp://v1/browser/open?url=trip", null},
                {"upwrp://pay?tn=17", Intent.ACTION_VIEW, "upwrp://pay?tn=17", null},
                {"androidamap://route?dlat=39.9&dlon=116.4", Intent.ACTION_VIEW, "androidamap://route?dlat=39.9&dlon=116.4", null},
                {"amapuri://route/plan/?dlat=39.9&dlon=116.4", Intent.ACTION_VIEW, "amapuri://route/plan/?dlat=39.9&dlon=116.4",
                        "com.autonavi.minimap"},
                {"bdmap://destination?name=Hotel&lat=39.9&lng=116.4", Intent.ACTION_VIEW,
                        "baidumap://map/direction?destination=39.9,116.4&coord_type=bd09ll&mode=driving&src=andr.travel.crec.android",
                        "com.baidu.BaiduMap"},
                {"bdapp://map/direction?destination=39.9,116.4", Intent.ACTION_VIEW,
                        "baidumap://map/direction?destination=39.9,116.4", "com.baidu.BaiduMap"},
                {"intent://map/destination?lat=39.9&lng=116.4&mode=walking#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                        Intent.ACTION_VIEW,
                        "bdapp://map/direction?destination=39.9,116.4&coord_type=bd09ll&mode=walking&src=andr.travel.crec.android",
                        "com.baidu.BaiduMap"},
                {"market://details?id=com.autonavi.minimap", Intent.ACTION_VIEW, "market://details?id=com.autonavi.minimap", null},
        };
        for (String[] link : links) {
            assertTrue(link[0], run.navigate(link[0]));
            Intent intent = run.nextStarted();
            assertEquals(link[0], link[1], intent.getAction());
            assertEquals(link[0], link[2], intent.getDataString());
            assertEquals(link[0], link[3], intent.getPackage());
        }

        // apps that are not installed (the setting outlives the test: set back)
        shadowOf(run.app).checkActivities(true);
        try {
            run.navigate("weixin://dl/business");
            Dialog tip = ShadowDialog.getLatestDialog();
            assertTrue(tip.isShowing());
            assertEquals("您还没有安装微信", message(tip));
            assertTrue(run.navigate("amapuri://route/plan/?dlat=39.9"));
            assertEquals("未安装高德地图，无法打开导航", ShadowToast.getTextOfLatestToast());
            assertNull(run.nextStarted());
        } finally {
            shadowOf(run.app).checkActivities(false);
        }
    }

    @Test
    public void pageLinksMentioningHistoryOrAnAlipaySdkWithoutOrderAreLoadedAsPages() throws Exception {
        String[] links = {CorpConfig.PRODUCTION_URL + "trip.html?tab=history",
                CorpConfig.PRODUCTION_URL + "trip.html?alipay_sdk=alipay-sdk-java-4.9"};
        for (String link : links) {
            assertFalse(link, run.navigate(link));
            assertTrue(link, run.page(run.webView()).contains("<h1>Trip T-17</h1>"));
        }
    }

    @Test
    public void alertAndConfirmOfThePageAskThroughIOSConfirm() throws Exception {
        WebView page = run.webView();
        WebChromeClient chrome = ((WebViewHost) Shadow.extract(page)).getWebChromeClient();

        JsResult saved = new JsResult(result -> { });
        assertTrue(chrome.onJsAlert(page, page.getUrl(), "Saved", saved));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Saved", message(alert));
        run.tap(alert.findViewById(com.selvetix.htkjtrip.corpfoundation.R.id.confirm_btn));
        assertFalse(alert.isShowing());
        assertTrue(saved.getResult());

        JsResult cancelOrder = new JsResult(result -> { });
        assertTrue(chrome.onJsConfirm(page, page.getUrl(), "Cancel the order?", cancelOrder));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Cancel the order?", message(confirm));
        run.tap(confirm.findViewById(com.selvetix.htkjtrip.corpfoundation.R.id.cancel_btn));
        assertFalse(confirm.isShowing());
        assertTrue(((ShadowJsResult) Shadow.extract(cancelOrder)).wasCancelled());
    }

    @Test
    public void longPressOnAQrCodeOffersToOpenIt() throws Exception {
        run.navigate(CorpConfig.PRODUCTION_URL + "trip.html");
        WebView page = run.webView();
        WebViewHost engine = Shadow.extract(page);
        // the engine's hit test under the finger: the page's QR code picture
        engine.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                CorpConfig.PRODUCTION_URL + "trip-qr.png"));
        assertTrue(engine.getOnLongClickListener().onLongClick(page));

        Dialog offer = run.await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && "识别二维码图片".equals(message(latest)) ? latest : null;
        });
        run.tap(offer.findViewById(com.selvetix.htkjtrip.corpfoundation.R.id.confirm_btn));
        Intent open = run.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://travel.example/trip/T-17", open.getDataString());
    }

    @Test
    public void unreachablePageShowsTheRetryMaskInTheWindowOfTheScreenEvenRecreated() throws Exception {
        String unreachable = "http://127.0.0.1:" + closedPort() + "/travel/";
        run.navigate(unreachable);
        View retry = mask();
        assertTrue(retry.isEnabled());

        run.tap(retry);
        assertEquals(1, ((WebViewHost) Shadow.extract(run.webView())).getReloadInvocations());
        assertFalse(retry.isEnabled());
        assertEquals(View.VISIBLE, ((View) retry.getParent()).findViewById(R.id.iv_progress).getVisibility());
        // it failed again: the button comes back
        run.advance(2000);
        assertTrue(retry.isEnabled());

        run.navigate(CorpConfig.PRODUCTION_URL + "trip.html");
        assertNull(run.screen().getWindow().getDecorView().findViewById(R.id.btn_refresh));

        run.recreate();
        run.loadPages();
        run.navigate(unreachable + "?again");
        mask();
    }

    @Test
    public void stalledPageIsLoadedAgainThenShowsTheRetryMask() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WebView page = run.webView();
        WebViewHost engine = Shadow.extract(page);
        WebViewClient client = engine.getWebViewClient();
        for (int stall = 1; stall <= 3; stall++) {
            // the engine starts the page (again) and it never finishes
            client.onPageStarted(page, page.getUrl(), null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(Math.min(stall, 2), engine.getReloadInvocations());
        }
        mask();
    }

    /** The retry button of the mask over the screen shown now. */
    private View mask() {
        View retry = run.screen().getWindow().getDecorView().findViewById(R.id.btn_refresh);
        assertNotNull("no retry mask over " + run.screen(), retry);
        assertTrue(retry.isShown());
        return retry;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(com.selvetix.htkjtrip.corpfoundation.R.id.message)).getText().toString();
    }

    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
