package com.selvetix.htkjtrip.host;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.view.CameraController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

/**
 * Host side: the phone's camera, which this machine lacks. When the app takes a picture through a
 * CameraX controller (CameraController.takePicture with an in-memory callback), the camera delivers
 * the next picture the test put before it, as CameraX does: a JPEG frame (one plane) on the app's
 * executor; with none, the capture fails as on a camera that is not there.
 */
@Implements(value = CameraController.class, isInAndroidSdk = false)
public class CameraHost {

    private static final Deque<Bitmap> scenes = new ArrayDeque<>();

    /** What the camera will see at the next capture. */
    public static synchronized void willSee(Bitmap scene) {
        scenes.add(scene);
    }

    @Resetter
    public static synchronized void reset() {
        scenes.clear();
    }

    @Implementation
    protected void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
        Bitmap scene;
        synchronized (CameraHost.class) {
            scene = scenes.poll();
        }
        if (scene == null) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException(ImageCapture.ERROR_CAMERA_CLOSED, "no camera", null)));
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        scene.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        Frame frame = new Frame(jpeg.toByteArray(), scene.getWidth(), scene.getHeight());
        executor.execute(() -> callback.onCaptureSuccess(frame));
    }

    /** A captured JPEG frame as ImageCapture hands it to the app. */
    private static final class Frame implements ImageProxy, ImageInfo {
        private final byte[] jpeg;
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private Rect cropRect;

        Frame(byte[] jpeg, int width, int height) {
            this.jpeg = jpeg;
            this.width = width;
            this.height = height;
            cropRect = new Rect(0, 0, width, height);
        }

        @Override public void close() { }
        @NonNull @Override public Rect getCropRect() { return cropRect; }
        @Override public void setCropRect(Rect rect) { cropRect = rect == null ? new Rect(0, 0, width, height) : rect; }
        @Override public int getFormat() { return ImageFormat.JPEG; }
        @Override public int getHeight() { return height; }
        @Override public int getWidth() { return width; }
        @Override public android.media.Image getImage() { return null; }
        @NonNull @Override public ImageInfo getImageInfo() { return this; }

        @NonNull @Override public PlaneProxy[] getPlanes() {
            return new PlaneProxy[]{new PlaneProxy() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @NonNull @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(jpeg); }
            }};
        }

        @NonNull @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getRotationDegrees() { return 0; }
        @Override public void populateExifData(@NonNull ExifData.Builder builder) { }
    }
}
