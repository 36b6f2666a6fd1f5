package com.selvetix.htkjtrip.share.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.GridView;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.host.InstalledApps;
import com.selvetix.htkjtrip.share.ShareToasts;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.util.ShareUtil;

import standin.H5Site;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** WeCom, and the system's SMS and e-mail apps. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SystemShareTest {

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
    public void weComGetsTheLink() throws Exception {
        InstalledApps.install(run.app, "com.tencent.wework");
        run.invoke("{\"handler\":\"Business.platform_share\",\"interAction\":1,\"data\":{\"platform\":6,\"shareTitle\":\"Trip\","
                + "\"shareInfo\":\"Our trip\",\"shareUrl\":\"" + site + "trip.html\",\"shareImg\":\"" + site + "share.png\"}}");

        Intent sent = InstalledApps.received(run, "com.tencent.wework");
        assertEquals("Trip", sent.getStringExtra("ww_title"));
        assertEquals("Our trip", sent.getStringExtra("ww_description"));
        assertEquals(site + "trip.html", sent.getStringExtra("ww_webpage_url"));
        String thumb = sent.getStringExtra("ww_thumb_url");
        assertTrue(thumb, thumb.startsWith(ShareUtil.getShareRootPath(run.app)));
        // The picture is written on OkGo's thread: wait until all of it is there.
        run.await(() -> {
            Bitmap picture = BitmapFactory.decodeFile(thumb);
            return picture != null && picture.getWidth() == 48 ? picture : null;
        });
        assertEquals("Travel", sent.getStringExtra("ww_app_name"));
    }

    @Test
    public void smsOpensTheSmsAppWithTheText() throws Exception {
        run.invoke("{\"handler\":\"Business.platform_share\",\"interAction\":1,\"data\":{\"platform\":7,\"shareInfo\":\"Our trip\"}}");
        Activity entry = run.follow("com.selvetix.htkjtrip.share.system.SMSEntryActivity");

        ShadowActivity.IntentForResult sent = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, sent.intent.getAction());
        assertEquals(Uri.parse("smsto:"), sent.intent.getData());
        assertEquals("Our trip", sent.intent.getStringExtra("sms_body"));

        shadowOf(entry).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("分享已取消", ShareToasts.latest());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void emailOpensTheChooserWithSubjectTextAndPicture() throws Exception {
        run.invoke("{\"handler\":\"NativeComponent.share\",\"interAction\":1,\"data\":{\"show\":true,\"platforms\":[{\"platform\":6}],"
                + "\"shareTitle\":\"Trip\",\"shareInfo\":\"Our trip\",\"shareImg\":\"" + site + "share.png\"}}");
        // The sheet's model fetches the picture in the background: let it be written whole first.
        File fetched = new File(ShareUtil.getShareRootPath(run.app) + ShareUtil.md5(site + "share.png") + ".jpg");
        long size = Files.size(H5Site.SITE.resolve("travel/share.png"));
        run.await(() -> fetched.length() == size ? Boolean.TRUE : null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = sheet.findViewById(R.id.share_sdk_gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity entry = run.follow("com.selvetix.htkjtrip.share.system.EmailEntryActivity");

        ShadowActivity.IntentForResult sent = run.awaitStartedForResult(entry, 65522);
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        Intent mail = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Trip", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Our trip", mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.travel.crec.android.fileprovider", picture.getScheme() + "://" + picture.getAuthority());
        // The page's 48x48 picture (as fetched, or as the model's bitmap written to a file), copied for the mail.
        File copy = new File(ShareUtil.getShareRootPath(run.app) + picture.getLastPathSegment());
        assertEquals(48, BitmapFactory.decodeFile(copy.getPath()).getWidth());

        shadowOf(entry).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals("分享完成", ShareToasts.latest());
        assertTrue(entry.isFinishing());
    }
}
