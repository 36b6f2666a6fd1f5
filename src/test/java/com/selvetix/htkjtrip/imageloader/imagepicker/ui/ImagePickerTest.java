package com.selvetix.htkjtrip.imageloader.imagepicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.ui.IOSConfirm;
import com.selvetix.htkjtrip.imageloader.R;
import com.selvetix.htkjtrip.imageloader.imagepicker.event.DisplayLoadingView;
import com.selvetix.htkjtrip.imageloader.imagepicker.event.OnUploadFinish;
import com.selvetix.htkjtrip.imageloader.imagepicker.model.ImageUploadResponse;
import com.selvetix.htkjtrip.imageloader.imagepicker.model.MultiImagePickDto;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The gallery lists the pictures of the media store; the pickers hand the chosen ones on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePickerTest {
    private final List<OnUploadFinish> results = new CopyOnWriteArrayList<>();
    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile int loadingShown;

    @Subscribe
    public void onUploadFinish(OnUploadFinish event) {
        results.add(event);
        finished.countDown();
    }

    @Subscribe
    public void onDisplayLoadingView(DisplayLoadingView event) {
        loadingShown++;
    }

    @Before
    public void setUp() throws Exception {
        CorpContextHolder.init(RuntimeEnvironment.getApplication());
        com.selvetix.htkjtrip.AppRun.freshPicasso();
        EventBus.getDefault().register(this);
        for (String name : new String[]{"beach.jpg", "harbour.jpg", "tower.jpg"}) {
            placeInMediaStore(name);
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void twoSelectedPicturesComeBackAsBase64() throws Exception {
        Activity picker = open(ImagePickerNoUploadActivity.class, 9, null);
        select(picker, 0, 1);
        assertEquals("完成(2/9)", finishButton(picker).getText().toString());
        finishButton(picker).performClick();

        assertEquals(1, results.size());
        List<ImageUploadResponse> pictures = results.get(0).getPicList();
        assertEquals(2, pictures.size());
        for (ImageUploadResponse picture : pictures) {
            byte[] jpeg = Base64.getDecoder().decode(picture.getData());
            assertEquals(0xFF, jpeg[0] & 0xFF); // a JPEG starts with the SOI marker FF D8
            assertEquals(0xD8, jpeg[1] & 0xFF);
        }
        assertTrue(picker.isFinishing());
    }

    @Test
    public void twoSelectedPicturesAreUploaded() throws Exception {
        List<String> uploads = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String name = body.replaceAll("(?s).*name=\"file\"; filename=\"([^\"]+)\".*", "$1");
            uploads.add(name);
            byte[] answer = ("{\"data\":\"http://pictures.test/" + name + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            Activity picker = open(ImagePickerActivity.class, 9,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
            select(picker, 0, 2);
            finishButton(picker).performClick();

            assertTrue(finished.await(20, TimeUnit.SECONDS));
            assertEquals(2, uploads.size());
            assertNotEquals(uploads.get(0), uploads.get(1));
            OnUploadFinish result = results.get(0);
            assertEquals(0, result.getFailCount());
            assertEquals(2, result.getPicList().size());
            for (int i = 0; i < 2; i++) {
                assertEquals("http://pictures.test/" + uploads.get(i), result.getPicList().get(i).getData());
            }
            assertEquals(1, loadingShown);
            assertTrue(picker.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void selectingPastTheLimitShowsTheAlert() throws Exception {
        Activity picker = open(ImagePickerActivity.class, 1, "http://127.0.0.1:1/upload");
        select(picker, 0, 1);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof IOSConfirm);
        assertTrue(alert.isShowing());
        assertEquals("完成(1/1)", finishButton(picker).getText().toString());
    }

    /** Adds a JPEG picture to the device's media store, as the camera or a download would. */
    private static void placeInMediaStore(String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Activity open(Class<? extends Activity> type, int count, String upload) {
        MultiImagePickDto initData = new MultiImagePickDto();
        initData.setCount(count);
        initData.setTip("最多选择" + count + "张");
        initData.setUpload(upload);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("EXTRA_KEY_INIT_DATA", initData);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the pictures at these places of the gallery grid. */
    private static void select(Activity picker, int... positions) {
        RecyclerView grid = picker.findViewById(R.id.rv_picture);
        for (int position : positions) {
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Button finishButton(Activity picker) {
        return picker.findViewById(R.id.btn_finish);
    }
}
