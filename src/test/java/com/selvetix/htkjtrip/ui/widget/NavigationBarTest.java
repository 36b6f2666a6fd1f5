package com.selvetix.htkjtrip.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.utils.ConvertUtils;
import com.selvetix.htkjtrip.host.WebViewHost;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.travel.crec.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;

/** The nav bar of a frame the page opens: its style, back text and buttons (share: ShareSheetTest). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NavigationBarTest {

    private AppRun run;
    private CorpBusinessNavigator frames;

    @Before
    public void start() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        frames = CorpBusinessNavigator.getInstance();
        run.invoke("{\"handler\":\"AppNavigator.frame_title\",\"interAction\":1,\"data\":\"Travel\"}");
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    @Test
    public void styleAndBackTextFollowTheModelAndThePageHistory() throws Exception {
        NavigationBar linear = open("{\"style\":2,\"title\":\"Trip\",\"left\":\"Back\"}", "trip.html?b=2");
        RelativeLayout.LayoutParams page = (RelativeLayout.LayoutParams) run.webView().getLayoutParams();
        assertEquals(ConvertUtils.dipToPx(42), page.topMargin);
        // the title of the frame below is the back text
        assertEquals("Travel", text(linear, R.id.tv_backText));

        assertEquals(View.GONE, open("{\"style\":0,\"title\":\"Map\"}", "trip.html?b=0").getVisibility());

        NavigationBar transparent = open("{\"style\":3,\"title\":\"Photo\",\"hideLeft\":true}", "trip.html?b=3");
        assertEquals(0, ((ColorDrawable) transparent.getBackground()).getColor());
        assertEquals("Photo", text(transparent, R.id.tv_title));
        assertEquals(View.INVISIBLE, transparent.findViewById(R.id.layout_cancel).getVisibility());
        assertEquals(0, ((RelativeLayout.LayoutParams) run.webView().getLayoutParams()).topMargin);

        // while the frame's page can go back, the back text says so
        NavigationBar overlay = open("{\"style\":1,\"title\":\"Orders\"}", "index.html?b=1");
        run.navigate(CorpConfig.PRODUCTION_URL + "trip.html?b=link");
        assertEquals("返回", text(overlay, R.id.tv_backText));
        run.tap(overlay.findViewById(R.id.btn_back));
        assertEquals(1, ((WebViewHost) Shadow.extract(run.webView())).getGoBackInvocations());
        assertEquals("Photo", text(overlay, R.id.tv_backText));
    }

    @Test
    public void closeHomeAndTheMoreMenusRefreshAndBrowser() throws Exception {
        String url = CorpConfig.PRODUCTION_URL + "trip.html?b=more";
        NavigationBar bar = open("{\"style\":1,\"title\":\"Trip\",\"right\":[{\"type\":1},"
                + "{\"type\":3,\"subItem\":[{\"type\":1},{\"type\":2},{\"type\":3}]}]}", "trip.html?b=more");
        WebViewHost page = Shadow.extract(run.webView());

        PopupWindow menu = more(bar);
        assertEquals("刷新", text(menu.getContentView(), R.id.tv1));
        assertEquals("分享", text(menu.getContentView(), R.id.tv2));
        assertEquals("在浏览器中打开", text(menu.getContentView(), R.id.tv3));
        run.tap(menu.getContentView().findViewById(R.id.rl1));
        assertFalse(menu.isShowing());
        assertEquals(1, page.getReloadInvocations());

        run.tap(more(bar).getContentView().findViewById(R.id.rl3));
        Intent chooser = run.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent browser = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        // close (with two right items, the first one is on the left)
        run.tap(bar.findViewById(R.id.btn_rigth2));
        assertEquals(1, frames.getViewStackSize());

        open("{\"style\":1,\"title\":\"Orders\"}", "index.html?b=orders");
        NavigationBar deep = open("{\"style\":1,\"title\":\"Order\",\"right\":[{\"type\":2}]}", "trip.html?b=home");
        assertEquals(3, frames.getViewStackSize());
        run.tap(deep.findViewById(R.id.btn_rigth1));
        assertEquals(1, frames.getViewStackSize());
        assertFalse(frames.currentWV().isHidden());
    }

    /**
     * Opens a frame with this bar on a page of the site, as the page asks, and the new page gives
     * its frame the bar's title; returns the frame's bar.
     */
    private NavigationBar open(String bar, String page) throws Exception {
        run.invoke("{\"handler\":\"AppNavigator.init_frame\",\"interAction\":1,\"data\":{\"navi\":0,\"bar\":" + bar
                + ",\"frame\":{\"site\":\"" + CorpConfig.PRODUCTION_URL + page + "\"}}}");
        String title = bar.replaceAll(".*\"title\":\"([^\"]*)\".*", "$1");
        run.invoke("{\"handler\":\"AppNavigator.frame_title\",\"interAction\":1,\"data\":\"" + title + "\"}");
        return WebViewComponent.getNavigationBar(frames.currentWV());
    }

    private PopupWindow more(NavigationBar bar) throws Exception {
        run.tap(bar.findViewById(R.id.btn_rigth1));
        PopupWindow menu = shadowOf(run.app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
