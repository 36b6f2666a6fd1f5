package com.selvetix.htkjtrip.share.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.host.InstalledApps;
import com.selvetix.htkjtrip.share.ShareToasts;
import com.selvetix.htkjtrip.share.util.ShareUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** QQ and Weibo: shared through their entry activities, which get the apps' answers. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppEntryShareTest {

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

    @Test
    public void qqGetsTheLinkAndAnswersComplete() throws Exception {
        InstalledApps.install(run.app, "com.tencent.mobileqq");
        run.invoke("{\"handler\":\"Business.platform_share\",\"interAction\":1,\"data\":{\"platform\":3,\"shareTitle\":\"Trip\","
                + "\"shareInfo\":\"Our trip \",\"shareUrl\":\"" + site + "trip.html\",\"shareImg\":\"" + site + "share.png\"}}");
        Activity entry = run.follow("com.selvetix.htkjtrip.share.system.QQEntryActivity");

        ShadowActivity.IntentForResult sent = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
        assertEquals(1, sent.intent.getIntExtra("req_type", 0));
        assertEquals("Trip", sent.intent.getStringExtra("title"));
        assertEquals(site + "trip.html", sent.intent.getStringExtra("targetUrl"));
        assertEquals("Our trip " + site + "trip.html", sent.intent.getStringExtra("summary"));
        // The page's 48x48 picture, prepared in the share folder.
        String picture = sent.intent.getStringExtra("imageUrl");
        assertTrue(picture, picture.startsWith(ShareUtil.getShareRootPath(run.app)));
        // The picture is written on OkGo's thread: wait until all of it is there.
        run.await(() -> {
            Bitmap written = BitmapFactory.decodeFile(picture);
            return written != null && written.getWidth() == 48 ? written : null;
        });

        shadowOf(entry).receiveResult(sent.intent, Activity.RESULT_OK,
                new Intent().putExtra("qq_result", "complete").putExtra("qq_response", "{\"ret\":0}"));
        assertEquals("分享成功", ShareToasts.latest());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weiboGetsThePictureOrTheLinkAndAnswersFailure() throws Exception {
        InstalledApps.install(run.app, "com.sina.weibo");
        // The Weibo channel is offered only with the phone's storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        run.invoke("{\"handler\":\"Business.platform_share\",\"interAction\":1,\"data\":{\"platform\":1,\"shareTitle\":\"Trip\","
                + "\"shareImg\":\"" + site + "share.png\"}}");
        Activity entry = run.follow("com.selvetix.htkjtrip.share.system.WeiboEntryActivity");

        Intent sent = InstalledApps.received(run, "com.sina.weibo");
        assertNotNull(sent.getByteArrayExtra("weibo_image_data"));

        new Instrumentation().callActivityOnNewIntent(entry, new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")
                .putExtra("weibo_err_code", 2).putExtra("weibo_err_msg", "blocked"));
        assertEquals("分享失败", ShareToasts.latest());
        assertTrue(entry.isFinishing());

        // A link without a picture goes as a page without a thumbnail.
        run.invoke("{\"handler\":\"Business.platform_share\",\"interAction\":1,\"data\":{\"platform\":1,\"shareTitle\":\"Trip\","
                + "\"shareUrl\":\"" + site + "trip.html\"}}");
        run.follow("com.selvetix.htkjtrip.share.system.WeiboEntryActivity");
        sent = InstalledApps.received(run, "com.sina.weibo");
        assertEquals(site + "trip.html", sent.getStringExtra("weibo_action_url"));
        assertEquals("Trip", sent.getStringExtra("weibo_title"));
    }
}
