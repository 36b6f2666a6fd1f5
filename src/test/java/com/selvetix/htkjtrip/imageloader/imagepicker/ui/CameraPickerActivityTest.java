package com.selvetix.htkjtrip.imageloader.imagepicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import androidx.camera.view.PreviewView;

import com.selvetix.htkjtrip.imageloader.R;
import com.selvetix.htkjtrip.imageloader.imagepicker.event.OnUploadFinish;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The camera screen opens on its CameraX preview; closing it answers with no picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraPickerActivityTest {
    private final List<OnUploadFinish> results = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onUploadFinish(OnUploadFinish event) {
        results.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void opensOnThePreviewAndClosesWithoutAPicture() throws Exception {
        CameraPickerActivity camera = Robolectric.buildActivity(CameraPickerActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The preview is driven by a CameraX controller whose camera implementation (camera2)
        // starts; this machine has no camera device, so nothing is bound to it.
        PreviewView preview = camera.findViewById(R.id.preview_view);
        preview.getController().getInitializationFuture().get(10, TimeUnit.SECONDS);

        camera.findViewById(R.id.iv_close).performClick();

        assertEquals(1, results.size());
        assertTrue(results.get(0).getPicList().isEmpty());
        assertEquals(0, results.get(0).getFailCount());
        assertTrue(camera.isFinishing());
    }
}
