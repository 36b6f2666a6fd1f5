package com.selvetix.htkjtrip.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.widget.TextView;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.R;
import com.selvetix.htkjtrip.host.WebViewHost;
import com.selvetix.htkjtrip.ui.widget.CorpPicExhibitionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** The back key of the main web screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebViewActivityTest {

    private static final String APP_BACK = "javascript:window.AppBack()";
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
    public void backClosesThePictureViewerAsksToExitOnHomeAndLoginElseGoesBackInThePage() throws Exception {
        WebViewActivity screen = (WebViewActivity) run.screen();
        run.invoke("{\"handler\":\"NativeScene.photo_gallery_old\",\"interAction\":1,\"data\":{\"picUrls\":[\""
                + CorpConfig.PRODUCTION_URL + "trip-qr.png\"],\"currentIndex\":0,"
                + "\"offset\":{\"left\":20,\"top\":80,\"width\":100,\"height\":100}}}");
        run.await(() -> CorpPicExhibitionView.isShowing(screen) ? true : null);
        back();
        run.advance(1000);
        assertFalse(CorpPicExhibitionView.isShowing(screen));
        assertFalse(run.scripts().contains(APP_BACK));

        // a page of the web app: its AppBack; a page without it: the page's history
        run.navigate(CorpConfig.PRODUCTION_URL + "trip.html");
        back();
        assertTrue(run.scripts().contains(APP_BACK));
        WebViewHost page = Shadow.extract(run.webView());
        page.getWebChromeClient().onConsoleMessage(new ConsoleMessage("Uncaught TypeError: window.AppBack is not a function",
                CorpConfig.PRODUCTION_URL + "trip.html", 1, ConsoleMessage.MessageLevel.ERROR));
        assertEquals(1, page.getGoBackInvocations());

        for (String home : new String[]{"#/index/home", "login.html#/Login"}) {
            run.navigate(CorpConfig.PRODUCTION_URL + home);
            back();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            assertEquals("确定要退出应用吗？", ((TextView) exit.findViewById(R.id.message)).getText().toString());
            exit.findViewById(R.id.cancel_btn).performClick();
        }
        back();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backBeforeTheFirstPageHasLoadedGoesToThePage() throws Exception {
        // re-created (e.g. turned), its page not loaded yet
        run.recreate();
        back();
        assertTrue(run.scripts().contains(APP_BACK));
    }

    private void back() {
        run.screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run.idle();
    }
}
