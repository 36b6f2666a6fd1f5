package com.selvetix.htkjtrip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.permission.PermissionUtil;
import com.selvetix.htkjtrip.corpfoundation.permission.RationaleType;
import com.selvetix.htkjtrip.imageloader.imagepicker.model.MultiImagePickDto;
import com.selvetix.htkjtrip.imageloader.imagepicker.ui.GalleryFragment;
import com.selvetix.htkjtrip.model.component.ImagePicker;
import com.selvetix.htkjtrip.model.dto.CameraOption;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.share.system.EmailEntryActivity;
import com.selvetix.htkjtrip.share.system.QQEntryActivity;
import com.selvetix.htkjtrip.share.system.SMSEntryActivity;
import com.selvetix.htkjtrip.share.system.WeiboEntryActivity;
import com.selvetix.htkjtrip.ui.activity.ComWebViewActivity;
import com.selvetix.htkjtrip.ui.activity.GuideActivity;
import com.selvetix.htkjtrip.ui.activity.ImagePickerActivity;
import com.selvetix.htkjtrip.ui.activity.LaunchActivity;
import com.selvetix.htkjtrip.ui.activity.PdfViewerActivity;
import com.selvetix.htkjtrip.ui.activity.SplashActivity;
import com.selvetix.htkjtrip.ui.activity.WebViewActivity;
import com.selvetix.htkjtrip.ui.dialog.ConcealDialog;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.travel.crec.android.R;
import com.travel.crec.android.wxapi.WXEntryActivity;
import com.travel.crec.android.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Each screen of the app opens with its resources and shows what it is for. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScreensTest {

    private AppRun run;

    @After
    public void stop() throws Exception {
        run.stop();
    }

    @Test
    public void everyScreenOpensAndShowsItsContent() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        // the start: launch screen with the policy dialog, guide, main web screen with its root frame
        assertTrue(run.screens().get(0) instanceof LaunchActivity);
        assertNotNull(content(run.screens().get(0)).getBackground());
        Dialog policy = ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ConcealDialog).findFirst().get();
        assertTrue(text(policy.findViewById(R.id.tv_content)).length() > 0);
        assertTrue(run.screens().get(1) instanceof GuideActivity);
        assertNotNull(content(run.screens().get(1)).getBackground());
        WebViewComponent root = CorpBusinessNavigator.getInstance().currentWV();
        assertSame(root.getView(), WebViewComponent.getCorpWebView(root).getParent());
        assertSame(root.getView().getParent(), run.screen().findViewById(R.id.webview_container));

        Activity splash = open(SplashActivity.class);
        assertTrue(text(splash.findViewById(R.id.tvSkipButton)).startsWith("跳过"));

        Activity agreement = open(ComWebViewActivity.class, "url", CorpConfig.PRODUCTION_URL + "login.html#/Login/serviceAgreement",
                "type", "serviceAgreement");
        assertEquals("服务协议", text(agreement.findViewById(R.id.titleTxt)));

        Activity pdf = open(PdfViewerActivity.class, PdfViewerActivity.EXTRA_FILE_PATH,
                new File(run.app.getCacheDir(), "itinerary.pdf").getPath());
        assertEquals("itinerary.pdf", text(pdf.findViewById(R.id.tv_title)));
        run.await(() -> pdf.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE ? true : null);

        CameraOption camera = new CameraOption();
        camera.setSource(1);
        new ImagePicker().startMediaEngine(camera, null);
        run.follow(ImagePickerActivity.class.getName());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, run.nextStarted().getAction());

        PermissionUtil.requestPermissions(run.screen(), (grantedAll, names) -> { }, new RationaleType[]{RationaleType.CAMERA},
                new String[]{Manifest.permission.CAMERA});
        Activity permission = run.follow("com.selvetix.htkjtrip.corpfoundation.permission.PermissionActivity");
        assertTrue(Arrays.asList(shadowOf(permission).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));

        MultiImagePickDto pick = new MultiImagePickDto();
        pick.setCount(9);
        for (Class<? extends Activity> picker : Arrays.asList(com.selvetix.htkjtrip.imageloader.imagepicker.ui.ImagePickerActivity.class,
                com.selvetix.htkjtrip.imageloader.imagepicker.ui.ImagePickerNoUploadActivity.class)) {
            FragmentActivity gallery = (FragmentActivity) open(picker, "EXTRA_KEY_INIT_DATA", pick);
            assertTrue(gallery.getSupportFragmentManager().findFragmentById(
                    com.selvetix.htkjtrip.imageloader.R.id.fragment_container) instanceof GalleryFragment);
        }

        // the share entries show nothing of their own; without a share they stay open, empty
        for (Class<? extends Activity> entry : Arrays.asList(QQEntryActivity.class, WeiboEntryActivity.class,
                EmailEntryActivity.class, WXEntryActivity.class)) {
            assertFalse(entry.getSimpleName(), open(entry).isFinishing());
        }
        open(SMSEntryActivity.class, SMSEntryActivity.KEY_CONTENT, "Trip T-17");
        Intent sms = run.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("Trip T-17", sms.getStringExtra("sms_body"));
        assertTrue(open(WXPayEntryActivity.class, "wx_resp_type", 5, "wx_err_code", 0).isFinishing());

        // the guide pages over a web screen
        ArrayList<Integer> pages = new ArrayList<>(Arrays.asList(R.drawable.bg_splash_guide_1, R.drawable.bg_splash_guide_2));
        Activity guided = open(WebViewActivity.class, "url", CorpConfig.PRODUCTION_URL, "guidePages", pages);
        ViewPager pager = guided.getWindow().getDecorView().findViewById(R.id.adv_pager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    /** Opens a screen of the app with these extras (name, value, ...), as the app's intent does. */
    private Activity open(Class<? extends Activity> screen, Object... extras) throws Exception {
        Intent intent = new Intent(run.app, screen);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof String) {
                intent.putExtra((String) extras[i], (String) value);
            } else if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) value);
            } else if (value instanceof android.os.Parcelable) {
                intent.putExtra((String) extras[i], (android.os.Parcelable) value);
            } else {
                intent.putExtra((String) extras[i], (java.io.Serializable) value);
            }
        }
        return run.open(intent);
    }

    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
