/*
 * Shows a PDF named by an intent extra, either an http/https URL or an absolute local path, one
 * page at a time as a bitmap in an ImageView with pinch zoom, double-tap zoom and drag panning,
 * and lets the user save it through the system document picker. onCreate reads the extras, binds
 * views and gesture detectors, then calls loadPdf. Remote files are fetched on a worker thread
 * into a cache keyed by the URL's MD5, and the result is posted back through mainHandler to
 * openRenderer. openRenderer shows page 0, and showPage renders each page at twice its size and
 * resets the zoom state that the gesture callbacks share through updateImageTransform. Saving
 * copies cachedPdfFile to the chosen Uri on another worker thread.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.travel.crec.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;

public class PdfViewerActivity extends BaseCorpActivity {

    private static final String TAG = "PdfViewerActivity";

    /**
     * Matches the document picker's result in onActivityResult to a save request started by
     * openSaveFilePicker.
     */
    private static final int REQUEST_CODE_SAVE_FILE = 1001;

    public static final String EXTRA_FILE_PATH = "extra_file_path";

    /**
     * Optional; when absent or empty, onCreate derives the title from the path with
     * extractFileName.
     */
    public static final String EXTRA_TITLE = "extra_title";

    private ImageView ivPdfPage;
    private View loadingContainer;
    private ProgressBar progressBar;
    private TextView tvLoading;
    private TextView tvError;
    private TextView tvTitle;
    private TextView tvPageInfo;
    private View btnPrev;
    private View btnNext;
    private TextView btnDownload;

    /**
     * Opened by openRenderer and showPage and closed in onDestroy; showPage keeps at most one page
     * open at a time.
     */
    private PdfRenderer pdfRenderer;
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer.Page currentPage;

    /**
     * Source for the save copy; set after a PDF opens, whether it was downloaded, cached or local.
     */
    private File cachedPdfFile;
    private String filePath;
    /**
     * Main-looper handler that worker threads use to post view updates and toasts.
     */
    private Handler mainHandler;
    private String title;
    /**
     * Last rendered page; initTranslateFromFitCenter also reads its size.
     */
    private Bitmap currentPageBitmap;
    private int currentPageIndex=0;
    private int totalPages=0;

    /**
     * Zoom state in view pixels, applied as screen = scaleFactor * bitmap + translate by
     * updateImageTransform; showPage and the double-tap reset put it back to 1, 0, 0.
     */
    private float scaleFactor = 1.0f;
    private float translateX = 0f;
    private float translateY = 0f;
    private float pivotX = 0f;
    private float pivotY = 0f;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;

    /* -----------------------------------------------------------------------
     * 生命周期
     * ----------------------------------------------------------------------- */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        // Created before loadPdf because the download thread posts its results through this
        // handler.
        mainHandler = new Handler(Looper.getMainLooper());

        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        title    = getIntent().getStringExtra(EXTRA_TITLE);
        if (title == null || title.isEmpty()) {
            title = extractFileName(filePath);
        }

        // Views must be bound before initGestures attaches the touch listener and before loadPdf
        // calls showLoading or showError.
        initViews();
        initGestures();
        loadPdf();
    }

    @Override
    public void onDestroy() {
        // Closes the page before the renderer, since PdfRenderer refuses to close while a page is
        // open; one catch covers all releases, so a failure skips the rest but super.onDestroy
        // still runs.
        try {
            if (currentPage    != null) currentPage.close();
            if (pdfRenderer    != null) pdfRenderer.close();
            if (fileDescriptor != null) fileDescriptor.close();
            if (currentPageBitmap != null && !currentPageBitmap.isRecycled()) {
                currentPageBitmap.recycle();
            }
        } catch (Exception e) {
            CorpLog.e(TAG, "释放资源异常: " + e.getMessage());
        }
        super.onDestroy();
    }

    /* -----------------------------------------------------------------------
     * 初始化
     * ----------------------------------------------------------------------- */

    private void initViews() {
        ivPdfPage        = findViewById(R.id.iv_pdf_page);
        loadingContainer = findViewById(R.id.loading_container);
        progressBar      = findViewById(R.id.progress_bar);
        tvLoading        = findViewById(R.id.tv_loading);
        tvError          = findViewById(R.id.tv_error);
        tvTitle          = findViewById(R.id.tv_title);
        tvPageInfo       = findViewById(R.id.tv_page_info);
        btnPrev          = findViewById(R.id.btn_prev);
        btnNext          = findViewById(R.id.btn_next);
        btnDownload      = findViewById(R.id.btn_download);

        tvTitle.setText(title);

        findViewById(R.id.btn_close).setOnClickListener(v -> finish());

        btnPrev.setOnClickListener(v -> showPreviousPage());
        btnNext.setOnClickListener(v -> showNextPage());

        // The button starts out disabled and only enableDownloadButton turns it on, so saving
        // waits until a PDF has opened.
        btnDownload.setOnClickListener(v -> {
            if (btnDownload.isEnabled()) openSaveFilePicker();
        });

        // Hidden until a page is shown and updateNavigationButtons decides from the page index.
        btnPrev.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
    }

    /**
     * PDF 打开成功后由 openRenderer() 调用，使下载按钮变为可点击状态
     */
    private void enableDownloadButton() {
        btnDownload.setEnabled(true);
        // Opaque ARGB colour marking the button as active.
        btnDownload.setTextColor(0xFF007AFF);
    }

    private void initGestures() {

        scaleGestureDetector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Keeps the content point under the pinch focus fixed: new translate =
                        // focus - (focus - old translate) * ratio. With focus 100, translate 0 and
                        // scale 1 to 2, translate becomes -100, and image x 100 lands at 2 * 100 -
                        // 100 = 100 again.
                        float prevScale = scaleFactor;

                        scaleFactor *= detector.getScaleFactor();
                        // Clamped to 0.5 to 3.0 before the ratio is taken, so at 3.0 a further
                        // spread gives ratio 1 and the image stays put.
                        scaleFactor = Math.max(0.5f, Math.min(scaleFactor, 3.0f));

                        float focusX = detector.getFocusX();
                        float focusY = detector.getFocusY();

                        float scaleChange = scaleFactor / prevScale;
                        translateX = focusX - (focusX - translateX) * scaleChange;
                        translateY = focusY - (focusY - translateY) * scaleChange;

                        updateImageTransform();
                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // 如果当前未变换，先初始化 translateX/Y 为 fitCenter 偏移量，
                        // 避免缩放时因 translateX=0 导致图片跳到左侧
                        if (scaleFactor == 1.0f && translateX == 0f && translateY == 0f) {
                            initTranslateFromFitCenter();
                        }
                        return true;
                    }
                });

        gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float tapX = e.getX();
                        float tapY = e.getY();
                        float prevScale = scaleFactor;

                        // Above 1.5 the tap zooms back out: the view returns to FIT_START layout
                        // and no matrix is applied because the scale type is no longer MATRIX.
                        if (scaleFactor > 1.5f) {
                            scaleFactor = 1.0f;
                            translateX  = 0f;
                            translateY  = 0f;
                            ivPdfPage.setScaleType(ImageView.ScaleType.FIT_START);
                            return true;
                        }
                        // 如果当前未缩放，先初始化 translateX/Y 为 fitCenter 偏移量，
                        // 避免因 translateX=0 导致双击缩放后图片跳到左侧
                        if (scaleFactor == 1.0f && translateX == 0f && translateY == 0f) {
                            initTranslateFromFitCenter();
                            // Re-read because initTranslateFromFitCenter replaced scaleFactor with
                            // the fit scale; the ratio must start from the displayed scale, not
                            // from 1.
                            prevScale = scaleFactor;
                        }
                        scaleFactor = 2.0f;
                        float scaleChange = scaleFactor / prevScale;
                        // Same fixed-point formula as pinching. With fit scale 0.5, translateX 100
                        // and a tap at x 300, the ratio is 4 and translateX becomes -500, so image
                        // x 400 stays under the finger.
                        translateX = tapX - (tapX - translateX) * scaleChange;
                        translateY = tapY - (tapY - translateY) * scaleChange;
                        updateImageTransform();
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        // 如果当前未缩放，先初始化 translateX/Y 为 fitCenter 偏移量
                        if (scaleFactor == 1.0f && translateX == 0f && translateY == 0f) {
                            initTranslateFromFitCenter();
                        }
                        // distanceX and distanceY are the previous minus the current position, so
                        // subtracting them moves the content with the finger; a 20 px drag right
                        // gives distanceX -20 and translateX +20.
                        translateX -= distanceX;
                        translateY -= distanceY;
                        updateImageTransform();
                        return true;
                    }
                });

        ivPdfPage.setOnTouchListener((v, event) -> {
            // Both detectors see every event, and returning true keeps the move and up events of
            // each gesture coming to this listener.
            scaleGestureDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            return true;
        });
    }

    /**
     * 根据 ImageView 尺寸和 Bitmap 尺寸，计算 fitCenter 缩放比例下的偏移量，
     * 并将其设置为当前 translateX / translateY，以避免缩放/滑动时图片跳动。
     */
    private void initTranslateFromFitCenter() {
        // Before any page has rendered, the state stays at 1, 0, 0.
        if (currentPageBitmap == null) return;
        int viewW   = ivPdfPage.getWidth();
        int viewH   = ivPdfPage.getHeight();
        int bitmapW = currentPageBitmap.getWidth();
        int bitmapH = currentPageBitmap.getHeight();
        // Fits the bitmap inside the view, centred horizontally and aligned to the top. Example: a
        // 1200x1600 view and a 1190x1684 bitmap give scales 1.008 and 0.950, fit 0.950, width
        // 1130.8 and translateX 34.6.
        float scaleX = (float) viewW / bitmapW;
        float scaleY = (float) viewH / bitmapH;
        float fitScale = Math.min(scaleX, scaleY);
        float scaledW  = bitmapW * fitScale;
        translateX = (viewW - scaledW) / 2f;
        translateY = 0f;
        // Later ratio calculations in onScale and onDoubleTap start from this fit scale.
        scaleFactor = fitScale;
    }

    /* -----------------------------------------------------------------------
     * PDF 加载
     * ----------------------------------------------------------------------- */

    private void loadPdf() {
        if (filePath == null || filePath.isEmpty()) {
            showError("文件路径为空");
            return;
        }

        CorpLog.i(TAG, "开始加载PDF: " + filePath);

        // 网络 URL：下载到本地
        if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
            downloadAndOpenPdf(filePath);
            return;
        }

        // 本地绝对路径：直接打开，同时设为 cachedPdfFile 以便下载保存功能使用
        if (filePath.startsWith("/")) {
            openRenderer(new File(filePath));
            cachedPdfFile = new File(filePath); // 本地文件也记录，供保存功能使用
            return;
        }

        // Any other form, such as a relative path or another URI scheme, is rejected here.
        showError("不支持的文件路径: " + filePath);
    }

    private void downloadAndOpenPdf(String url) {
        // Called on the main thread before the worker starts so the spinner shows during the
        // download.
        showLoading();

        new Thread(() -> {
            try {
                // The same URL always maps to the same cache file, so a repeat visit skips the
                // network; URLs that differ only in their query map to different files.
                String cacheFileName = md5(url) + ".pdf";
                File cacheDir = new File(getCacheDir(), "pdf_cache");
                if (!cacheDir.exists()) cacheDir.mkdirs();

                File targetFile = new File(cacheDir, cacheFileName);

                // Any existing non-empty file counts as a complete download and is reused without
                // contacting the server.
                if (targetFile.exists() && targetFile.length() > 0) {
                    CorpLog.i(TAG, "使用缓存文件: " + targetFile.getAbsolutePath());
                    // openRenderer touches views and renderer fields, so it is posted to the main
                    // thread.
                    mainHandler.post(() -> openRenderer(targetFile));
                    return;
                }

                CorpLog.i(TAG, "开始下载: " + url);
                boolean success = downloadFile(url, targetFile);

                if (success && targetFile.exists() && targetFile.length() > 0) {
                    CorpLog.i(TAG, "下载完成: " + targetFile.getAbsolutePath());
                    mainHandler.post(() -> openRenderer(targetFile));
                } else {
                    // 删除不完整的下载文件，避免下次被当作缓存使用
                    targetFile.delete();
                    mainHandler.post(() -> showError("下载失败，请检查网络连接"));
                }

            } catch (Exception e) {
                CorpLog.e(TAG, "下载异常: " + e.getMessage());
                mainHandler.post(() -> showError("下载失败: " + e.getMessage()));
            }
        }).start();
    }

    /**
     * Returns true only for HTTP 200 with the whole body copied; any other status, including a
     * redirect the connection did not follow, returns false before destFile is created. The
     * connect timeout is 30 s and the read timeout 60 s while waiting for data.
     */
    private boolean downloadFile(String urlStr, File destFile) {
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                CorpLog.e(TAG, "HTTP响应码: " + responseCode);
                return false;
            }

            is = connection.getInputStream();
            fos = new FileOutputStream(destFile);

            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            return true;

        } catch (Exception e) {
            CorpLog.e(TAG, "下载异常: " + e.getMessage());
            return false;
        } finally {
            try {
                if (fos != null) fos.close();
                if (is  != null) is.close();
                if (connection != null) connection.disconnect();
            } catch (Exception e) {
                CorpLog.e(TAG, "关闭流异常: " + e.getMessage());
            }
        }
    }

    /**
     * Runs on the main thread. A corrupt, non-PDF or password-protected file makes PdfRenderer
     * throw, which ends in showError.
     */
    private void openRenderer(File file) {
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer    = new PdfRenderer(fileDescriptor);
            totalPages     = pdfRenderer.getPageCount();

            CorpLog.i(TAG, "PDF打开成功，共 " + totalPages + " 页");

            // 记录已缓存文件，下载按钮点击时使用
            cachedPdfFile = file;
            enableDownloadButton();

            currentPageIndex = 0;
            showPage(currentPageIndex);
            updateNavigationButtons();
            // Also hides any earlier error text; for local files it only makes the image visible.
            hideLoading();

        } catch (Exception e) {
            CorpLog.e(TAG, "打开PDF失败: " + e.getMessage());
            showError("无法打开PDF文件: " + e.getMessage());
        }
    }

    /* -----------------------------------------------------------------------
     * 页面渲染
     * ----------------------------------------------------------------------- */

    private void showPage(int index) {
        // Guards against out-of-range indexes from any caller, including before a renderer exists.
        if (pdfRenderer == null || index < 0 || index >= totalPages) return;

        if (currentPage != null) {
            // PdfRenderer allows only one open page, so the previous one must be closed before
            // openPage.
            currentPage.close();
        }

        currentPage = pdfRenderer.openPage(index);

        // Page sizes are in points, so an A4 page of 595x842 becomes a 1190x1684 ARGB_8888 bitmap,
        // about 8 MB.
        int renderScale     = 2;
        int renderBitmapW   = currentPage.getWidth()  * renderScale;
        int renderBitmapH   = currentPage.getHeight() * renderScale;

        currentPageBitmap = Bitmap.createBitmap(renderBitmapW, renderBitmapH, Bitmap.Config.ARGB_8888);
        // render draws only the page content onto the existing pixels, so without a white fill the
        // unpainted areas stay transparent.
        currentPageBitmap.eraseColor(0xFFFFFFFF);

        // A null clip and transform scale the whole page to fill the bitmap.
        currentPage.render(currentPageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        ivPdfPage.setImageBitmap(currentPageBitmap);
        // Restores the reset state the gesture handlers check for, so the next gesture re-derives
        // its starting offsets from the new bitmap.
        scaleFactor = 1.0f;
        translateX  = 0f;
        translateY  = 0f;
        ivPdfPage.setScaleType(ImageView.ScaleType.FIT_START);

        currentPageIndex = index;
        // Shown as a 1-based position, so index 0 of 5 reads "1/5".
        tvPageInfo.setText((currentPageIndex + 1) + "/" + totalPages);
        tvPageInfo.setVisibility(View.VISIBLE);

        updateNavigationButtons();

        CorpLog.i(TAG, "显示页面: " + (currentPageIndex + 1));
    }

    private void showNextPage() {
        if (currentPageIndex < totalPages - 1) {
            showPage(currentPageIndex + 1);
        }
    }

    private void showPreviousPage() {
        if (currentPageIndex > 0) {
            showPage(currentPageIndex - 1);
        }
    }

    private void updateImageTransform() {
        Matrix matrix = new Matrix();
        // Scale first, then translate, which gives the screen = scale * bitmap + translate
        // relation that the gesture formulas assume.
        matrix.postScale(scaleFactor, scaleFactor);
        matrix.postTranslate(translateX, translateY);
        // ImageView applies setImageMatrix only in MATRIX scale type.
        ivPdfPage.setScaleType(ImageView.ScaleType.MATRIX);
        ivPdfPage.setImageMatrix(matrix);
    }

    /* -----------------------------------------------------------------------
     * 保存到设备（系统文件选择器）
     * ----------------------------------------------------------------------- */

    private void openSaveFilePicker() {
        // 仅在已有本地 PDF 文件时才能保存
        if (cachedPdfFile == null || !cachedPdfFile.exists()) {
            Toast.makeText(this, "没有可下载的文件", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Lets the user choose where to save; the chosen Uri comes back through
            // onActivityResult as REQUEST_CODE_SAVE_FILE.
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_TITLE, title != null ? title : "document.pdf");
            startActivityForResult(intent, REQUEST_CODE_SAVE_FILE);
        } catch (Exception e) {
            CorpLog.e(TAG, "打开保存选择器失败: " + e.getMessage());
            Toast.makeText(this, "无法打开保存界面", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs off the main thread and reports through toasts posted to mainHandler.
     * AutoCloseInputStream closes the descriptor when the stream closes.
     */
    private void copyFileToUri(Uri destUri) {
        new Thread(() -> {
            ParcelFileDescriptor.AutoCloseInputStream fis = null;
            OutputStream      os  = null;
            try {
                // 记录源文件状态
                CorpLog.i(TAG, "开始保存, cachedPdfFile=" + cachedPdfFile
                        + ", exists=" + (cachedPdfFile != null && cachedPdfFile.exists())
                        + ", length=" + (cachedPdfFile != null ? cachedPdfFile.length() : 0L));

                // 使用 ParcelFileDescriptor 读取
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(cachedPdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                fis = new ParcelFileDescriptor.AutoCloseInputStream(pfd);

                os = getContentResolver().openOutputStream(destUri);
                // ContentResolver can return null here instead of throwing, which is also reported
                // as a failure.
                if (os == null) {
                    CorpLog.e(TAG, "openOutputStream返回null, destUri=" + destUri);
                    mainHandler.post(() -> Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show());
                    return;
                }

                byte[] buffer = new byte[8192];
                int len;
                long total = 0;
                while ((len = fis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    total += len;
                }
                os.flush();
                // Closed before the success toast so an error while finishing the write reports
                // failure, and set to null so the finally block does not close it a second time.
                os.close();
                os = null;

                CorpLog.i(TAG, "PDF保存成功: " + destUri + ", 写入字节: " + total);
                mainHandler.post(() -> Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show());

            } catch (Exception e) {
                CorpLog.e(TAG, "保存文件失败: " + e.getMessage());
                mainHandler.post(() -> Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        CorpLog.e(TAG, "关闭输入流异常: " + e.getMessage());
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        CorpLog.e(TAG, "关闭输出流异常: " + e.getMessage());
                    }
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only save requests are handled here; a cancelled picker returns a result other than
        // RESULT_OK and nothing is written.
        if (requestCode == REQUEST_CODE_SAVE_FILE) {
            if (resultCode == RESULT_OK && data != null) {
                Uri destUri = data.getData();
                if (destUri != null) copyFileToUri(destUri);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* -----------------------------------------------------------------------
     * UI 工具
     * ----------------------------------------------------------------------- */

    @Override
    public void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
        ivPdfPage.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.GONE);
    }

    private void updateNavigationButtons() {
        // With one page, or before any PDF opens when totalPages is 0, both buttons stay hidden.
        btnPrev.setVisibility(currentPageIndex > 0 ? View.VISIBLE : View.GONE);
        btnNext.setVisibility(currentPageIndex < totalPages - 1 ? View.VISIBLE : View.GONE);
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        ivPdfPage.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
    }

    /**
     * Touches views, so worker threads reach it only through mainHandler.
     */
    private void showError(String message) {
        CorpLog.e(TAG, "错误: " + message);
        loadingContainer.setVisibility(View.GONE);
        ivPdfPage.setVisibility(View.GONE);
        tvError.setVisibility(View.VISIBLE);
        tvError.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /* -----------------------------------------------------------------------
     * 文件名提取
     * ----------------------------------------------------------------------- */

    private String extractFileName(String filePath) {
        // Example: "/a/b/Trip%20Report.pdf?v=2" loses its query, keeps the last segment
        // "Trip%20Report.pdf" and decodes to "Trip Report.pdf". A '?' or '#' at position 0 is not
        // stripped.
        if (filePath == null || filePath.isEmpty()) return "PDF查看器";
        try {
            String name = filePath;
            int queryIdx = name.indexOf('?');
            if (queryIdx > 0) name = name.substring(0, queryIdx);
            int hashIdx = name.indexOf('#');
            if (hashIdx > 0) name = name.substring(0, hashIdx);
            int slashIdx = name.lastIndexOf('/');
            if (slashIdx >= 0) name = name.substring(slashIdx + 1);
            // URLDecoder also turns '+' into a space and throws on a malformed % sequence, which
            // falls back to the default title.
            name = URLDecoder.decode(name, "UTF-8");
            // Names longer than 30 characters become the first 15, "..." and the last 12, exactly
            // 30 characters, which keeps the extension visible.
            if (name.length() > 30) {
                name = name.substring(0, 15) + "..." + name.substring(name.length() - 12);
            }
            return name.isEmpty() ? "PDF查看器" : name;
        } catch (Exception e) {
            CorpLog.e(TAG, "提取文件名失败: " + e.getMessage());
            return "PDF查看器";
        }
    }

    /* -----------------------------------------------------------------------
     * 工具方法
     * ----------------------------------------------------------------------- */

    private static String md5(String input) {
        try {
            MessageDigest md  = MessageDigest.getInstance("MD5");
            byte[] digest     = md.digest(input.getBytes());
            StringBuilder sb  = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(input.hashCode());
        }
    }
}
