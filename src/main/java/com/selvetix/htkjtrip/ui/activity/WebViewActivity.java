/*
 * Hosts the app's web front end in a WebViewComponent fragment and runs the app-update flow around
 * it. onCreate injects the intent extras, makes the URL's scheme match CorpConfig.PRODUCTION_URL,
 * shows optional guide pages, then builds the fragment and hands it to CorpBusinessNavigator; the
 * activity implements NavigatorInterface, so fragment changes arrive through navigation.
 * checkUpdate asks the server for a new version. Confirming asks for notification permission and
 * passes the APK URL to DownloadManagerController, while a progress dialog that cannot be
 * dismissed polls DownloadManager by CorpConfig.downloadID and installs the APK on success.
 * EventBus events load pages, hide the background image, or pass payment results to page scripts.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.http.BaseResponse;
import com.selvetix.htkjtrip.corpfoundation.http.HttpClientCallBack;
import com.selvetix.htkjtrip.corpfoundation.http.TravelHTTPClient;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.logger.LogUtils;
import com.selvetix.htkjtrip.corpfoundation.ui.IOSConfirm;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.debug.FloatMenu;
import com.selvetix.htkjtrip.leoma.NavigatorInterface;
import com.selvetix.htkjtrip.leoma.model.FragmentNaviModel;
import com.selvetix.htkjtrip.leoma.model.HomeLocationBean;
import com.selvetix.htkjtrip.model.dto.AppUpdateInfo;
import com.selvetix.htkjtrip.model.dto.AppVersionBean;
import com.selvetix.htkjtrip.model.event.HideSplashEvent;
import com.selvetix.htkjtrip.model.event.OnNotificationOpenedEvent;
import com.selvetix.htkjtrip.model.http.DownloadManagerController;
import com.selvetix.htkjtrip.model.http.LaunchService;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.share.wxapi.WxPayResultEvent;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.ui.widget.CorpPicExhibitionView;
import com.selvetix.htkjtrip.ui.widget.CorpSplashView;
import com.selvetix.htkjtrip.ui.widget.GuideView;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.DialogUtils;
import com.travel.crec.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Registered under this route so ARouter can open it; ARouter injection fills loadUrl and
 * guidePages from the launch extras.
 */
@Route(path = "/Business/WebViewActivity")
public class WebViewActivity extends BaseCorpWebActivity implements NavigatorInterface {

    private final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * Public so the injector can assign it; schemeTransfer may rewrite it before it is loaded.
     */
    public String loadUrl;

    /**
     * Pictures for the guide overlay; null or empty means no guide is shown.
     */
    public ArrayList guidePages;

    private WebViewComponent webViewComponent;
    private FrameLayout mContainer;

    private String homeScheme;
    private ImageView bgImageView;
    private FrameLayout rootView;
    private FloatMenu floatMenu;

    private Dialog mDownloadDialog;
    private Button mDownloadBtn;
    private ProgressBar downloadProgressBar;
    /**
     * Set true on confirm or when a running download is restored, so a second confirm tap returns
     * without starting another download.
     */
    private boolean isDownloading = false;
    /**
     * Links the permission request to the matching branch in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_POST_NOTIFICATIONS = 1001;
    /**
     * The URL and version are kept in fields because the permission result arrives later in a
     * separate callback that has no access to the update info.
     */
    private String pendingDownloadUrl;
    private String pendingDownloadVersion;

    /**
     * 下载进度轮询
     */
    private Handler progressHandler;
    /**
     * Both fields are null while polling is stopped; scheduleNext checks them, so clearing them
     * ends the polling loop.
     */
    private Runnable progressRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_business);
        // Must run before schemeTransfer, initView and init, which all read the injected loadUrl
        // or guidePages.
        ARouter.getInstance().inject(this);
        // Needed for the @Subscribe methods below; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // 处理scheme
        schemeTransfer();
        // 初始化view
        initView();
        // 初始化
        init();

    }

    private void initView() {
        // 引导页
        if (!IOUtils.isListEmpty(guidePages)) {
            // Attached to the window's content root, so the guide covers the whole layout.
            GuideView guideView = new GuideView(this, (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
            guideView.setPictures(guidePages);
            guideView.display();
        }
        rootView = findViewById(R.id.root);
        mContainer = findViewById(R.id.webview_container);
        bgImageView = findViewById(R.id.iv_bg);
        // 注入Navigator
        CorpBusinessNavigator.getInstance().inject(this);

    }

    /**
     * Builds the web fragment and loads loadUrl. It restores any running download's dialog before
     * checkUpdate, so a confirm on a new update prompt sees isDownloading already true and does
     * nothing. The background image is removed after 10 seconds at the latest, or earlier when
     * HideSplashEvent arrives.
     */
    private void init() {
        // 根据配置展示页面
        webViewComponent = (WebViewComponent) generateWebView();
        Bundle args = new Bundle();
        args.putSerializable("KEY_BAR_DTO", null);
        webViewComponent.updateIndex(0);
        webViewComponent.setArguments(args);
        // On a load error the float menu, if one exists, is raised above the web content after 100
        // ms so it stays reachable.
        webViewComponent.setOnLoadErrorListener(() -> {
            if (floatMenu != null) {
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> floatMenu.bringToFront(), 100);
            }
        });
        webViewComponent.initWebView(loadUrl, null);
        // The fragment joins the navigator's view stack, which onDestroy clears.
        CorpBusinessNavigator.getInstance().addView(webViewComponent);
        //webview加载地址
        LogUtils.logE("WebViewActivity:webView加载地址=" + loadUrl);

        // 恢复下载进度弹框（如果有正在进行的下载）
        restoreDownloadProgressIfNeeded();

        // 检查是否有新版本，有版本升级则提示
        checkUpdate();

        // 10秒后强制隐藏背景
        CorpTaskDispatcher.runOnUIThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // hideBackground does nothing on a second call, so the timer and
                        // HideSplashEvent can both fire.
                        hideBackground();
                    }
                }, 10000L);
    }

    // 准备切换闪屏的时候调用此方法
    @Subscribe
    public void hideSplash(HideSplashEvent event) {
        // Either this event or the 10-second timer in init removes the background, whichever comes
        // first.
        hideBackground();
    }

    /**
     * 隐藏背景ImageView
     */
    private void hideBackground() {
        // bgImageView is null until initView has run.
        if (bgImageView == null) return;
        // 判断是否需要隐藏此背景图(如果已经隐藏了，那么就不再隐藏)
        if (bgImageView.getVisibility() != View.GONE) {
            // Hidden and also removed from rootView; the GONE check above makes a later call a
            // no-op.
            bgImageView.setVisibility(View.GONE);
            rootView.removeView(bgImageView);
        }
    }

    /**
     * 检查是否有新版本，有版本升级则提示
     */
    private void checkUpdate() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceType", "Android");
            json.put("versionName", AppUtils.getVersionName(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CorpLog.e(TAG, "checkUpdate: ");
        RequestBody payload = RequestBody.create(MediaType.parse("application/json"),
                json.toString());
        Call<BaseResponse<AppVersionBean>> call = TravelHTTPClient.getInstance()
                .getRetrofit()
                .create(LaunchService.class)
                .getAppVersion(payload);
        // onResponse casts the delivered object to AppVersionBean. Null responses, missing update
        // info, version name "2.2.2" and an empty download URL all end without a prompt.
        TravelHTTPClient.getInstance().asyncRequest(call, new HttpClientCallBack() {
            @Override
            public void onFailure(String errMsg) {
                CorpLog.e(TAG, "onFailure: " + errMsg);
            }

            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    CorpLog.e(TAG, "onResponse: " + response.toString());
                    AppVersionBean afResult = (AppVersionBean) response;
                    AppUpdateInfo updateInfo = afResult.getAppUpdate();
                    if (updateInfo == null) {
                        return;
                    }
                    // 版本号为 2.2.2 时不提示
                    if ("2.2.2".equals(updateInfo.getVersionName())) {
                        return;
                    }
                    // 没有下载链接则直接返回
                    if (TextUtils.isEmpty(updateInfo.getDownloadUrl())) {
                        return;
                    }

                    // 点确定后判断是否强制更新，决定逻辑
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isDownloading) {
                                //正在下载中则不进行后面操作
                                return;
                            }
                            isDownloading = true;
                            if (AppUtils.isDownloadManagerAvailable()) {
                                requestNotificationPermissionAndDownload(
                                        updateInfo.getDownloadUrl(),
                                        updateInfo.getVersionName());
                            } else {
                                // 打开设置界面
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.parse("package:" + "com.android.providers.downloads");
                                    intent.setData(uri);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    startActivity(intent);
                                }
                            }
                            // The prompt closes first; for a forced update the progress dialog
                            // then takes its place, while an optional update gets no progress
                            // dialog.
                            dialog.dismiss();
                            // 同时检查是否强制更新
                            if (updateInfo.isForceUpdate()) {
                                // 展示下载进度弹框
                                showNewDlgToForeUpdate();
                            }
                        }
                    };

                    // Forced updates use createAlert with only the OK button; optional ones add a
                    // cancel button through createConfirm.
                    Dialog dialog;
                    IOSConfirm.Builder builder = new IOSConfirm.Builder(WebViewActivity.this);
                    builder.setMessage(updateInfo.getInfo());
                    builder.setPositiveButton(MyContextWrapper.getContextWrapper()
                            .getString(R.string.ok), listener);

                    // 如果强制更新，就展示无任何关闭按钮的弹框
                    if (updateInfo.isForceUpdate()) {
                        dialog = builder.createAlert();
                    } else {
                        // 否则就设置取消按钮，弹框为可关闭弹框
                        DialogInterface.OnClickListener disListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };
                        builder.setNegativeButton(MyContextWrapper.getContextWrapper()
                                .getString(R.string.cancel), disListener);
                        dialog = builder.createConfirm();
                    }
                    // Applies to both kinds, so the back key never closes the prompt; an optional
                    // prompt closes only through cancel.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * 签发下载任务（DownloadManager 系统下载）
     * <p>
     * 使用前需先调用 {@link #requestNotificationPermissionAndDownload(String, String)}
     * 申请 Android 13+ 通知权限，再调用此方法执行下载。
     *
     * @param pendingDownloadUrl     apk的URL
     * @param pendingDownloadVersion 更新版本
     */
    private void startDownload(String pendingDownloadUrl, String pendingDownloadVersion) {
        // Both the direct path and the permission callback end here; progress polling reads
        // CorpConfig.downloadID rather than any value from this call.
        DownloadManagerController.getInstance().executeDownloadTask(pendingDownloadUrl, pendingDownloadVersion);
    }

    /**
     * 安装本地已下载的 APK
     * <p>
     * 将已下载的 APK 拷贝到 cache 目录后发起安装，Android 7.0+ 通过 FileProvider 提供 content URI。
     */
    private void installDownloadedApk() {
        String filePath = getDownloadFilePath(CorpConfig.downloadID);
        if (TextUtils.isEmpty(filePath)) return;
        try {
            File srcFile = new File(Uri.parse(filePath).getPath());
            if (!srcFile.exists() || srcFile.length() == 0) return;

            // 拷贝 APK 到 cache 目录
            File cacheDir = getCacheDir();
            // 清理 cache 目录内的旧 APK 文件
            File[] oldApks = cacheDir.listFiles((dir, name) -> name.endsWith(".apk"));
            // listFiles returns null when the cache directory cannot be listed, so cleanup is
            // skipped.
            if (oldApks != null) {
                for (File old : oldApks) {
                    //noinspection ResultOfMethodCallIgnored
                    old.delete();
                }
            }
            // downloadApkName is non-empty here, because getDownloadFilePath returns a path only
            // after filling it from memory or SharedPreferences.
            File copyFile = new File(cacheDir, CorpConfig.downloadApkName);
            long originalSize = srcFile.length();
            try (FileInputStream fis = new FileInputStream(srcFile);
                 FileOutputStream fos = new FileOutputStream(copyFile)) {
                // Copies in 8 KB chunks; read returns -1 at end of file, which ends the loop.
                byte[] buf = new byte[8192];
                int len;
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
            }
            // A short copy is deleted so the installer never gets a truncated APK, e.g. a source
            // of 50,000,000 bytes copied as 49,990,000 is discarded.
            if (copyFile.length() != originalSize) {
                CorpLog.e(TAG, "APK copy size mismatch: src=" + originalSize + " dst=" + copyFile.length());
                //noinspection ResultOfMethodCallIgnored
                copyFile.delete();
                return;
            }

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // Needed because the installer is started as a separate task from this activity's
            // context.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider", copyFile);
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // Lets the installer read the content URI without storage permission.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                installIntent.setDataAndType(Uri.fromFile(copyFile),
                        "application/vnd.android.package-archive");
            }
            startActivity(installIntent);
        } catch (Exception e) {
            // Any failure in lookup, copy or launch is only logged, and nothing is installed.
            CorpLog.e(TAG, "installDownloadedApk error: " + e.getMessage());
        }
    }

    /**
     * 下载完成回调：更新按钮为安装（仅首次触发自动安装）
     */
    private void onDownloadComplete() {
        // Relabels the dialog button so the user can start the install again by hand.
        if (mDownloadBtn != null) {
            mDownloadBtn.setText("安装");
            mDownloadBtn.setOnClickListener(v -> installDownloadedApk());
        }
        // Static flag, so the automatic install runs only once while it stays true; later installs
        // go through the button.
        if (!CorpConfig.downloadInstallStarted) {
            CorpConfig.downloadInstallStarted = true;
            installDownloadedApk();
        }
    }

    /**
     * 获取已下载 apk 的文件路径（位于 getExternalFilesDir() 的 apk 子目录）
     *
     * @param downloadId 下载任务 id
     * @return 文件存在返回 file://path，否则 null
     */
    private String getDownloadFilePath(long downloadId) {
        // 优先使用 CorpConfig 内存值，没有则从 SharedPreferences 持久化存储读取
        String apkFileName = CorpConfig.downloadApkName;
        // Uses the in-memory name first, then the "data" preferences, and caches the stored name
        // back into CorpConfig.
        if (TextUtils.isEmpty(apkFileName)) {
            SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
            apkFileName = sp.getString("PREF_DOWNLOAD_APK_NAME", null);
            if (TextUtils.isEmpty(apkFileName)) return null;
            CorpConfig.downloadApkName = apkFileName;
        }

        // getExternalFilesDir() 私有目录
        File extFile = new File(getExternalFilesDir(null), "apk/" + apkFileName);
        // E.g. name "app.apk" resolves to <external files dir>/apk/app.apk; a missing or
        // zero-length file gives null.
        if (extFile.exists() && extFile.length() > 0) {
            return "file://" + extFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * 有进行中的下载时恢复下载进度弹框
     */
    private void restoreDownloadProgressIfNeeded() {
        // An id of 0 means no download has been recorded in this process.
        if (CorpConfig.downloadID == 0) return;
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) return;
        Cursor cursor = null;
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(CorpConfig.downloadID);
            cursor = dm.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(
                        DownloadManager.COLUMN_STATUS));
                // Only unfinished downloads bring the dialog back; successful, failed or unknown
                // ids show nothing.
                if (status == DownloadManager.STATUS_RUNNING ||
                        status == DownloadManager.STATUS_PENDING ||
                        status == DownloadManager.STATUS_PAUSED) {
                    isDownloading = true;
                    // Reopens the progress dialog, which resumes polling from the current byte
                    // count.
                    showNewDlgToForeUpdate();
                }
            }
        } catch (Exception e) {
            CorpLog.e(TAG, "restoreDownloadProgress error: " + e.getMessage());
        } finally {
            // Closed in finally so the cursor is released even when reading a column throws.
            if (cursor != null) try { cursor.close(); } catch (Exception e) {}
        }
    }

    /**
     * 展示下载进度弹框（宽 272dp，不可取消），并启动进度轮询
     */
    private void showNewDlgToForeUpdate() {
        // Converts dp to pixels: at density 3.0 the dialog is 272 × 3 = 816 px wide.
        final float dp = getResources().getDisplayMetrics().density;
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_progress, null);
        downloadProgressBar = dialogView.findViewById(R.id.progress_bar_download);
        // Tinting is skipped if the layout has no progress bar; polling then waits, because it
        // needs the bar.
        if (downloadProgressBar != null) {
            // 蓝色主题
            int accentColor = 0xFF1E90FF;
            int bgTrackColor = 0xFFE0E0E0;
            downloadProgressBar.setProgressTintList(ColorStateList.valueOf(accentColor));
            downloadProgressBar.setProgressBackgroundTintList(ColorStateList.valueOf(bgTrackColor));
        }
        // Kept so onDownloadComplete can relabel the button once the download succeeds.
        mDownloadBtn = dialogView.findViewById(R.id.btn_download_action);

        Dialog dialog = new Dialog(this, R.style.DownloadDialogStyle);
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams((int) (272 * dp), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(false);
        dialog.show();

        // Stored so dismissDownloadDialog and onDestroy can close it later.
        mDownloadDialog = dialog;

        // 启动进度轮询
        startProgressPolling();
    }

    /**
     * 关闭下载进度弹框
     */
    private void dismissDownloadDialog() {
        // Dismiss errors are ignored, and both references are cleared so a later
        // onDownloadComplete leaves the closed dialog's button alone.
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            try {
                mDownloadDialog.dismiss();
            } catch (Exception ignored) { }
        }
        mDownloadDialog = null;
        mDownloadBtn = null;
    }

    /**
     * 下载进度轮询（每 500ms 查询一次 DownloadManager）
     */
    private void startProgressPolling() {
        // 先清理旧的 Runnable，防止重复调用时产生泄漏
        stopProgressPolling();
        // Posting to the main looper runs every poll on the UI thread, so it can update the
        // progress bar directly.
        progressHandler = new Handler(Looper.getMainLooper());
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops polling once the activity is finishing or destroyed, so no poll touches
                // views that are gone.
                if (isFinishing() || isDestroyed()) {
                    stopProgressPolling();
                    return;
                }
                // While no download id is known yet, e.g. the permission prompt is still open, or
                // there is no progress bar, the loop retries every 500 ms.
                if (CorpConfig.downloadID == 0 || downloadProgressBar == null) {
                    scheduleNext();
                    return;
                }
                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                if (dm == null) { scheduleNext(); return; }
                Cursor cursor = null;
                try {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(CorpConfig.downloadID);
                    cursor = dm.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        long totalBytes = cursor.getLong(cursor.getColumnIndex(
                                DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        long downloadedBytes = cursor.getLong(cursor.getColumnIndex(
                                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int status = cursor.getInt(cursor.getColumnIndex(
                                DownloadManager.COLUMN_STATUS));

                        if (totalBytes > 0) {
                            // Multiplies before dividing, in long: 3,500,000 of 10,000,000 bytes
                            // gives 350,000,000 / 10,000,000 = 35. An unknown total skips the
                            // update.
                            int progress = (int) (downloadedBytes * 100 / totalBytes);
                            downloadProgressBar.setProgress(progress);
                        }

                        // Success stops polling, fills the bar and triggers install; failure stops
                        // polling and closes the dialog. Other states keep polling.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            stopProgressPolling();
                            downloadProgressBar.setProgress(100);
                            onDownloadComplete();
                            return;
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            stopProgressPolling();
                            dismissDownloadDialog();
                            return;
                        }
                    }
                } catch (Exception e) {
                    CorpLog.e(TAG, "pollDownloadProgress error: " + e.getMessage());
                } finally {
                    if (cursor != null) try { cursor.close(); } catch (Exception e) {}
                }
                // Also reached after an exception, so a single failed query does not end polling.
                scheduleNext();
            }

            private void scheduleNext() {
                // Once stopProgressPolling has cleared the fields, nothing is rescheduled and the
                // loop ends.
                if (progressHandler != null && progressRunnable != null) {
                    progressHandler.postDelayed(progressRunnable, 500);
                }
            }
        };
        // The first poll runs at once; later ones are spaced 500 ms apart.
        progressHandler.post(progressRunnable);
    }

    /**
     * 停止下载进度轮询，完全释放 Handler 和 Runnable
     */
    private void stopProgressPolling() {
        // Removes any queued poll before the references are dropped.
        if (progressHandler != null && progressRunnable != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
        progressHandler = null;
        progressRunnable = null;
    }

    /**
     * 按 Scheme 转换：当前地址的 scheme 与首页不一致时替换为首页的 scheme
     */
    private void schemeTransfer() {
        // file 协议直接返回，不做 scheme 转换
        if (loadUrl != null && loadUrl.startsWith("file://")) return;
        try {
            homeScheme = HomeLocationBean.generateLocation(CorpConfig.PRODUCTION_URL).getScheme();
            String curScheme = HomeLocationBean.generateLocation(loadUrl).getScheme();
            if (!TextUtils.isEmpty(homeScheme) && !homeScheme.equalsIgnoreCase(curScheme)) {
                loadUrl = homeScheme + loadUrl.substring(curScheme.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment generateWebView() {
        WebViewComponent fragment = new WebViewComponent();
        // The fragment gets this activity as its context before it is attached.
        fragment.setContext(this);
        return fragment;
    }

    @Override
    public void navigation(FragmentNaviModel fragmentNaviModel) {
        // Every part of the model is optional; added fragments go into mContainer, and the steps
        // run in this order within one transaction.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The first two entries are used as the enter and exit animations, so the array needs at
        // least two.
        if (fragmentNaviModel.getAnimates() != null)
            transaction.setCustomAnimations(fragmentNaviModel.getAnimates()[0], fragmentNaviModel.getAnimates()[1]);
        if (fragmentNaviModel.getFragmentToAdd() != null)
            transaction.add(mContainer.getId(), fragmentNaviModel.getFragmentToAdd());
        if (fragmentNaviModel.getFragmentToShow() != null)
            transaction.show(fragmentNaviModel.getFragmentToShow());
        if (fragmentNaviModel.getFragmentToHide() != null)
            transaction.hide(fragmentNaviModel.getFragmentToHide());
        if (!IOUtils.isListEmpty(fragmentNaviModel.getFragmentToRemove())) {
            for (Fragment f : fragmentNaviModel.getFragmentToRemove())
                transaction.remove(f);
        }

        // Not put on the back stack, so the back key reaches onKeyDown rather than popping
        // fragments.
        transaction.disallowAddToBackStack();
        // Commits even after onSaveInstanceState without throwing, at the cost of losing the
        // change if state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the picture viewer first. On the home route, or on a fully loaded login
        // page, it asks to exit; otherwise it calls the page's window.AppBack(). Back always
        // returns true, so the activity is not finished by default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (CorpPicExhibitionView.isShowing(this)) {
                    CorpPicExhibitionView.hideExhibitor();
                } else {
                    // No URL yet while the first page is still loading.
                    String url = webViewComponent.getUrl();
                    if (url != null && (url.contains("#/index/home")
                            || (url.contains("html#/Login")
                            && webViewComponent.isPageFinished()))) {
                        DialogUtils.showConfirmExitAppDialog(this);
                    } else {
                        webViewComponent.executeJS("window.AppBack()", null);
                    }
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops polling before releasing the dialog and progress bar, so no queued poll uses them;
     * then clears the navigator stack and unregisters from EventBus so no events arrive after
     * destruction.
     */
    @Override
    public void onDestroy() {
        // 停止轮询并释放 Handler
        stopProgressPolling();
        // 关闭下载进度弹框
        dismissDownloadDialog();
        // 清空进度条引用
        downloadProgressBar = null;
        if (floatMenu != null) {
            floatMenu.dismiss();
        }
        super.onDestroy();
        CorpBusinessNavigator.getInstance().clearViewStack();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before inject, since the injector reads getIntent(); otherwise the old extras
        // would be injected again.
        setIntent(intent); // 更新当前 Intent，供 ARouter 注入新参数
        ARouter.getInstance().inject(this);
        LogUtils.logE("WebViewActivity:onNewIntent mLoadUrl=" + loadUrl);
        // The new URL gets the same scheme rewrite as in onCreate before it is loaded into the
        // existing fragment.
        schemeTransfer();
        // 隐藏闪屏
        CorpSplashView splash = CorpSplashView.getInstance();
        // The splash is hidden at once because the activity is already showing.
        if (splash != null) splash.hideAll(0L);
        webViewComponent.initWebView(loadUrl, null);
    }

    @Subscribe
    public void onNotificationOpenedEvent(OnNotificationOpenedEvent event) {
        String url = event.url;
        // Events with a null or empty url are ignored.
        if (!TextUtils.isEmpty(url)) {
            webViewComponent.loadUrl(url);
        }
    }

    /**
     * MAIN thread mode keeps loadUrl on the UI thread whichever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResult(WxPayResultEvent event) {
        // An errCode of 0 calls the success hook; any other code is passed to the fail hook, e.g.
        // errCode 5 runs onCropWxPayFail(5). The "&&" guard means nothing happens if the page has
        // not defined the hook.
        if (event.errCode == 0) {
            webViewComponent.loadUrl("javascript:window.onCropWxPaySuccess && window.onCropWxPaySuccess()");
        } else {
            webViewComponent.loadUrl("javascript:window.onCropWxPayFail && window.onCropWxPayFail(" + event.errCode + ")");
        }
    }

    /**
     * 检查相机权限
     *
     * @return 是否有相机权限
     */
    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请相机权限
     */
    private void requestCameraPermission() {
        int REQUEST_CODE_CAMERA = 100;
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
    }

    /**
     * 申请通知权限后执行下载
     * Android 13+ 需要申请 POST_NOTIFICATIONS 权限才能显示下载通知
     */
    private void requestNotificationPermissionAndDownload(String downloadUrl, String versionName) {
        // Stored before the permission check so onRequestPermissionsResult can start the same
        // download.
        pendingDownloadUrl = downloadUrl;
        pendingDownloadVersion = versionName;
        // Below Android 13, or when permission is already granted, the download starts at once;
        // otherwise it starts from the permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_CODE_POST_NOTIFICATIONS);
        } else {
            startDownload(downloadUrl, versionName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                            @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The download starts whether or not permission was granted; without it, only the system
        // download notification is missing.
        if (requestCode == REQUEST_CODE_POST_NOTIFICATIONS) {
            // 不管权限是否授予，都尝试下载
            startDownload(pendingDownloadUrl, pendingDownloadVersion);
        }
    }
}
