package com.selvetix.htkjtrip.share.wechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.host.InstalledApps;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareToasts;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.selvetix.htkjtrip.share.wxapi.WXBaseEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.H5Site;

/** WeChat friend and Moments: what goes to WeChat, and WeChat's answer through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WeChatShareTest {

    private static final String WECHAT = "com.tencent.mm";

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

    private Activity answer(int errCode) throws Exception {
        return run.open(new Intent().setClassName(run.app, "com.travel.crec.android.wxapi.WXEntryActivity")
                .putExtra("wx_resp_type", 2).putExtra("wx_err_code", errCode).putExtra("wx_err_str", "refused"));
    }

    @Test
    public void friendGetsTheLinkAndPictureAndWeChatAnswers() throws Exception {
        String share = "{\"handler\":\"Business.platform_share\",\"interAction\":1,\"data\":{\"platform\":0,\"shareTitle\":\"Trip\","
                + "\"shareInfo\":\" Our trip \",\"shareUrl\":\"" + site + "trip.html\",\"shareImg\":\"" + site + "share.png\"}}";
        run.invoke(share);
        assertEquals("您还没有安装该应用", ShareToasts.latest());

        InstalledApps.install(run.app, WECHAT);
        // Nothing to share: WeChat is opened.
        run.invoke("{\"handler\":\"Business.platform_share\",\"interAction\":1,\"data\":{\"platform\":0}}");
        assertEquals(Intent.ACTION_MAIN, InstalledApps.received(run, WECHAT).getAction());

        run.invoke(share);
        Intent sent = InstalledApps.received(run, WECHAT);
        assertEquals("Trip", sent.getStringExtra("wx_title"));
        assertEquals("Our trip" + site + "trip.html", sent.getStringExtra("wx_description"));
        assertEquals(site + "trip.html", sent.getStringExtra("wx_webpage_url"));
        assertEquals(0, sent.getIntExtra("wx_scene", -1));
        assertNotNull(sent.getByteArrayExtra("wx_thumb_data"));
        // The picture was fetched from the page's URL into the share folder.
        File picture = new File(ShareUtil.getShareRootPath(run.app) + ShareUtil.md5(site + "share.png") + ".jpg");
        byte[] served = Files.readAllBytes(H5Site.SITE.resolve("travel/share.png"));
        // The download is written on OkGo's thread: wait until all of it is there.
        run.await(() -> picture.length() == served.length ? Boolean.TRUE : null);
        assertArrayEquals(served, Files.readAllBytes(picture.toPath()));

        Activity entry = answer(0);
        assertEquals("分享成功", ShareToasts.latest());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void momentsFromTheSheetAndCancelInWeChat() throws Exception {
        InstalledApps.install(run.app, WECHAT);
        run.invoke("{\"handler\":\"NativeComponent.share\",\"interAction\":1,\"data\":{\"show\":true,\"platforms\":[{\"platform\":2}],"
                + "\"shareTitle\":\"Trip\",\"shareInfo\":\"Our trip\",\"shareUrl\":\"" + site + "trip.html\"}}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = sheet.findViewById(R.id.share_sdk_gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Intent sent = InstalledApps.received(run, WECHAT);
        assertEquals(1, sent.getIntExtra("wx_scene", -1));
        assertEquals("Travel", sent.getStringExtra("wx_title"));
        assertEquals("Our trip", sent.getStringExtra("wx_description"));
        assertEquals(site + "trip.html", sent.getStringExtra("wx_webpage_url"));

        Activity entry = answer(-2);
        assertEquals("分享已取消", ShareToasts.latest());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void answerWithoutAShareListenerClosesTheEntry() throws Exception {
        ShareManager.CTShareResultListener before = WXBaseEntryActivity.mShareResultListener;
        WXBaseEntryActivity.mShareResultListener = null; // as after the app's process was restarted
        try {
            assertTrue(answer(0).isFinishing());
        } finally {
            WXBaseEntryActivity.mShareResultListener = before;
        }
    }
}
