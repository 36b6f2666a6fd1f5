/*
 * Connects requests from a web page to native Android features: picking pictures from the camera
 * or gallery, choosing documents, downloading a URL and saving it where the user picks, opening
 * PDFs and the picture viewer, and checking whether a handler name is registered. Each public
 * factory returns a MessageHandler whose execute() reads interactionData, starts an activity or
 * dialog and usually returns null, leaving the request open until an EventBus event reaches a
 * @Subscribe method on that same handler, which unregisters and calls finishHandler. Results of
 * the document picker and of the save dialog come back only if the host activity passes them to
 * onActivityResult, which turns them into SelectImgResult or DownloadFileResult events. Static
 * fields carry state from launch to result (the file count limit, and the cached download with its
 * name and MIME type), so a second flow started before the first returns overwrites them.
 */
package com.selvetix.htkjtrip.model.handler;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.permission.IPermissionCallBack;
import com.selvetix.htkjtrip.corpfoundation.permission.PermissionUtil;
import com.selvetix.htkjtrip.corpfoundation.utils.ConvertUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.imageloader.CommonUtil;
import com.selvetix.htkjtrip.imageloader.imagepicker.event.DisplayLoadingView;
import com.selvetix.htkjtrip.imageloader.imagepicker.event.OnUploadFinish;
import com.selvetix.htkjtrip.imageloader.imagepicker.model.ImageUploadResponse;
import com.selvetix.htkjtrip.imageloader.imagepicker.model.MultiImagePickDto;
import com.selvetix.htkjtrip.imageloader.imagepicker.ui.CameraPickerActivity;
import com.selvetix.htkjtrip.imageloader.imagepicker.ui.ImagePickerActivity;
import com.selvetix.htkjtrip.imageloader.imagepicker.ui.ImagePickerNoUploadActivity;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.model.dto.DownloadFileResult;
import com.selvetix.htkjtrip.model.dto.ExhibitionObject;
import com.selvetix.htkjtrip.model.dto.FileDataItem;
import com.selvetix.htkjtrip.model.dto.Rect;
import com.selvetix.htkjtrip.model.dto.SelectImgResult;
import com.selvetix.htkjtrip.model.dto.UploadMultiResult;
import com.selvetix.htkjtrip.model.dto.ViewPdfResult;
import com.selvetix.htkjtrip.ui.activity.BaseCorpActivity;
import com.selvetix.htkjtrip.ui.activity.PdfViewerActivity;
import com.selvetix.htkjtrip.ui.widget.CTLoadingView;
import com.selvetix.htkjtrip.ui.widget.CorpPicExhibitionView;
import com.selvetix.htkjtrip.util.DialogUtils;
import com.travel.crec.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeScene {
    /**
     * Extensions accepted by processFileUri, compared case-insensitively with the suffix after the
     * last dot of the display name; "scan.PDF" passes, while "scan.pdf.zip" yields ".zip" and is
     * rejected as unsupported.
     */
    private static final String[] ALLOWED_FILE_EXTENSIONS = {
            ".jpg", ".jpeg", ".png", ".pdf", ".ofd"
    };
    /**
     * Request codes the host must route through onActivityResult: this one selects the document
     * picker branch, REQUEST_CODE_SAVE_FILE selects the save branch, and any other code makes
     * onActivityResult return false so the host keeps handling it.
     */
    private static final int REQUEST_CODE_PICK_FILE = 10086;
    /**
     * Upper bound on how many ClipData items onActivityResult reads; doOpenFilePicker overwrites
     * it on each launch and it stays set for the following result, starting at 5.
     */
    private static int sCurrentFileMaxCount = 5;
    /**
     * Cached download waiting to be copied to the user's chosen location; the download thread sets
     * it before the save picker opens, and handleSaveFileResult reads it when the picker returns.
     */
    private static File sDownloadCachedFile;
    /**
     * Name and MIME type used as the title and type of the create-document intent; download_file
     * sets them on the calling thread before its worker starts, so the later UI runnable reads the
     * values of the most recent request.
     */
    private static String sDownloadFileName;
    private static String sDownloadMimeType;
    private static final int REQUEST_CODE_SAVE_FILE = 10087;

    public static String getDownloadFileName() {
        return sDownloadFileName;
    }

    public static String getDownloadMimeType() {
        return sDownloadMimeType;
    }

    public static void setDownloadCachedFile(File file) {
        sDownloadCachedFile = file;
    }

    public static void setDownloadFileName(String name) {
        sDownloadFileName = name;
    }

    public static void setDownloadMimeType(String type) {
        sDownloadMimeType = type;
    }

    /**
     * Public entry points that forward to the private implementations; the permission callbacks
     * below call these after a grant, so the same action is retried with the same arguments.
     */
    public static void startCamera(final Activity activity, int maxCount) {
        doOpenCamera(activity, maxCount);
    }

    public static void startFilePicker(final Activity activity, int maxCount) {
        doOpenFilePicker(activity, maxCount);
    }

    public static void startGallery(final Activity activity, int maxCount, String exhibitorText) {
        doOpenGallery(activity, maxCount, exhibitorText);
    }

    public static boolean downloadFile(String fileUrl, File localFile) {
        return downloadFileFromUrl(fileUrl, localFile);
    }

    public static String extractFileName(String url) {
        return extractFileNameFromUrl(url);
    }

    public static String getMimeType(String fileName) {
        return getMimeTypeFromFileName(fileName);
    }

    public static void openPdf(Activity activity, File file, String urlOrPath, String title) {
        openPdfFile(activity, file, urlOrPath, title);
    }

    public static void showImageSourceMenu(int maxCount, String exhibitorText, MessageHandler handler) {
        showImageSourceDialog(maxCount, exhibitorText, handler);
    }


    /**
     * Asks CameraPickerActivity for exactly one picture through the EXTRA_KEY_INIT_DATA extra; it
     * is started with startActivity, so no activity result comes back here, and the handlers wait
     * for EventBus events instead.
     */
    private static void doOpenCamera(Activity activity, int maxCount) {
        MultiImagePickDto initData = new MultiImagePickDto();
        initData.setCount(1);
        Intent intent = new Intent(activity, CameraPickerActivity.class);
        intent.putExtra("EXTRA_KEY_INIT_DATA", initData);
        activity.startActivity(intent);
    }

    /**
     * Stores maxCount for onActivityResult, then opens the system content chooser restricted to
     * JPEG, PNG, PDF and OFD with multiple selection allowed; the chosen URIs reach
     * onActivityResult under REQUEST_CODE_PICK_FILE.
     */
    private static void doOpenFilePicker(Activity activity, int maxCount) {
        sCurrentFileMaxCount = maxCount;
        String[] allowedMimeTypes = {
                "image/jpeg", "image/png", "application/pdf", "application/ofd"
        };
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The type is a wildcard so that the EXTRA_MIME_TYPES list, rather than the single type,
        // decides what can be chosen.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, allowedMimeTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Started for a result on the given activity, so that activity's onActivityResult must
        // forward request code 10086 for the selection to be processed.
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE_PICK_FILE);
    }

    /**
     * Opens the picker that returns pictures without uploading them, passing maxCount and
     * exhibitorText in the DTO's count and tip fields.
     */
    private static void doOpenGallery(Activity activity, int maxCount, String exhibitorText) {
        MultiImagePickDto initData = new MultiImagePickDto();
        initData.setCount(maxCount);
        initData.setTip(exhibitorText);
        Intent intent = new Intent(activity, ImagePickerNoUploadActivity.class);
        intent.putExtra("EXTRA_KEY_INIT_DATA", initData);
        activity.startActivity(intent);
    }

    /**
     * Streams a GET response into localFile in 8 KB chunks, with a 30 s connect timeout and a 60 s
     * read timeout, and returns true only when the answer is HTTP 200 and the whole body was
     * written. It blocks on network I/O, so callers run it off the main thread, as download_file
     * does.
     */
    private static boolean downloadFileFromUrl(String fileUrl, File localFile) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            // A non-200 answer returns before the output stream opens, so localFile is neither
            // created nor truncated on this path.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                CorpLog.e("NativeScene", "downloadFileFromUrl: HTTP响应码 " + responseCode);
                return false;
            }
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(localFile);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            return true;
        } catch (Exception e) {
            CorpLog.e("NativeScene", "downloadFileFromUrl: 异常 " + e.getMessage());
            // The partial file is deleted only when outputStream was opened, which means the
            // failure happened after FileOutputStream had created or truncated it.
            if (outputStream != null) localFile.delete();
            return false;
        } finally {
            // Close errors are swallowed so they cannot turn an already chosen true or false
            // result into an exception.
            try {
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
                if (connection != null) connection.disconnect();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Handler that downloads a URL and lets the user save it. execute checks fileUrl, registers
     * for DownloadFileResult, fixes the name and MIME type, then downloads into the cache on a
     * worker thread and opens ACTION_CREATE_DOCUMENT. handleSaveFileResult later copies the cache
     * into the chosen URI and posts the event that finishes this handler.
     */
    public static MessageHandler download_file() {
        return new MessageHandler() {

            // Runs on the main thread for the first DownloadFileResult after registration and
            // unregisters at once, so it answers only once. A non-empty path (the saved content
            // URI) gives Success with the event as data, while the empty DownloadFileResult posted
            // on every failure path gives Cancel.
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onDownloadFileResult(DownloadFileResult event) {
                CorpLog.e("NativeScene", "download_file: onDownloadFileResult() filePath=" + event.getFilePath());
                try {
                    EventBus.getDefault().unregister(this);
                } catch (Exception e) {
                    CorpLog.e("NativeScene", "unregister error: " + e.getMessage());
                }
                if (event.getFilePath() != null && !event.getFilePath().isEmpty()) {
                    finishHandler(ResponseStatusCode.Success, event);
                } else {
                    finishHandler(ResponseStatusCode.Cancel, null);
                }
            }

            @Override
            public Object execute() {
                super.execute();
                CorpLog.e("NativeScene", "download_file:execute()");

                String fileUrl = null;
                String fileName = null;

                // Reads fileUrl and fileName by converting the data to JSON and back; optString
                // with a null fallback leaves either one null when absent, and a parse failure
                // leaves both null, so the empty-URL check below answers Illegal.
                if (interactionData.getData() != null) {
                    try {
                        JSONObject obj = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                        fileUrl = obj.optString("fileUrl", null);
                        fileName = obj.optString("fileName", null);
                    } catch (Exception e) {
                        CorpLog.e("NativeScene", "download_file: 解析参数失败: " + e.getMessage());
                        fileName = null;
                    }
                }

                if (TextUtils.isEmpty(fileUrl)) {
                    CorpLog.e("NativeScene", "download_file: fileUrl为空");
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }

                // The activity provides the cache directory and launches the save picker; it is
                // checked before registering, so the early Error return leaves no subscription
                // behind.
                Activity activity = CorpEngine.currentActivity();
                if (activity == null) {
                    CorpLog.e("NativeScene", "download_file: activity为空");
                    return finishHandler(ResponseStatusCode.Error, null);
                }

                // Unregistering first lets execute run again on this instance, because EventBus
                // throws when the same subscriber is registered twice.
                try {
                    EventBus.getDefault().unregister(this);
                } catch (Exception e) {
                }
                EventBus.getDefault().register(this);

                if (TextUtils.isEmpty(fileName)) {
                    fileName = extractFileName(fileUrl);
                }
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "downloaded_file";
                }
                // Kept in static fields because the UI runnable below reads them again when it
                // builds the save intent.
                setDownloadMimeType(getMimeType(fileName));
                setDownloadFileName(fileName);

                final String finalUrl = fileUrl;
                final String finalName = fileName;

                // 先下载到缓存目录，再让用户选择保存位置
                new Thread(() -> {
                    try {
                        // The cache name is the absolute hash of the URL, an underscore and the
                        // last path element of the name, for example "<hash>_b.pdf" for the name
                        // "a/b.pdf", so the same URL and name map to one cache file and getName
                        // drops any directory part.
                        String cacheName = Math.abs(finalUrl.hashCode()) + "_" + new File(finalName).getName();
                        File cacheDir = new File(activity.getCacheDir(), "download_cache");
                        if (!cacheDir.exists()) {
                            cacheDir.mkdirs();
                        }
                        File cachedFile = new File(cacheDir, cacheName);
                        // After dots and links are resolved, the cache file must sit directly
                        // inside download_cache; otherwise an empty result is posted, which the
                        // subscriber reports as Cancel.
                        if (!cacheDir.getCanonicalFile().equals(cachedFile.getCanonicalFile().getParentFile())) {
                            CorpLog.e("NativeScene", "download_file: 文件名无效 " + finalName);
                            EventBus.getDefault().post(new DownloadFileResult());
                            return;
                        }
                        // A non-empty cached file left by an earlier request with the same cache
                        // name is reused without downloading again; a missing or zero-length one
                        // is fetched again.
                        if (!cachedFile.exists() || cachedFile.length() == 0L) {
                            CorpLog.i("NativeScene", "download_file: 开始下载 " + finalUrl);
                            if (!downloadFile(finalUrl, cachedFile)) {
                                CorpLog.e("NativeScene", "download_file: 下载失败");
                                EventBus.getDefault().post(new DownloadFileResult());
                                return;
                            }
                        }
                        CorpLog.i("NativeScene", "download_file: 下载完成 " + cachedFile.getAbsolutePath());
                        // Set before the save picker launches so that handleSaveFileResult finds
                        // the file when the picker's result arrives.
                        setDownloadCachedFile(cachedFile);
                        // Switches back to the UI thread to start the document creator; its answer
                        // returns through onActivityResult with REQUEST_CODE_SAVE_FILE, and a
                        // launch failure shows a toast and posts an empty result so the handler
                        // answers Cancel.
                        activity.runOnUiThread(() -> {
                            try {
                                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType(getDownloadMimeType());
                                intent.putExtra(Intent.EXTRA_TITLE, getDownloadFileName());
                                activity.startActivityForResult(intent, REQUEST_CODE_SAVE_FILE);
                            } catch (Exception e) {
                                CorpLog.e("NativeScene", "download_file: 打开保存选择器失败: " + e.getMessage());
                                DialogUtils.showToastShort(activity, "无法打开保存界面");
                                EventBus.getDefault().post(new DownloadFileResult());
                            }
                        });
                    } catch (Exception e) {
                        CorpLog.e("NativeScene", "download_file: 下载异常: " + e.getMessage());
                        EventBus.getDefault().post(new DownloadFileResult());
                    }
                }).start();
                // Returning null leaves the web request open; onDownloadFileResult answers it
                // later through finishHandler.
                return null;
            }
        };
    }

    private static String extractFileNameFromUrl(String url) {
        if (url == null || url.isEmpty()) return "";
        try {
            int queryIndex = url.indexOf('?');
            if (queryIndex > 0) {
                String query = url.substring(queryIndex + 1);
                String[] params = query.split("&");
                for (String param : params) {
                    String[] pair = param.split("=", 2);
                    if (pair.length == 2 && "fileName".equalsIgnoreCase(pair[0])) {
                        String fileName = URLDecoder.decode(pair[1], "UTF-8");
                        if (!fileName.isEmpty()) return fileName;
                    }
                }
            }
            int pathEnd = queryIndex > 0 ? queryIndex : url.length();
            String path = url.substring(0, pathEnd);
            int fragmentIndex = path.indexOf('#');
            if (fragmentIndex > 0) {
                path = path.substring(0, fragmentIndex);
            }
            int lastSlash = path.lastIndexOf('/');
            if (lastSlash >= 0 && lastSlash < path.length() - 1) {
                return path.substring(lastSlash + 1);
            }
        } catch (Exception e) {
            CorpLog.e("NativeScene", "extractFileNameFromUrl: " + e.getMessage());
        }
        return "";
    }

    /**
     * On API 33 (TIRAMISU) and later, reading images needs READ_MEDIA_IMAGES; older releases use
     * READ_EXTERNAL_STORAGE.
     */
    private static String[] getAlbumPermissions() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        return new String[]{permission};
    }

    /**
     * Returns the suffix from the last dot, lower-cased and including the dot: "Scan.PDF" gives
     * ".pdf", "README" gives "", and a name ending in a dot gives ".".
     */
    private static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) return "";
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot >= 0) {
            return fileName.substring(lastDot).toLowerCase();
        }
        return "";
    }

    /**
     * Reads DISPLAY_NAME from the first row the provider returns; the result is null when the
     * cursor is null or empty, when the column is missing or when the query throws, and
     * processFileUri then makes up a name.
     */
    private static String getFileNameFromUri(Activity activity, Uri uri) {
        String result = null;
        try {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex >= 0) {
                        result = cursor.getString(nameIndex);
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            CorpLog.e("NativeScene", "获取文件名失败: " + e.getMessage());
        }
        return result;
    }

    private static String getMimeTypeFromFileName(String fileName) {
        if (fileName == null) return "*/*";
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".pdf")) return "application/pdf";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".ofd")) return "application/ofd";
        if (lower.endsWith(".doc") || lower.endsWith(".docx")) return "application/msword";
        if (lower.endsWith(".xls") || lower.endsWith(".xlsx")) return "application/vnd.ms-excel";
        if (lower.endsWith(".txt")) return "text/plain";
        return "*/*";
    }

    /**
     * Called on the UI thread from onActivityResult. A missing activity, a result other than
     * RESULT_OK or a missing URI posts an empty DownloadFileResult, which download_file reports as
     * Cancel; otherwise the cached file is copied into the chosen URI on a worker thread.
     */
    private static void handleSaveFileResult(int resultCode, Intent data) {
        Activity activity = CorpEngine.currentActivity();
        if (activity == null || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            EventBus.getDefault().post(new DownloadFileResult());
            return;
        }
        Uri outputUri = data.getData();
        // The static field is read once into a local, so the worker thread copies this file even
        // if a later download replaces the field.
        File cachedFile = sDownloadCachedFile;
        if (cachedFile == null || !cachedFile.exists()) {
            CorpLog.e("NativeScene", "handleSaveFileResult: 缓存文件不存在");
            EventBus.getDefault().post(new DownloadFileResult());
            return;
        }
        new Thread(() -> {
            try {
                ContentResolver resolver = activity.getContentResolver();
                // Try-with-resources closes both streams before the result is posted; a null
                // stream from the resolver posts an empty result, and the return then ends the
                // worker thread.
                try (FileInputStream fis = new FileInputStream(cachedFile);
                     OutputStream outputStream = resolver.openOutputStream(outputUri)) {
                    if (outputStream == null) {
                        CorpLog.e("NativeScene", "handleSaveFileResult: 无法打开输出流");
                        EventBus.getDefault().post(new DownloadFileResult());
                        return;
                    }
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = fis.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                }
                // 成功：文件 Base64
                byte[] fileBytes = readFileToBytes(cachedFile);
                String base64 = Base64.encodeToString(fileBytes, Base64.NO_WRAP);
                // 保存成功，返回保存的 URI
                String resultPath = outputUri.toString();
                CorpLog.i("NativeScene", "handleSaveFileResult: 保存成功, path=" + resultPath);
                // Posting the content URI string as the file path makes download_file's subscriber
                // answer Success with this event.
                EventBus.getDefault().post(new DownloadFileResult(resultPath, null));
                // UI 提示保存成功
                Activity current = CorpEngine.currentActivity();
                // The toast uses whatever activity is current when the copy finishes, which need
                // not be the one that opened the picker.
                if (current != null) {
                    current.runOnUiThread(() -> Toast.makeText(current, "保存成功", Toast.LENGTH_SHORT).show());
                }
            } catch (Exception e) {
                CorpLog.e("NativeScene", "handleSaveFileResult: 异常: " + e.getMessage());
                EventBus.getDefault().post(new DownloadFileResult());
            }
        }).start();
    }

    /**
     * One picture from the camera or the gallery (CameraOption), answered by CorpCameraNavigator
     * as a data:image/jpeg;base64 URL, or as the upload's data when upload is set. The navigator
     * is made at the first call, over the activity the page runs in.
     */
    public static MessageHandler image_picker() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // Each execute gets the navigator through genInstance and hands it this handler's
                // webView and interactionData, so the answer is produced by the navigator, and its
                // execute result is returned unchanged.
                CorpCameraNavigator navigator = CorpCameraNavigator.genInstance();
                navigator.initMessageHandler(webView, interactionData);
                return navigator.execute();
            }
        };
    }

    /**
     * Camera handler: execute rejects empty data as Illegal, registers for events and opens
     * CameraPickerActivity for one picture, then returns null. uploadFinish answers Success with
     * each picture's data as a "jpg" FileDataItem, or Cancel when the list is empty.
     */
    public static MessageHandler image_pick_from_camera() {
        return new MessageHandler() {

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void uploadFinish(OnUploadFinish event) {
                CorpLog.e("NativeScene", "image_pick_from_camera:uploadFinish()" + event.getPicList().size());
                // Unregisters before answering, so later OnUploadFinish posts from other pickers
                // no longer reach this finished handler.
                if (EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().unregister(this);
                ArrayList<ImageUploadResponse> imageUploadResponses = event.getPicList();
                ResponseStatusCode code;
                SelectImgResult result = null;
                if (imageUploadResponses.isEmpty()) {
                    code = ResponseStatusCode.Cancel;
                } else {
                    result = new SelectImgResult();
                    List<FileDataItem> data = new ArrayList<>();
                    for (int i = 0; i < imageUploadResponses.size(); i++) {
                        data.add(new FileDataItem(imageUploadResponses.get(i).getData(), "jpg"));
                    }
                    result.setFileData(data);
                    code = ResponseStatusCode.Success;
                }
                finishHandler(code, result);
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void displayLoadingView(DisplayLoadingView view) {


            }

            @Override
            public Object execute() {
                super.execute();

                // Data that is present but whose string form is empty also counts as Illegal.
                if (interactionData.getData() == null || TextUtils.isEmpty(interactionData.getData().toString()))
                    return finishHandler(ResponseStatusCode.Illegal, null);

                // The isRegistered guard avoids the exception EventBus throws on a second
                // registration of the same subscriber.
                if (!EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().register(this);

                MultiImagePickDto initData = JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()), MultiImagePickDto.class);
                Intent intent = new Intent(CorpEngine.currentActivity(), CameraPickerActivity.class);
                initData.setCount(1);
                intent.putExtra("EXTRA_KEY_INIT_DATA", initData);
                CorpEngine.currentActivity().startActivity(intent);
                return null;
            }
        };
    }

    /**
     * Gallery handler: the same flow as the camera, but through ImagePickerNoUploadActivity with
     * the DTO's own count, answering with an UploadMultiResult that holds each response's data as
     * a URL plus the fail count.
     */
    public static MessageHandler image_pick_from_gallery() {
        return new MessageHandler() {

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void uploadFinish(OnUploadFinish event) {
                CorpLog.e("NativeScene", "image_pick_from_gallery:uploadFinish()" + event.getPicList().size());
                if (EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().unregister(this);
                int failCount = event.getFailCount();
                ArrayList<ImageUploadResponse> imageUploadResponses = event.getPicList();
                ResponseStatusCode code;
                UploadMultiResult result;

                if (imageUploadResponses.isEmpty()) {
                    // With no pictures, the fail count decides: 0 pictures and 0 failures is
                    // Cancel (the user backed out), while 0 pictures and 2 failures is Fail.
                    code = failCount == 0 ? ResponseStatusCode.Cancel : ResponseStatusCode.Fail;
                    finishHandler(code, null);
                    return;
                }

                result = new UploadMultiResult();
                String[] urls = new String[imageUploadResponses.size()];
                for (int i = 0; i < imageUploadResponses.size(); i++) {
                    urls[i] = imageUploadResponses.get(i).getData();
                }
                result.setUrls(urls);
                result.setFailCount(failCount);
                finishHandler(ResponseStatusCode.Success, result);
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void displayLoadingView(DisplayLoadingView view) {


            }

            @Override
            public Object execute() {
                super.execute();

                if (interactionData.getData() == null || TextUtils.isEmpty(interactionData.getData().toString()))
                    return finishHandler(ResponseStatusCode.Illegal, null);

                if (!EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().register(this);

                MultiImagePickDto initData = JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()), MultiImagePickDto.class);
                Intent intent = new Intent(CorpEngine.currentActivity(), ImagePickerNoUploadActivity.class);
                initData.setCount(initData.getCount());
                intent.putExtra("EXTRA_KEY_INIT_DATA", initData);
                CorpEngine.currentActivity().startActivity(intent);
                return null;
            }
        };
    }

    /**
     * Handler showing a bottom sheet with camera, gallery, file and cancel choices. It listens for
     * both OnUploadFinish (camera, gallery and the cancel button) and SelectImgResult (the
     * document picker, through onActivityResult); whichever event arrives first unregisters the
     * handler and answers.
     */
    public static MessageHandler image_pick_with_dialog() {
        return new MessageHandler() {
            // Per-request state: maxCount starts at 5 and execute may lower or raise it up to 12,
            // and limitTip is a format string whose single %d receives maxCount.
            private int maxCount = 5;
            private String limitTip = "附件已达上限，最多可添加%d个";

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onFileSelectResult(SelectImgResult event) {
                CorpLog.e("NativeScene", "image_pick_with_dialog:onFileSelectResult() fileData.size="
                        + (event.getFileData() != null ? event.getFileData().size() : 0));

                try {
                    EventBus.getDefault().unregister(this);
                } catch (Exception e) {
                    CorpLog.e("NativeScene", "unregister error: " + e.getMessage());
                }

                // A SelectImgResult from onActivityResult with an empty list means Cancel when
                // failCount is 0 (picker dismissed) and Fail when it is 1 (nothing usable or an
                // error).
                if (event.getFileData() != null && event.getFileData().size() > 0) {
                    finishHandler(ResponseStatusCode.Success, event);
                } else {
                    ResponseStatusCode code = event.getFailCount() == 0 ? ResponseStatusCode.Cancel : ResponseStatusCode.Fail;
                    finishHandler(code, null);
                }
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void uploadFinish(OnUploadFinish event) {
                CorpLog.e("NativeScene", "image_pick_with_dialog:uploadFinish() size=" + event.getPicList().size());
                try {
                    EventBus.getDefault().unregister(this);
                } catch (Exception e) {
                    CorpLog.e("NativeScene", "unregister error: " + e.getMessage());
                }
                ArrayList<ImageUploadResponse> imageUploadResponses = event.getPicList();
                int failCount = event.getFailCount();
                if (imageUploadResponses.isEmpty()) {
                    ResponseStatusCode code = failCount == 0 ? ResponseStatusCode.Cancel : ResponseStatusCode.Fail;
                    finishHandler(code, null);
                } else {
                    SelectImgResult result = new SelectImgResult();
                    List<FileDataItem> data = new ArrayList<>();
                    List<String> oversizedFiles = new ArrayList<>();
                    for (int i = 0; i < imageUploadResponses.size(); i++) {
                        // 14 MiB is 14,680,064 Base64 characters; at four characters per three
                        // bytes that is about 11,010,048 raw bytes, roughly 10.5 MiB. Null or
                        // empty entries are dropped without a message.
                        String imageData = imageUploadResponses.get(i).getData();
                        // 按 Base64 长度判断，约对应 10MB 原始数据
                        if (imageData != null && imageData.length() > 14L * 1024 * 1024) {
                            oversizedFiles.add("图片" + (i + 1));
                        } else if (imageData != null && !imageData.isEmpty()) {
                            data.add(new FileDataItem(imageData, "jpg"));
                        }
                    }
                    if (!oversizedFiles.isEmpty()) {
                        Activity context = CorpEngine.currentActivity();
                        if (context != null) {
                            StringBuilder msg = new StringBuilder();
                            // The message names up to two skipped pictures in full, and otherwise
                            // only the first two plus the total, for example three oversized
                            // pictures give "图片1、图片2等3个…".
                            if (oversizedFiles.size() <= 2) {
                                msg.append("文件 ").append(String.join("、", oversizedFiles)).append(" 超过10MB，已跳过");
                            } else {
                                msg.append("文件 ").append(oversizedFiles.get(0))
                                        .append("、").append(oversizedFiles.get(1))
                                        .append("等").append(oversizedFiles.size())
                                        .append("个文件超过10MB，已跳过");
                            }
                            DialogUtils.showToastLong(context, msg.toString());
                        }
                    }
                    result.setFileData(data);
                    // Success is answered even when every picture was skipped, in which case the
                    // file list is empty.
                    finishHandler(ResponseStatusCode.Success, result);
                }
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void displayLoadingView(DisplayLoadingView view) {
            }

            @Override
            public Object execute() {
                super.execute();
                CorpLog.e("NativeScene", "image_pick_with_dialog:execute()");
                if (interactionData.getData() != null && !TextUtils.isEmpty(interactionData.getData().toString())) {
                    try {
                        MultiImagePickDto initData = JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()), MultiImagePickDto.class);
                        // A count of 0 or less keeps the default of 5; otherwise the count is
                        // capped at 12, so 20 becomes 12 and 3 stays 3.
                        if (initData.getCount() > 0) {
                            maxCount = Math.min(initData.getCount(), 12);
                        }
                    } catch (Exception e) {
                        CorpLog.e("NativeScene", "解析参数失败: " + e.getMessage());
                    }
                }

                // 先注销可能存在的旧注册，再重新注册
                try {
                    EventBus.getDefault().unregister(this);
                } catch (Exception e) {
                }
                EventBus.getDefault().register(this);

                CorpLog.e("NativeScene", "EventBus registered");

                // For example, maxCount 3 fills the tip with 3.
                String exhibitorText = String.format(limitTip, maxCount);

                Activity activity = CorpEngine.currentActivity();
                CorpLog.e("NativeScene", "activity=" + activity);

                // With no live activity no dialog is shown and execute still returns null, leaving
                // the request registered and waiting for an event.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> {
                        CorpLog.e("NativeScene", "showing dialog on UI thread");
                        // Inside the lambda, this still refers to the enclosing MessageHandler,
                        // since lambdas do not rebind this.
                        showImageSourceDialog(maxCount, exhibitorText, this);
                    });
                }

                return null;
            }
        };
    }

    /**
     * Looks for funcName at the top level of the data, then inside a nested "data" object, so
     * {"data":{"funcName":"view_pdf"}} checks "view_pdf". It always answers Success with
     * {"exists": boolean, "funcName": name or ""}, where exists comes from Leoma's handler
     * registry and stays false when no name was found.
     */
    public static MessageHandler isFuncExist() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                String funcName = null;

                // 1. 尝试从 interactionData 获取 funcName
                if (interactionData.getData() != null) {
                    try {
                        String dataStr = JsonUtils.toJson(interactionData.getData());
                        CorpLog.e("NativeScene", "isFuncExist: rawData=" + dataStr);
                        JSONObject jsonObject = new JSONObject(dataStr);

                        // 首先尝试直接获取 funcName
                        funcName = jsonObject.optString("funcName", null);

                        // 如果没有，尝试从 data 对象中获取
                        if (funcName == null && jsonObject.has("data")) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            if (dataObj != null) {
                                funcName = dataObj.optString("funcName", null);
                            }
                        }
                        CorpLog.e("NativeScene", "isFuncExist: funcName=" + funcName);
                    } catch (Exception e) {
                        CorpLog.e("NativeScene", "isFuncExist: 解析参数失败: " + e.getMessage());
                    }
                }

                boolean exists = false;
                if (!TextUtils.isEmpty(funcName)) {
                    exists = Leoma.getInstance().isHandlerRegistered(funcName);
                    CorpLog.e("NativeScene", "isFuncExist: funcName=" + funcName + ", exists=" + exists);
                }

                // 构建返回结果
                JSONObject result = new JSONObject();
                try {
                    result.put("exists", exists);
                    result.put("funcName", funcName != null ? funcName : "");
                } catch (JSONException e) {
                    CorpLog.e("NativeScene", "isFuncExist: 构建结果失败: " + e.getMessage());
                }

                // The org.json result is parsed again into a Gson tree, so the payload is passed
                // on as a JSON element and not as an org.json object.
                return finishHandler(ResponseStatusCode.Success, com.google.gson.JsonParser.parseString(result.toString()));
            }
        };
    }

    /**
     * Returns true for the two request codes this class owns and false for any other. The save
     * code goes to handleSaveFileResult; the pick code validates up to sCurrentFileMaxCount URIs,
     * shows every problem in one toast and posts a SelectImgResult for image_pick_with_dialog to
     * answer.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SAVE_FILE) {
            handleSaveFileResult(resultCode, data);
            return true;
        }
        if (requestCode != REQUEST_CODE_PICK_FILE)
            return false;
        Activity activity = CorpEngine.currentActivity();
        // A cancelled picker posts an empty list with failCount 0, which the dialog handler
        // reports as Cancel.
        if (activity == null || resultCode != Activity.RESULT_OK || data == null) {
            SelectImgResult result = new SelectImgResult();
            result.setFileData(new ArrayList<>());
            result.setFailCount(0);
            EventBus.getDefault().post(result);
            return true;
        }
        try {
            List<FileDataItem> fileDataList = new ArrayList<>();
            List<String> unsupportedFiles = new ArrayList<>();
            List<String> oversizedFiles = new ArrayList<>();
            // Multiple selection arrives as ClipData, and items past the limit are ignored without
            // a message: with 8 chosen and a limit of 5, only the first 5 are processed. A single
            // selection arrives through getData instead.
            if (data.getClipData() != null) {
                int count = Math.min(data.getClipData().getItemCount(), sCurrentFileMaxCount);
                for (int i = 0; i < count; i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    processFileUri(activity, uri, fileDataList, unsupportedFiles, oversizedFiles);
                }
            } else if (data.getData() != null) {
                processFileUri(activity, data.getData(), fileDataList, unsupportedFiles, oversizedFiles);
            }
            List<String> allErrors = new ArrayList<>();
            if (!unsupportedFiles.isEmpty()) {
                // For example, unsupported a.doc and b.zip give "文件 a.doc、b.zip 格式不支持"; three or
                // more are summarised by the first two and the count.
                allErrors.add(unsupportedFiles.size() <= 2
                        ? "文件 " + String.join("、", unsupportedFiles) + " 格式不支持"
                        : "文件 " + unsupportedFiles.get(0) + "、" + unsupportedFiles.get(1) + "等" + unsupportedFiles.size() + "个文件格式不支持");
            }
            if (!oversizedFiles.isEmpty()) {
                allErrors.add(oversizedFiles.size() <= 2
                        ? "文件 " + String.join("、", oversizedFiles) + " 超过10MB"
                        : "文件 " + oversizedFiles.get(0) + "、" + oversizedFiles.get(1) + "等" + oversizedFiles.size()
                        + "个文件超过10MB");
            }
            // A second cap of 5 on accepted files, independent of sCurrentFileMaxCount; the extra
            // files are dropped and the toast says so.
            if (fileDataList.size() > 5) {
                fileDataList = new ArrayList<>(fileDataList.subList(0, 5));
                allErrors.add("最多选择5个文件，已截取前5个");
            }
            if (!allErrors.isEmpty()) {
                DialogUtils.showToastLong(activity, String.join("；", allErrors));
            }
            SelectImgResult result = new SelectImgResult();
            // An empty accepted list is posted with failCount 1, which the dialog handler reports
            // as Fail; the "no qualifying files" toast appears only when no other message already
            // explained why.
            if (!fileDataList.isEmpty()) {
                result.setFileData(fileDataList);
                result.setFailCount(0);
            } else {
                if (allErrors.isEmpty())
                    DialogUtils.showToastLong(activity, "没有符合条件的文件");
                result.setFileData(new ArrayList<>());
                result.setFailCount(1);
            }
            EventBus.getDefault().post(result);
        } catch (Exception e) {
            // Any unexpected error posts an empty list with failCount 1, so the waiting handler
            // answers Fail instead of staying open.
            CorpLog.e("NativeScene", "处理文件选择结果失败: " + e.getMessage());
            SelectImgResult result = new SelectImgResult();
            result.setFileData(new ArrayList<>());
            result.setFailCount(1);
            EventBus.getDefault().post(result);
        }
        return true;
    }

    /**
     * Launches the camera at once if permission is already held, and otherwise asks for CAMERA and
     * retries through startCamera on a full grant. A denial only shows a toast and posts no event,
     * so a waiting handler gets no answer.
     */
    private static void openCamera(int maxCount) {
        Activity activity = CorpEngine.currentActivity();
        if (activity == null)
            return;
        if (CommonUtil.checkCameraPermission(activity))
            doOpenCamera(activity, maxCount);
        else
            PermissionUtil.requestPermissions(activity, new IPermissionCallBack() {
                @Override
                public void onPermissionsGranted(boolean allGrant, List<String> failPermission) {
                    if (allGrant)
                        startCamera(activity, maxCount);
                    else {
                        CorpLog.e("NativeScene", "相机权限被拒绝");
                        DialogUtils.showToastLong(activity, "相机权限被拒绝，请在设置中授权");
                    }
                }
            }, null, new String[]{Manifest.permission.CAMERA});
    }

    /**
     * Gated on the same album permission as the gallery; after a grant, startFilePicker reopens
     * the chooser with the same limit.
     */
    private static void openFilePicker(int maxCount) {
        Activity activity = CorpEngine.currentActivity();
        if (activity == null)
            return;
        if (CommonUtil.checkAlbumPermission(activity))
            doOpenFilePicker(activity, maxCount);
        else
            PermissionUtil.requestPermissions(activity, new IPermissionCallBack() {
                @Override
                public void onPermissionsGranted(boolean allGrant, List<String> failPermission) {
                    if (allGrant)
                        startFilePicker(activity, maxCount);
                    else {
                        CorpLog.e("NativeScene", "存储权限被拒绝");
                        DialogUtils.showToastLong(activity, "存储权限被拒绝，请在设置中授权");
                    }
                }
            }, null, getAlbumPermissions());
    }

    /**
     * Gallery launch with the same permission pattern; exhibitorText is carried through to the
     * retry after a grant.
     */
    private static void openGallery(int maxCount, String exhibitorText) {
        Activity activity = CorpEngine.currentActivity();
        if (activity == null)
            return;
        if (CommonUtil.checkAlbumPermission(activity))
            doOpenGallery(activity, maxCount, exhibitorText);
        else
            PermissionUtil.requestPermissions(activity, new IPermissionCallBack() {
                @Override
                public void onPermissionsGranted(boolean allGrant, List<String> failPermission) {
                    if (allGrant)
                        startGallery(activity, maxCount, exhibitorText);
                    else {
                        CorpLog.e("NativeScene", "相册权限被拒绝");
                        DialogUtils.showToastLong(activity, "相册权限被拒绝，请在设置中授权");
                    }
                }
            }, null, getAlbumPermissions());
    }

    /**
     * PdfViewerActivity receives the absolute local path when a file is given, and otherwise the
     * URL or path string, under extra_file_path. Launch errors are caught and shown as a toast.
     */
    private static void openPdfFile(Activity activity, File file, String urlOrPath, String title) {
        try {
            Intent intent = new Intent(activity, PdfViewerActivity.class);
            if (file != null) {
                intent.putExtra("extra_file_path", file.getAbsolutePath());
            } else {
                intent.putExtra("extra_file_path", urlOrPath);
            }
            // An empty title falls back to the name taken from urlOrPath; a path without '?' such
            // as "/data/x/doc.pdf" gives "doc.pdf".
            intent.putExtra("extra_title", TextUtils.isEmpty(title) ? extractFileNameFromUrl(urlOrPath) : title);
            activity.startActivity(intent);
        } catch (Exception e) {
            CorpLog.e("NativeScene", "openPdfFile: 异常: " + e.getMessage());
            DialogUtils.showToastShort(activity, "无法打开PDF文件");
        }
    }

    /**
     * The picture viewer, as photo_gallery_old; CorpPicExhibitionView frees the name again.
     */
    public static MessageHandler photo_gallery() {
        return photo_gallery_old();
    }

    /**
     * Parses an ExhibitionObject, converts its offset rectangle from dp to pixels with
     * ConvertUtils.dipToPx, and shows CorpPicExhibitionView only when the current activity is a
     * BaseCorpActivity. It answers at once and does not wait for the viewer.
     */
    public static MessageHandler photo_gallery_old() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                ResponseStatusCode code;
                if (interactionData.getData() == null || TextUtils.isEmpty(interactionData.getData().toString())) {
                    code = ResponseStatusCode.Illegal;
                    return finishHandler(code, null);
                }
                ExhibitionObject initData = JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()),
                        ExhibitionObject.class);
                // The offset is changed in place on the parsed object, so showExhibitor receives
                // pixel values.
                Rect offset = initData.getOffset();
                offset.setHeight(ConvertUtils.dipToPx(offset.getHeight()));
                offset.setWidth(ConvertUtils.dipToPx(offset.getWidth()));
                offset.setLeft(ConvertUtils.dipToPx(offset.getLeft()));
                offset.setTop(ConvertUtils.dipToPx(offset.getTop()));
                // Success is returned whether or not the activity type allowed the viewer to be
                // shown.
                if (CorpEngine.currentActivity() instanceof BaseCorpActivity) {
                    CorpPicExhibitionView.showExhibitor((BaseCorpActivity) CorpEngine.currentActivity(), initData);
                }
                code = ResponseStatusCode.Success;
                return finishHandler(code, null);
            }
        };
    }

    /**
     * Sorts one URI into exactly one outcome: a Base64 FileDataItem is appended, or its name is
     * added to the unsupported or oversized list. The checks run in order: name, extension, size,
     * then reading. Exceptions are logged, and the file is skipped without being listed.
     */
    private static void processFileUri(Activity activity, Uri uri, List<FileDataItem> fileDataList,
                                       List<String> unsupportedFiles, List<String> oversizedFiles) {
        try {
            String fileName = getFileNameFromUri(activity, uri);
            // The made-up name "unknown_<millis>" has no extension, so such a file is reported as
            // unsupported.
            if (TextUtils.isEmpty(fileName))
                fileName = "unknown_" + System.currentTimeMillis();
            String ext = getFileExtension(fileName);
            // The item type is the extension without its dot, so ".pdf" becomes "pdf".
            String type = ext.startsWith(".") ? ext.substring(1) : ext;
            boolean supported = false;
            for (String allowed : ALLOWED_FILE_EXTENSIONS) {
                if (allowed.equalsIgnoreCase(ext)) {
                    supported = true;
                    break;
                }
            }
            if (!supported) {
                unsupportedFiles.add(fileName);
                return;
            }
            ParcelFileDescriptor pfd = null;
            try {
                // The size is read from the file descriptor's stat before the content is read.
                // getStatSize returns -1 when the size is unknown, which passes the check, and
                // this descriptor is closed in the finally block before a second one is opened for
                // reading.
                pfd = activity.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    long size = pfd.getStatSize();
                    // The limit is 10 × 1024 × 1024 = 10,485,760 bytes; anything larger is listed
                    // as oversized and not read.
                    if (size > 10 * 1024 * 1024) {
                        oversizedFiles.add(fileName);
                        return;
                    }
                }
            } catch (Exception e) {
                // A failed size check is only logged, so the file is still read below.
                CorpLog.e("NativeScene", "检查文件大小失败: " + e.getMessage());
            } finally {
                try {
                    if (pfd != null)
                        pfd.close();
                } catch (Exception ignored) {
                }
            }
            String base64 = null;
            FileInputStream fis = null;
            pfd = null;
            try {
                // The whole file is buffered in memory and encoded with NO_WRAP, which puts no
                // line breaks in the Base64 text.
                pfd = activity.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fis = new FileInputStream(pfd.getFileDescriptor());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = fis.read(buffer)) != -1) {
                        baos.write(buffer, 0, read);
                    }
                    byte[] bytes = baos.toByteArray();
                    base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    if (!TextUtils.isEmpty(base64))
                        fileDataList.add(new FileDataItem(base64, type));
                }
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (Exception ignored) {
                }
                try {
                    if (pfd != null)
                        pfd.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            CorpLog.e("NativeScene", "处理文件失败: " + e.getMessage());
        }
    }

    /**
     * Sizes the buffer from file.length() and fills it with one read call.
     */
    private static byte[] readFileToBytes(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        byte[] bytes = new byte[(int) file.length()];
        fis.read(bytes);
        fis.close();
        return bytes;
    }

    /**
     * Shows a full-width dialog at the bottom of the screen with a 50% dim. Camera and gallery use
     * maxCount, while the file option always passes 5. Each option dismisses the dialog before
     * opening its picker, and Cancel posts an empty OnUploadFinish with failCount 0, which a
     * waiting handler answers as Cancel.
     */
    private static void showImageSourceDialog(int maxCount, String exhibitorText, MessageHandler handler) {
        CorpLog.e("NativeScene", "showImageSourceDialog called");
        Activity activity = CorpEngine.currentActivity();
        if (activity == null || activity.isFinishing()) {
            CorpLog.e("NativeScene", "Activity不存在或已结束，无法显示对话框");
            return;
        }
        try {
            // The translucent no-title theme, with the transparent background set below, leaves
            // only the inflated layout visible over the dimmed page.
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View rootView = LayoutInflater.from(activity).inflate(R.layout.layout_image_pick_dialog, null);
            dialog.setContentView(rootView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setDimAmount(0.5f);
            }
            TextView tvCamera = rootView.findViewById(R.id.tv_camera);
            TextView tvGallery = rootView.findViewById(R.id.tv_gallery);
            TextView tvFile = rootView.findViewById(R.id.tv_file);
            TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
            tvCamera.setOnClickListener(v -> {
                CorpLog.e("NativeScene", "点击拍照");
                dialog.dismiss();
                openCamera(maxCount);
            });
            tvGallery.setOnClickListener(v -> {
                CorpLog.e("NativeScene", "点击从相册选择");
                dialog.dismiss();
                openGallery(maxCount, exhibitorText);
            });
            tvFile.setOnClickListener(v -> {
                CorpLog.e("NativeScene", "点击选择文件");
                dialog.dismiss();
                openFilePicker(5);
            });
            tvCancel.setOnClickListener(v -> {
                CorpLog.e("NativeScene", "点击取消");
                dialog.dismiss();
                // This event takes the OnUploadFinish path in image_pick_with_dialog: an empty
                // list with no failures gives Cancel.
                EventBus.getDefault().post(new OnUploadFinish(new ArrayList<>(), 0));
            });
            dialog.show();
            CorpLog.e("NativeScene", "对话框已显示");
        } catch (Exception e) {
            CorpLog.e("NativeScene", "显示对话框异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Handler that opens ImagePickerActivity for one picture and waits. displayLoadingView shows a
     * CTLoadingView over the content view, and uploadFinish hides it, unregisters and answers like
     * the gallery handler: URLs plus the fail count, or Cancel or Fail when the list is empty.
     */
    public static MessageHandler upload_multiple_images() {
        return new MessageHandler() {
            CTLoadingView loadingView;


            @Subscribe(threadMode = ThreadMode.MAIN)
            public void displayLoadingView(DisplayLoadingView view) {

                Activity activity = CorpEngine.currentActivity();
                if (null != activity) {
                    // Each DisplayLoadingView event replaces the loadingView field, so
                    // uploadFinish hides only the most recently created view.
                    loadingView = new CTLoadingView((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content), activity, null);
                    loadingView.updateLoading(true, true);
                }
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void uploadFinish(OnUploadFinish event) {
                // The null check covers an upload that finishes without any DisplayLoadingView
                // event having arrived first.
                if (null != loadingView) {
                    loadingView.updateLoading(false, false);
                }
                if (EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().unregister(this);
                int failCount = event.getFailCount();
                ArrayList<ImageUploadResponse> imageUploadResponses = event.getPicList();
                ResponseStatusCode code;
                UploadMultiResult result;
                if (imageUploadResponses.size() == 0) {
                    code = failCount == 0 ? ResponseStatusCode.Cancel : ResponseStatusCode.Fail;
                    finishHandler(code, null);
                    return;
                }
                result = new UploadMultiResult();
                String[] urls = new String[imageUploadResponses.size()];
                for (int i = 0; i < imageUploadResponses.size(); i++) {
                    urls[i] = imageUploadResponses.get(i).getData();
                }
                result.setUrls(urls);
                result.setFailCount(failCount);
                finishHandler(ResponseStatusCode.Success, result);
            }


            @Override
            public Object execute() {
                super.execute();
                // Registers and launches only when data is present and non-empty; otherwise the
                // handler answers Illegal without registering.
                if (interactionData.getData() != null && !TextUtils.isEmpty(interactionData.getData().toString())) {
                    if (!EventBus.getDefault().isRegistered(this))
                        EventBus.getDefault().register(this);
                    MultiImagePickDto initData = JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()), MultiImagePickDto.class);
                    Intent intent = new Intent(CorpEngine.currentActivity(), ImagePickerActivity.class);
                    initData.setCount(1);
                    intent.putExtra("EXTRA_KEY_INIT_DATA", initData);
                    CorpEngine.currentActivity().startActivity(intent);
                    return null;
                }

                return finishHandler(ResponseStatusCode.Illegal, null);
            }
        };
    }

    /**
     * Logs the call and returns a photo_gallery_old handler, so this name behaves as the picture
     * viewer.
     */
    public static MessageHandler upload_multiple_images_only_test() {
        CorpLog.e("NativeScene", "upload_multiple_images_only_test");
        return photo_gallery_old();
    }

    /**
     * Takes fileUrl and an optional fileName from the data, answers Illegal for an empty URL and
     * Error without an activity, then starts PdfViewerActivity with the URL; a null fileName makes
     * the title come from the URL.
     */
    public static MessageHandler view_pdf() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                CorpLog.e("NativeScene", "view_pdf:execute()");

                String fileUrl = null;
                String fileName = null;

                if (interactionData.getData() != null) {
                    try {
                        String json = JsonUtils.toJson(interactionData.getData());
                        JSONObject obj = new JSONObject(json);
                        fileUrl = obj.optString("fileUrl", null);
                        fileName = obj.optString("fileName", null);
                    } catch (Exception e) {
                        CorpLog.e("NativeScene", "view_pdf: 解析参数失败: " + e.getMessage());
                    }
                }

                if (TextUtils.isEmpty(fileUrl)) {
                    CorpLog.e("NativeScene", "view_pdf: fileUrl为空");
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }

                final String finalUrl = fileUrl;
                final String finalName = fileName;

                Activity activity = CorpEngine.currentActivity();
                if (activity == null) {
                    CorpLog.e("NativeScene", "view_pdf: activity为空");
                    return finishHandler(ResponseStatusCode.Error, null);
                }

                openPdf(activity, null, finalUrl, finalName);
                // Success is answered as soon as the viewer launch has been attempted, including
                // when openPdfFile caught a launch error and showed its toast.
                return finishHandler(ResponseStatusCode.Success, new ViewPdfResult("正在打开PDF"));
            }
        };
    }

}
