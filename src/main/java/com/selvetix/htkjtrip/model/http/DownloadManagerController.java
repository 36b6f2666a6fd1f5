/*
 * Starts an APK download through the system DownloadManager and listens for its completion and
 * notification-click broadcasts. A single shared instance registers a DownloadCompleteReceiver on
 * the application context the first time a download starts, and unregisterDownloadReceiver removes
 * it again. Each download writes state where other code can read it: the file name, a reset
 * install flag and the enqueued id go into CorpConfig, and the name is also saved in the "data"
 * preferences. Starting a new download cancels the one whose id is still stored.
 */
package com.selvetix.htkjtrip.model.http;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.model.receiver.DownloadCompleteReceiver;
import com.travel.crec.android.R;

import java.io.File;

public class DownloadManagerController {
    private static DownloadManagerController instance;
    private DownloadCompleteReceiver downloadReceiver;
    /**
     * Prevents the same receiver from being registered twice. It is set only after
     * registerReceiver returns and is cleared on unregister.
     */
    private boolean isReceiverRegistered = false;

    private DownloadManagerController() {
    }

    public static DownloadManagerController getInstance() {
        if (instance == null) {
            instance = new DownloadManagerController();
        }
        return instance;
    }

    /**
     * Registers at most once while the flag is set, so later downloads reuse the receiver already
     * in place.
     */
    private void registerDownloadReceiver() {
        if (!isReceiverRegistered) {
            downloadReceiver = new DownloadCompleteReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            // Android 13 adds the exported flag. DownloadManager broadcasts come from the download
            // provider, another app, so the receiver must be exported to get them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                CorpConfig.appContext.registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                CorpConfig.appContext.registerReceiver(downloadReceiver, filter);
            }
            isReceiverRegistered = true;
        }
    }

    /**
     * Throws IllegalArgumentException on a null or empty URL before anything is registered or
     * stored. If DownloadManager is unavailable, the name and flags are already stored but nothing
     * is enqueued, and downloadID keeps its old value.
     */
    public void executeDownloadTask(String downloadUrl, String apkTime) {
        if (TextUtils.isEmpty(downloadUrl)) {
            throw new IllegalArgumentException("DownloadUrl should not be null or empty!");
        }
        registerDownloadReceiver();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle(CorpConfig.appContext.getResources().getString(R.string.app_name));
        request.setDescription(CorpConfig.appContext.getResources().getString(R.string.download_description));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Example: apkTime "v12" gives "Crecv12.apk", while a null or empty apkTime gives
        // "Crec.apk".
        String fileName = "Crec" + (TextUtils.isEmpty(apkTime) ? "" : apkTime) + ".apk";
        CorpConfig.downloadApkName = fileName;
        CorpConfig.downloadInstallStarted = false;
        CorpConfig.appContext.getSharedPreferences("data", Context.MODE_PRIVATE)
            .edit().putString("PREF_DOWNLOAD_APK_NAME", fileName).apply();

        // The file goes into an "apk" folder under the app-specific external files directory,
        // which is created on first use.
        File apkDir = new File(CorpConfig.appContext.getExternalFilesDir(null), "apk");
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }

        request.setDestinationUri(Uri.fromFile(new File(apkDir, fileName)));
        DownloadManager downloadManager = (DownloadManager) CorpConfig.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            CorpLog.e("DownloadManagerController", "DownloadManager is null");
            return;
        }
        // Zero means no earlier download is recorded. Otherwise the earlier download is removed
        // before the new one is enqueued, so downloadID tracks only one download.
        if (CorpConfig.downloadID != 0L) {
            downloadManager.remove(CorpConfig.downloadID);
        }
        CorpConfig.downloadID = downloadManager.enqueue(request);
    }

    /**
     * Does nothing unless a receiver is registered. An exception from unregisterReceiver is
     * ignored and the state is reset anyway, so the next download registers a fresh receiver.
     */
    public void unregisterDownloadReceiver() {
        if (isReceiverRegistered && downloadReceiver != null) {
            try {
                CorpConfig.appContext.unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
            }
            downloadReceiver = null;
            isReceiverRegistered = false;
        }
    }
}
