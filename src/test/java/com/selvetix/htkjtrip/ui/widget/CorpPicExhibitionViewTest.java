package com.selvetix.htkjtrip.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.ui.activity.PdfViewerActivity;
import com.travel.crec.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import standin.FileServer;

/** NativeScene.photo_gallery: the full-screen picture viewer over the page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CorpPicExhibitionViewTest {

    private AppRun run;
    private Activity screen;
    private FileServer files;

    @Before
    public void start() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        screen = run.screen();
        files = run.server.module(FileServer.class);
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    private static byte[] png(int width, int height, Color color) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String gallery(String callBack, String urls, int currentIndex) throws Exception {
        return run.invoke("{\"handler\":\"NativeScene.photo_gallery\",\"data\":{\"picUrls\":[" + urls + "],\"currentIndex\":"
                + currentIndex + ",\"exhibitType\":1,\"descriptions\":[\"Hotel\",\"Lobby\",\"Room\"],\"deleteApi\":\"onPicDeleted\","
                + "\"key\":\"trip-7\",\"offset\":{\"left\":20,\"top\":100,\"width\":80,\"height\":60}},\"interAction\":2,"
                + "\"callBack\":\"" + callBack + "\"}");
    }

    /** The viewer while it is attached over the page, else null. */
    private View shownViewer() throws Exception {
        View label = screen.findViewById(R.id.index_label);
        return label == null ? null : (View) label.getParent();
    }

    private void touch(View view, float... xs) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, xs[i], 200, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void photoGalleryOpensSwipesDeletesAndCloses() throws Exception {
        String urls = "\"" + files.put("hotel.png", png(400, 300, Color.RED)) + "\",\""
                + files.put("lobby.png", png(300, 400, Color.GREEN)) + "\",\"" + files.put("room.png", png(400, 400, Color.BLUE)) + "\"";
        gallery("g1", urls, 1);
        View viewer = run.await(this::shownViewer);
        TextView index = viewer.findViewById(R.id.index_label);
        TextView desc = viewer.findViewById(R.id.desc_label);
        run.advance(600);
        assertEquals("2/3", index.getText().toString());
        assertEquals("Lobby", desc.getText().toString());
        assertEquals(1f, viewer.getAlpha(), 0.001f);
        assertEquals(0, code(run.awaitCallback("g1")));

        // A swipe to the left shows the next picture.
        touch(viewer, 250, 240, 150, 50, 50);
        run.advance(400);
        assertEquals("3/3", index.getText().toString());
        assertEquals("Room", desc.getText().toString());

        // Delete (its button is hidden by the viewer; its listener is what a tap would run) tells
        // the page which picture and key, and the previous picture takes its place.
        run.tap(viewer.findViewById(R.id.delete_btn));
        assertTrue(run.scripts().contains("javascript:onPicDeleted(2, \"trip-7\")"));
        run.advance(700);
        assertEquals("2/2", index.getText().toString());

        // A tap closes it and frees the action for the next call, which the back key closes.
        touch(viewer, 100, 100);
        run.advance(600);
        assertNull(viewer.getParent());
        gallery("g2", urls, 0);
        viewer = run.await(this::shownViewer);
        assertEquals("1/3", ((TextView) viewer.findViewById(R.id.index_label)).getText().toString());
        run.advance(600);
        ImageView current = shownPicture((ViewGroup) viewer);
        assertEquals(1f, current.getScaleX(), 0.001f);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run.advance(600);
        assertNull(viewer.getParent());
        // It went back into the thumbnail's rectangle.
        assertTrue(current.getScaleX() < 0.5f);
        assertEquals(current.getScaleX(), current.getScaleY(), 0.001f);
    }

    /** The picture in the middle of the viewer: the one not moved aside. */
    private static ImageView shownPicture(ViewGroup viewer) {
        for (int i = 0; i < viewer.getChildCount(); i++) {
            View child = viewer.getChildAt(i);
            if (child instanceof ImageView && child.getTranslationX() == 0f) {
                return (ImageView) child;
            }
        }
        return null;
    }

    private static int code(String callback) {
        return JsonParser.parseString(callback.substring(callback.indexOf("\",") + 2, callback.lastIndexOf(')')))
                .getAsJsonObject().getAsJsonObject("status").get("code").getAsInt();
    }

    @Test
    public void backKeyLeavesAViewerThatNeverShowedAlone() throws Exception {
        // The picture is not on the server: the viewer never shows.
        gallery("g3", "\"" + run.server.baseUrl() + "/files/77/missing.png\"", 0);
        run.awaitCallback("g3");
        run.advance(100);
        assertNull(shownViewer());

        run.invoke("{\"handler\":\"NativeScene.view_pdf\",\"data\":{\"fileUrl\":\"" + run.server.baseUrl()
                + "/files/78/gone.pdf\"},\"interAction\":1}");
        Activity pdf = run.follow(PdfViewerActivity.class.getName());
        pdf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pdf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run.advance(600);
        assertTrue(pdf.isFinishing());
    }
}
