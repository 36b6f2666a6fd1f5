package com.selvetix.htkjtrip.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The share sheet the page (NativeComponent.share) and the nav bar open, its cancel and the copy channel. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareSheetTest {

    private AppRun run;
    private String site;

    @Before
    public void start() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        shadowOf(run.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        site = run.server.baseUrl() + "/travel/";
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    private Dialog share(String platforms) throws Exception {
        run.invoke("{\"handler\":\"NativeComponent.share\",\"interAction\":1,\"data\":{\"show\":true,\"platforms\":"
                + platforms + ",\"shareTitle\":\"Trip\",\"shareInfo\":\"Our trip\",\"shareUrl\":\"" + site + "trip.html\"}}");
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> labels(Dialog sheet) {
        GridView grid = sheet.findViewById(R.id.share_sdk_gridView);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_textView_share_sdk)).getText().toString());
        }
        return labels;
    }

    @SuppressWarnings("unchecked")
    private static Object icon(int position) {
        return ((HashMap<String, Object>) ShareView.getListItems().get(position)).get("image");
    }

    @Test
    public void pageSheetShowsItsChannelsWithItsLogosAndClosing() throws Exception {
        Dialog sheet = share("[{\"platform\":0,\"logoUrl\":\"" + site + "share.png\"},{\"platform\":1},{\"platform\":3},{\"platform\":5}]");

        assertTrue(sheet.isShowing());
        assertEquals(Arrays.asList("微信好友", "新浪微博", "QQ", "复制链接"), labels(sheet));
        // The page's logo is WeChat friend's icon; the others keep the app's own.
        assertEquals(site + "share.png", icon(0));
        assertEquals(R.drawable.icon_share_sdk_sina, icon(1));

        // Closed by a touch outside: the dismissal frees the share, so the page can share again.
        sheet.cancel();
        run.idle();
        Dialog again = share("[{\"platform\":5}]");
        assertNotSame(sheet, again);
        assertTrue(again.isShowing());
        assertEquals(Arrays.asList("复制链接"), labels(again));

        run.tap(again.findViewById(R.id.share_sdk_cancel_btn));
        assertFalse(again.isShowing());
    }

    @Test
    public void copyPutsTheLinkOnTheClipboard() throws Exception {
        Dialog sheet = share("[{\"platform\":5}]");
        GridView grid = sheet.findViewById(R.id.share_sdk_gridView);

        grid.performItemClick(grid.getChildAt(0), 0, 0);

        ClipboardManager clipboard = (ClipboardManager) run.app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = run.await(clipboard::getPrimaryClip);
        assertEquals(site + "trip.html", clip.getItemAt(0).getText().toString());
        assertEquals("Our trip", clip.getDescription().getLabel().toString());
        assertFalse(sheet.isShowing());
        assertEquals("已复制到剪贴板", run.await(ShareToasts::latest));
    }

    @Test
    public void navBarShareOpensTheSheetForThePage() throws Exception {
        run.invoke("{\"handler\":\"AppNavigator.init_frame\",\"interAction\":1,\"data\":{\"navi\":0,"
                + "\"bar\":{\"title\":\"Trip\",\"right\":[{\"type\":3,\"subItem\":[{\"type\":2}]}]},"
                + "\"frame\":{\"site\":\"" + site + "login.html\"}}}");
        View frame = CorpBusinessNavigator.getInstance().currentWV().getView();
        run.tap(frame.findViewById(com.travel.crec.android.R.id.btn_rigth1));
        PopupWindow menu = shadowOf(run.app).getLatestPopupWindow();
        run.tap(menu.getContentView().findViewById(com.travel.crec.android.R.id.rl1));

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(Arrays.asList("微信好友", "朋友圈", "新浪微博", "QQ", "短信", "邮件", "复制链接", "企业微信"), labels(sheet));
    }
}
