package com.selvetix.htkjtrip.model.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.host.CameraHost;
import com.selvetix.htkjtrip.imageloader.imagepicker.event.DisplayLoadingView;
import com.selvetix.htkjtrip.ui.activity.WebViewActivity;
import com.travel.crec.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.FileServer;

/** The page's picture jobs of NativeScene, from the app's start: camera, gallery, the source dialog, uploads. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NativeScenePicturesTest {

    private static final String PICKERS = "com.selvetix.htkjtrip.imageloader.imagepicker.ui.";

    private AppRun run;

    @Before
    public void start() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    @Test
    public void imagePickFromCameraAnswersTheShotInBase64() throws Exception {
        CameraHost.willSee(scene(Color.RED, 320, 240));
        assertNull(run.invoke(call("NativeScene.image_pick_from_camera", "{\"count\":3}", "cam")));
        Activity camera = run.follow(PICKERS + "CameraPickerActivity");

        run.tap(camera.findViewById(com.selvetix.htkjtrip.imageloader.R.id.sure_to_take_pic));

        JsonObject data = answer("cam", 0).getAsJsonObject("data");
        assertEquals(1, data.getAsJsonArray("fileData").size());
        JsonObject file = data.getAsJsonArray("fileData").get(0).getAsJsonObject();
        assertEquals("jpg", file.get("fileType").getAsString());
        assertPicture(file.get("b64Data").getAsString(), 320, 240);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void imagePickFromGalleryAnswersPicturesInBase64AndSkipsThoseOver10MiB() throws Exception {
        placeInMediaStore("harbour.jpg", 0);
        placeInMediaStore("panorama.jpg", 10 * 1024 * 1024);
        assertNull(run.invoke(call("NativeScene.image_pick_from_gallery", "{\"count\":9,\"tip\":\"最多9张\"}", "gal")));
        Activity gallery = run.follow(PICKERS + "ImagePickerNoUploadActivity");

        select(gallery, 0, 1);
        run.tap(gallery.findViewById(com.selvetix.htkjtrip.imageloader.R.id.btn_finish));

        JsonObject data = answer("gal", 0).getAsJsonObject("data");
        assertEquals(0, data.get("failCount").getAsInt());
        assertEquals(1, data.getAsJsonArray("urls").size());
        assertPicture(data.getAsJsonArray("urls").get(0).getAsString(), 800, 600);
        assertEquals("文件 panorama.jpg 超过10MB，已跳过",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void imagePickWithDialogAnswersTheFilesPickedInTheSystemPickerOrCancel() throws Exception {
        Uri photo = placeInMediaStore("receipt.jpg", 0);
        Uri notes = placeInMediaStore("notes.txt", 0);
        WebViewActivity web = (WebViewActivity) run.screen();
        assertNull(run.invoke(call("NativeScene.image_pick_with_dialog", "{\"count\":3}", "dlg")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        run.tap(dialog.findViewById(R.id.tv_file));
        Intent chooser = run.nextStarted();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent picked = new Intent();
        ClipData clip = ClipData.newRawUri("files", photo);
        clip.addItem(new ClipData.Item(notes));
        picked.setClipData(clip);
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, picked);
        run.idle();

        JsonObject data = answer("dlg", 0).getAsJsonObject("data");
        assertEquals(1, data.getAsJsonArray("fileData").size());
        JsonObject file = data.getAsJsonArray("fileData").get(0).getAsJsonObject();
        assertEquals("jpg", file.get("fileType").getAsString());
        assertPicture(file.get("b64Data").getAsString(), 800, 600);
        assertEquals("文件 notes.txt 格式不支持", ShadowToast.getTextOfLatestToast());

        assertNull(run.invoke(call("NativeScene.image_pick_with_dialog", null, "dlg2")));
        run.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));
        answer("dlg2", 3);
    }

    @Test
    public void uploadMultipleImagesUploadsThePictureWithTheLoadingViewShown() throws Exception {
        placeInMediaStore("ticket.jpg", 0);
        FileServer server = run.server.module(FileServer.class);
        assertNull(run.invoke(call("NativeScene.upload_multiple_images",
                "{\"count\":5,\"tip\":\"最多1张\",\"upload\":\"" + run.server.baseUrl() + "/files/upload" + "\"}", "up")));
        LoadingWatch watch = new LoadingWatch(); // hears the loading event after the job's handler
        EventBus.getDefault().register(watch);
        try {
            Activity picker = run.follow(PICKERS + "ImagePickerActivity");
            select(picker, 0);
            run.tap(picker.findViewById(com.selvetix.htkjtrip.imageloader.R.id.btn_finish));

            JsonObject data = answer("up", 0).getAsJsonObject("data");
            assertEquals(1, server.uploads().size());
            assertEquals("ticket.jpg", server.uploads().get(0).name);
            assertEquals(server.uploads().get(0).url, data.getAsJsonArray("urls").get(0).getAsString());
            assertEquals(0, data.get("failCount").getAsInt());
            // shown on the screen when the upload started, gone with the answer
            assertEquals(1, watch.screens.size());
            assertTrue(watch.shown);
            assertNull(watch.screens.get(0).findViewById(R.id.progressbar_content));
        } finally {
            EventBus.getDefault().unregister(watch);
        }
    }

    @Test
    public void imagePickerAnswersAGalleryPictureAsADataUrlAndUploadsACameraShot() throws Exception {
        Uri photo = placeInMediaStore("boarding.jpg", 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertNull(run.invoke(call("NativeScene.image_picker", "{\"source\":0,\"quality\":90}", "pic")));
        Activity picker = run.follow("com.selvetix.htkjtrip.ui.activity.ImagePickerActivity");
        Intent gallery = run.nextStarted();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));

        String url = answer("pic", 0).get("data").getAsString();
        assertTrue(url, url.startsWith("data:image/jpeg;base64,"));
        assertPicture(url.substring("data:image/jpeg;base64,".length()), 800, 600);
        assertTrue(picker.isFinishing());

        // The camera, scaled and uploaded: the phone has a camera, which writes its shot where asked.
        shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        FileServer server = run.server.module(FileServer.class);
        assertNull(run.invoke(call("NativeScene.image_picker",
                "{\"source\":1,\"size\":{\"width\":400,\"height\":300},\"upload\":\"" + run.server.baseUrl() + "/files/upload" + "\"}", "shot")));
        picker = run.follow("com.selvetix.htkjtrip.ui.activity.ImagePickerActivity");
        Intent capture = run.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            scene(Color.GREEN, 800, 600).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);

        String uploaded = answer("shot", 0).get("data").getAsString();
        assertEquals(1, server.uploads().size());
        assertEquals(server.uploads().get(0).url, uploaded);
        assertEquals("400", server.uploads().get(0).fields.get("width"));
        byte[] jpeg = server.uploads().get(0).bytes;
        assertPicture(Base64.encodeToString(jpeg, Base64.NO_WRAP), 400, 300);
    }

    @Test
    public void imagePickerAnswersFailWhenTheUploadFails() throws Exception {
        Uri photo = placeInMediaStore("boarding.jpg", 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertNull(run.invoke(call("NativeScene.image_picker",
                "{\"source\":0,\"upload\":\"http://127.0.0.1:" + closed + "/files/upload\"}", "lost")));
        Activity picker = run.follow("com.selvetix.htkjtrip.ui.activity.ImagePickerActivity");
        Intent gallery = run.nextStarted();
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));

        answer("lost", 1);
    }

    /** Sees whether the loading view is on the screen when the upload starts. */
    public static class LoadingWatch {
        final List<Activity> screens = new ArrayList<>();
        boolean shown;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDisplayLoadingView(DisplayLoadingView event) {
            Activity screen = CorpEngine.currentActivity();
            screens.add(screen);
            shown = screen.findViewById(R.id.progressbar_content) != null;
        }
    }

    // ---- what the page, the phone and the user supply

    static String call(String handler, String data, String callBack) {
        return "{\"handler\":\"" + handler + "\"" + (data == null ? "" : ",\"data\":" + data)
                + ",\"interAction\":2,\"callBack\":\"" + callBack + "\"}";
    }

    private JsonObject answer(String callBack, int code) throws Exception {
        return answer(run, callBack, code);
    }

    /** The answer called into the page for this call, checked for its status code. */
    static JsonObject answer(AppRun run, String callBack, int code) throws Exception {
        String script = run.awaitCallback(callBack);
        String json = script.substring(script.indexOf("\",") + 2, script.lastIndexOf(')'));
        JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
        assertEquals(script, code, answer.getAsJsonObject("status").get("code").getAsInt());
        return answer;
    }

    static Bitmap scene(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void assertPicture(String base64, int width, int height) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        assertEquals(0xFF, jpeg[0] & 0xFF); // a JPEG starts with the SOI marker FF D8
        assertEquals(0xD8, jpeg[1] & 0xFF);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(width, picture.getWidth());
        assertEquals(height, picture.getHeight());
    }

    /**
     * Adds a file to the phone's media store, as the camera or a download does: a JPEG picture
     * (800x600) for a .jpg name, some text otherwise, followed by padding bytes.
     */
    private Uri placeInMediaStore(String name, int padding) throws Exception {
        ContentResolver resolver = run.app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".jpg") ? "image/jpeg" : "text/plain");
        Uri uri = resolver.insert(name.endsWith(".jpg") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external"), values);
        File file;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".jpg")) {
                scene(Color.BLUE, 800, 600).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write("trip notes".getBytes("UTF-8"));
            }
            out.write(new byte[padding]);
        }
        return uri;
    }

    /** Taps the pictures at these places of the gallery grid. */
    private void select(Activity picker, int... positions) throws Exception {
        RecyclerView grid = picker.findViewById(com.selvetix.htkjtrip.imageloader.R.id.rv_picture);
        for (int position : positions) {
            run.tap(grid.findViewHolderForAdapterPosition(position).itemView);
        }
    }
}
