package com.selvetix.htkjtrip.host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host side: PdfRenderer reaches Android's native PDF library through PdfProcessor, and that library
 * is absent under Robolectric. This stand-in reads the document the app opens: the PDF header and
 * trailer, the page tree from the catalog (/Kids) and each page's /MediaBox (inherited from its
 * parents), in points. Plain (uncompressed) cross-reference sections only. render checks its
 * bitmap and draws nothing: there is no rasteriser here.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false, minSdk = 35)
public class PdfiumHost {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    /** Width and height in points of each page, in page order; null when no document is open. */
    private List<int[]> pages;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new FileInputStream(input.getFileDescriptor()).transferTo(bytes);
        String text = bytes.toString(StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-") || !text.contains("%%EOF")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        Map<String, String> objects = new HashMap<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            objects.put(object.group(1), object.group(2));
        }
        Matcher root = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R").matcher(text);
        String catalog = root.find() ? objects.get(root.group(1)) : null;
        Matcher tree = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R").matcher(catalog == null ? "" : catalog);
        if (!tree.find()) {
            throw new IOException("file not in PDF format or corrupted");
        }
        List<int[]> found = new ArrayList<>();
        addPages(objects, tree.group(1), null, found);
        pages = found;
    }

    private static void addPages(Map<String, String> objects, String id, int[] inherited, List<int[]> found) throws IOException {
        String node = objects.get(id);
        if (node == null) {
            throw new IOException("missing page object " + id);
        }
        Matcher box = MEDIA_BOX.matcher(node);
        int[] size = inherited;
        if (box.find()) {
            size = new int[]{
                    Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                    Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
        }
        Matcher kids = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]").matcher(node);
        if (kids.find()) {
            Matcher kid = Pattern.compile("(\\d+)\\s+\\d+\\s+R").matcher(kids.group(1));
            while (kid.find()) {
                addPages(objects, kid.group(1), size, found);
            }
        } else if (size == null) {
            throw new IOException("page " + id + " has no MediaBox");
        } else {
            found.add(size);
        }
    }

    @Implementation
    protected int getNumPages() {
        return pages.size();
    }

    @Implementation
    protected int getPageWidth(int index) {
        return pages.get(index)[0];
    }

    @Implementation
    protected int getPageHeight(int index) {
        return pages.get(index)[1];
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean renderFormFields) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("Unsupported pixel format");
        }
        pages.get(index);
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        pages = null;
    }
}
