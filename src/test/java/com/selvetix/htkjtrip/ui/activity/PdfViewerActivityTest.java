package com.selvetix.htkjtrip.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetix.htkjtrip.AppRun;
import com.travel.crec.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.FileServer;

/** NativeScene.view_pdf and the PDF viewer it opens: pages, page label, zoom, save a copy, close; errors. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PdfViewerActivityTest {

    private AppRun run;
    private FileServer files;

    @Before
    public void start() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        files = run.server.module(FileServer.class);
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    /** A real PDF of plain text: pages of the given sizes (points), each with one line of text. */
    private static byte[] pdf(int... sizes) {
        int pages = sizes.length / 2;
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            String text = "BT /F1 24 Tf 40 " + (sizes[2 * i + 1] - 60) + " Td (Page " + (i + 1) + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + sizes[2 * i] + " " + sizes[2 * i + 1] + "] "
                    + "/Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    @Test
    public void viewPdfShowsPagesZoomsSavesAndCloses() throws Exception {
        byte[] document = pdf(595, 842, 842, 595);
        String url = files.put("trip plan.pdf", document);
        assertEquals("{\"status\":{\"code\":0},\"data\":{\"message\":\"正在打开PDF\"}}", run.invoke(
                "{\"handler\":\"NativeScene.view_pdf\",\"data\":{\"fileUrl\":\"" + url + "\",\"fileName\":\"Trip plan\"},\"interAction\":1}"));
        PdfViewerActivity viewer = (PdfViewerActivity) run.follow(PdfViewerActivity.class.getName());
        TextView label = viewer.findViewById(R.id.tv_page_info);
        ImageView page = viewer.findViewById(R.id.iv_pdf_page);
        View prev = viewer.findViewById(R.id.btn_prev);
        View next = viewer.findViewById(R.id.btn_next);
        assertEquals("Trip plan", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        run.await(() -> label.getVisibility() == View.VISIBLE ? label : null);

        // Each page at twice its size in points: a portrait page, then a landscape one.
        assertPage(viewer, "1/2", 1190, 1684);
        assertEquals(View.GONE, prev.getVisibility());
        run.tap(next);
        assertPage(viewer, "2/2", 1684, 1190);
        assertEquals(View.GONE, next.getVisibility());
        run.tap(prev);
        assertPage(viewer, "1/2", 1190, 1684);

        // A double tap zooms to 2x around the tapped point of the fitted page, the next one back.
        float fit = Math.min(page.getWidth() / 1190f, page.getHeight() / 1684f);
        float[] tapped = {(100 - (page.getWidth() - 1190 * fit) / 2) / fit, 100 / fit};
        doubleTap(page);
        assertEquals(ImageView.ScaleType.MATRIX, page.getScaleType());
        float[] matrix = new float[9];
        page.getImageMatrix().getValues(matrix);
        assertEquals(2f, matrix[Matrix.MSCALE_X], 0.001f);
        float[] underFinger = {100, 100};
        Matrix inverse = new Matrix();
        page.getImageMatrix().invert(inverse);
        inverse.mapPoints(underFinger);
        assertArrayEquals(tapped, underFinger, 0.5f);
        doubleTap(page);
        assertEquals(ImageView.ScaleType.FIT_START, page.getScaleType());

        // Save a copy where the user chooses.
        run.tap(viewer.findViewById(R.id.btn_download));
        IntentForResult saveAs = run.awaitStartedForResult(viewer, 1001);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, saveAs.intent.getAction());
        assertEquals("Trip plan", saveAs.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri chosen = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Ftrip.pdf");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(run.app.getContentResolver()).registerOutputStream(chosen, saved);
        shadowOf(viewer).receiveResult(saveAs.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        run.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertArrayEquals(document, saved.toByteArray());

        run.tap(viewer.findViewById(R.id.btn_close));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewPdfShowsWhyItCannotOpen() throws Exception {
        String notPdf = files.put("notes.pdf", "<html>moved</html>".getBytes(StandardCharsets.UTF_8));
        assertEquals("无法打开PDF文件: file not in PDF format or corrupted", error(notPdf));
        assertEquals("下载失败，请检查网络连接", error(run.server.baseUrl() + "/files/99/gone.pdf"));
    }

    private String error(String url) throws Exception {
        run.invoke("{\"handler\":\"NativeScene.view_pdf\",\"data\":{\"fileUrl\":\"" + url + "\"},\"interAction\":1}");
        PdfViewerActivity viewer = (PdfViewerActivity) run.follow(PdfViewerActivity.class.getName());
        TextView error = viewer.findViewById(R.id.tv_error);
        run.await(() -> error.getVisibility() == View.VISIBLE ? error : null);
        assertEquals(error.getText().toString(), ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.findViewById(R.id.btn_download).isEnabled());
        run.tap(viewer.findViewById(R.id.btn_close));
        return error.getText().toString();
    }

    private void assertPage(PdfViewerActivity viewer, String label, int width, int height) {
        assertEquals(label, ((TextView) viewer.findViewById(R.id.tv_page_info)).getText().toString());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.iv_pdf_page)).getDrawable()).getBitmap();
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    private void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        long[] times = {t, t + 50, t + 150, t + 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(times[i < 2 ? 0 : 2], times[i], actions[i], 100, 100, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
