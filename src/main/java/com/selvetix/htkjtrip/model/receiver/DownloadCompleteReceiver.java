/*
 * Handles DownloadManager broadcasts for the one download whose id is kept in
 * CorpConfig.downloadID, and ignores every other id. When that download completes, onReceive finds
 * the finished file with getDownloadFilePath and passes the path to installApk, which opens it
 * with the package installer. It then asks DownloadManagerController to unregister this receiver.
 * CorpConfig.downloadInstallStarted is shared state that lets the install start only once, even if
 * the completion broadcast arrives again. A click on the download's notification opens the system
 * downloads list instead.
 */
package com.selvetix.htkjtrip.model.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.model.http.DownloadManagerController;

import java.io.File;

/*
 * 广播接收系统回传下载完成的广播
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    /**
     * 通过下载的id查找下载信息，如果下载完毕则获取下载文件的uri
     */
    private String getDownloadFilePath(long downLoadId) {
        // The query returns a row only for this id with STATUS_SUCCESSFUL, so a failed or
        // still-running download gives an empty cursor and the method returns null.
        DownloadManager downloadManager = (DownloadManager) CorpConfig.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downLoadId).setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int columnIndex;
            String uri;
            if (Build.VERSION.SDK_INT >= 24) {
                columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                uri = cursor.getString(columnIndex);
            } else {
                columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                uri = cursor.getString(columnIndex);
                if (!uri.startsWith("file://")) {
                    uri = "file://" + uri;
                }
            }
            CorpLog.d("isDownloadComplete", uri);
            long downloadSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long downSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // The Uri is returned only when the downloaded byte count equals the total size;
            // otherwise control falls through, the cursor is closed and the method returns null.
            if (downloadSoFar == downSize) {
                cursor.close();
                return uri;
            }
        }
        cursor.close();
        return null;
    }

    private void installApk(Context context, String filePath) {
        DownloadManager downLoadManger = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (downLoadManger != null) {
            uri = Uri.parse(filePath);
            if (uri != null) {
                CorpLog.i("DownloadManager", uri.toString());
                // From Android N a file Uri can't be handed to another app, so the path is wrapped
                // in a content Uri from the FileProvider registered under the package name plus
                // ".fileprovider", and the installer is granted read permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File uriFile = new File(uri.getPath());
                    String url = context.getPackageName() + ".fileprovider";
                    Uri uriForFile = FileProvider.getUriForFile(CorpContextHolder.getContext(), url, uriFile);
                    intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                    // NEW_TASK is needed because the receiver's context is not an activity; the
                    // older branch sets it for the same reason.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    CorpLog.i("DownloadManager", uri.toString());
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                CorpLog.i("DownloadManager", "download error");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId != CorpConfig.downloadID) {
                return;
            }
            if (!CorpConfig.downloadInstallStarted) {
                // The flag is set before the lookup and is not reset here, so a repeated
                // completion broadcast for the same id skips the install, even when the first
                // lookup found no file.
                CorpConfig.downloadInstallStarted = true;
                String filePath = getDownloadFilePath(downloadId);
                if (!TextUtils.isEmpty(filePath)) {
                    installApk(context, filePath);
                }
            }
            // Unregistering runs after each matching completion broadcast, whether or not an
            // install was started.
            DownloadManagerController.getInstance().unregisterDownloadReceiver();
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            long[] extraId = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            for (long temp : extraId) {
                // Each clicked id that equals downloadID starts the system downloads list.
                if (temp == CorpConfig.downloadID) {
                    Intent viewDownloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    viewDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(viewDownloadIntent);
                }
            }
        }
    }
}
