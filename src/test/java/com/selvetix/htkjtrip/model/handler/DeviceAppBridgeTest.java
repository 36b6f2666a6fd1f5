package com.selvetix.htkjtrip.model.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.utils.SharedPreferenceUtils;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.ui.widget.NavigationBar;
import com.selvetix.htkjtrip.util.SharedPrefUtils;
import com.travel.crec.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.DeviceApi;

/** The page asks the app for device and app information and services through DeviceApp's actions. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceAppBridgeTest {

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
    public void appDeviceAndPushInformation() throws Exception {
        String versionName = run.app.getPackageManager().getPackageInfo(run.app.getPackageName(), 0).versionName;
        JsonObject app = data(run.invoke(call("DeviceApp.app_info", null))).getAsJsonObject();
        assertEquals(Build.VERSION.RELEASE, app.get("os_version").getAsString());
        assertEquals(versionName, app.get("app_version").getAsString());
        assertEquals("", app.get("app_identifier").getAsString());
        assertEquals("android", app.get("platform").getAsString());

        JsonObject device = data(run.invoke(call("DeviceApp.device_info", null))).getAsJsonObject();
        assertEquals(run.screen().getResources().getDisplayMetrics().widthPixels, device.get("width").getAsInt());
        assertEquals(run.screen().getResources().getDisplayMetrics().heightPixels, device.get("height").getAsInt());

        JsonObject push = data(run.invoke(call("DeviceApp.push_token", null))).getAsJsonObject();
        assertEquals(device.get("deviceId"), push.get("uuid"));
        assertEquals(run.app.getPackageName(), push.get("identifier").getAsString());
        assertEquals("android", push.get("platform").getAsString());

        // Actions that only acknowledge: a synchronous Success without data reads as null.
        assertNull(run.invoke(call("DeviceApp.site_update", null)));
        assertNull(run.invoke(call("DeviceApp.console_log", "\"page loaded\"")));
    }

    @Test
    public void copyToPasteBoard() throws Exception {
        assertNull(run.invoke(call("DeviceApp.copy_to_paste_board", "\"PNR 7QX2K\"")));

        ClipboardManager clipboard = (ClipboardManager) run.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PNR 7QX2K", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cacheSizeInEachUnitAndClearCache() throws Exception {
        sized(new File(CorpConfig.CACHE_FOLDER, "temp.jpg"), 1536 * 1024);
        sized(new File(new File(run.app.getCacheDir(), "picasso-cache"), "p1"), 512 * 1024);
        run.invoke(call("NativeStorage.storage_set", "{\"trip\":\"T-1\"}"));
        run.invoke(call("NativeStorage.session_set", "{\"tab\":\"hotel\"}"));
        SharedPrefUtils.getCustomResourcePref().edit().putString("background", "-1").commit();

        assertEquals(2097152.0, data(run.invoke(call("DeviceApp.app_cache_size", "\"b\""))).getAsDouble(), 0);
        assertEquals(2048.0, data(run.invoke(call("DeviceApp.app_cache_size", "\"kb\""))).getAsDouble(), 0);
        assertEquals(2.0, data(run.invoke(call("DeviceApp.app_cache_size", "\" MB \""))).getAsDouble(), 0);
        assertEquals(0.0, data(run.invoke(call("DeviceApp.app_cache_size", "\"gb\""))).getAsDouble(), 0);

        assertEquals("app端清空缓存执行完毕", data(run.invoke(call("DeviceApp.app_clear_cache", null))).getAsString());
        run.idle();

        assertEquals(512.0, data(run.invoke(call("DeviceApp.app_cache_size", "\"kb\""))).getAsDouble(), 0);
        assertNull(run.invoke(call("NativeStorage.storage_get", "\"trip\"")));
        assertNull(run.invoke(call("NativeStorage.session_get", "\"tab\"")));
        assertTrue(SharedPrefUtils.getCustomResourcePref().getAll().isEmpty());
    }

    @Test
    public void cameraAndGalleryPermissions() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        JsonObject camera = data(run.invoke(call("DeviceApp.device_camera_permission", null))).getAsJsonObject();
        assertFalse(camera.get("isCameraGranted").getAsBoolean());
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(run.screen()).getLastRequestedPermission().requestedPermissions[0]);

        JsonObject gallery = data(run.invoke(call("DeviceApp.device_gallery_permission", null))).getAsJsonObject();
        assertFalse(gallery.get("isGalleryGranted").getAsBoolean());
        Intent settings = shadowOf(run.screen()).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", settings.getAction());
        assertEquals(run.app.getPackageName(), settings.getStringExtra("extra_pkgname"));

        shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        assertTrue(data(run.invoke(call("DeviceApp.device_camera_permission", null))).getAsJsonObject()
                .get("isCameraGranted").getAsBoolean());
        assertTrue(data(run.invoke(call("DeviceApp.device_gallery_permission", null))).getAsJsonObject()
                .get("isGalleryGranted").getAsBoolean());
    }

    @Test
    public void bindDeviceSendsThePushBinding() throws Exception {
        assertNull(run.invoke(call("DeviceApp.bind_device", "\"U-TOKEN-9\"")));

        Map<String, String> binding = run.await(() -> run.server.module(DeviceApi.class).binding(CorpConfig.GLOBAL_DEVICE_NO));
        assertEquals("U-TOKEN-9", binding.get("token"));
        assertEquals(run.app.getPackageName(), binding.get("identifier"));
        assertEquals("android", binding.get("platform"));
        assertEquals(Config.SYSTEM_LANGUAGE.toUpperCase(), binding.get("language"));
    }

    @Test
    public void resUpdateStoresNavigationBarResourcesThatNewFramesShow() throws Exception {
        DeviceApi api = run.server.module(DeviceApi.class);
        JsonObject bar = new JsonObject();
        bar.addProperty("back", png(30, 20));
        bar.addProperty("background", 0xFF336699);
        bar.addProperty("foreground", 0xFFFFFFFF);
        bar.addProperty("foregroundS", 0xFFFFCC00);
        JsonObject resources = new JsonObject();
        resources.addProperty("deleteNativeResource", false);
        resources.add("bar", bar);
        api.publish(resources);

        assertNull(run.invoke(call("DeviceApp.res_update", "{\"force\":false,\"api\":\"" + DeviceApi.RESOURCE_API + "\",\"ver\":\"3\"}")));
        run.await(() -> "3".equals(SharedPreferenceUtils.getString("PREF_RES_VER", "")) ? true : null);
        assertEquals(String.valueOf(0xFF336699), SharedPrefUtils.getCustomResourcePref().getString("background", ""));
        // the same version again is not fetched
        run.invoke(call("DeviceApp.res_update", "{\"force\":false,\"api\":\"" + DeviceApi.RESOURCE_API + "\",\"ver\":\"3\"}"));
        run.idle();
        assertEquals(1, api.resourceFetches());

        run.invoke(call("AppNavigator.init_frame", "{\"navi\":0,\"frame\":{\"site\":\"" + CorpConfig.PRODUCTION_URL + "login.html\"}}"));
        WebViewComponent frame = CorpBusinessNavigator.getInstance().currentWV();
        NavigationBar navigationBar = WebViewComponent.getNavigationBar(frame);
        assertEquals(0xFF336699, ((ColorDrawable) navigationBar.findViewById(R.id.rel_bar).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((TextView) navigationBar.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(0xFFFFCC00, ((TextView) navigationBar.findViewById(R.id.tv_backText)).getCurrentTextColor());
        assertEquals(30, ((BitmapDrawable) ((ImageButton) navigationBar.findViewById(R.id.btn_back)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void switchLanguageContextChangesTheAppLanguageAndRebindsPush() throws Exception {
        assertEquals(Config.SYSTEM_LANGUAGE, data(run.invoke(call("NativeStorage.storage_get", "\"language\""))).getAsString());
        run.invoke(call("NativeStorage.storage_set", "{\"token\":\"U-5\"}"));

        assertNull(run.invoke(call("DeviceApp.switch_language_context", "\"chs\"")));

        assertEquals("chs", data(run.invoke(call("NativeStorage.storage_get", "\"language\""))).getAsString());
        assertEquals("chs", MyContextWrapper.getContextWrapper().getResources().getConfiguration().getLocales().get(0).getLanguage());
        Map<String, String> binding = run.await(() -> run.server.module(DeviceApi.class).binding(CorpConfig.GLOBAL_DEVICE_NO));
        assertEquals("U-5", binding.get("token"));
    }

    private static void sized(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
    }

    /** A PNG of the given size, Base64-encoded, as the resource server publishes images. */
    private static String png(int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", bytes);
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    static String call(String handler, String data) {
        return "{\"handler\":\"" + handler + "\"," + (data == null ? "" : "\"data\":" + data + ",") + "\"interAction\":1}";
    }

    /** The data of a Success answer. */
    static JsonElement data(String answer) {
        JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
        assertEquals(answer, 0, json.getAsJsonObject("status").get("code").getAsInt());
        return json.get("data");
    }
}
