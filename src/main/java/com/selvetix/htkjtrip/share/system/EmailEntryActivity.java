/*
 * Acts as a hop between the caller and the system mail chooser: the caller sets the static
 * listener and share type, then starts this activity with title, content and image-path extras.
 * onCreate reads those extras. Only when a listener is set does it call shareToEmail, which copies
 * the image into the share cache and opens a chooser over an ACTION_SEND intent. The chooser's
 * result returns to onActivityResult, which reports to the listener, shows a toast if enabled and
 * finishes. If no listener is set, nothing is launched and this code never finishes the activity.
 */
package com.selvetix.htkjtrip.share.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.util.ShareUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 系统分享到email的入口Activity
 *
 * @ClassName EmailEntryActivity
 */
public class EmailEntryActivity extends Activity {

    public final static String KEY_TITLE = "email_share_title";
    public final static String KEY_CONTENT = "email_share_content";
    public final static String KEY_WEBPAGE_URL = "email_share_webpage_url";
    public final static String KEY_IMAGE_URL = "email_share_image_url";
    public final static String KEY_SHOW_RESULT_TOAST = "email_show_result_toast";

    /**
     * Read once in onCreate and defaults to true when the extra is absent; every result branch
     * checks it before showing a toast.
     */
    private boolean isShowToast;

    /**
     * Also notified from the catch block in shareToEmail when copying or launching throws.
     */
    public static ShareManager.CTShareResultListener shareResultListener;
    public static ShareType shareTypeEnum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();

        String title = intent.getStringExtra(KEY_TITLE);
        String content = intent.getStringExtra(KEY_CONTENT);
        String url = intent.getStringExtra(KEY_WEBPAGE_URL);
        String localPath = intent.getStringExtra(KEY_IMAGE_URL);
        isShowToast = intent.getBooleanExtra(KEY_SHOW_RESULT_TOAST, true);

        if (shareResultListener != null) {
            this.shareToEmail(localPath, content, title);
        }
    }

    /**
     * 分享email
     *
     * @param localPath 图片本地路径
     * @param content   分享的内容
     * @param title     分享的标题
     */
    private void shareToEmail(String localPath, String content, String title) {
        try {
            File imageFile = null;
            boolean copySuc = false;
            // Without an existing source file the mail carries only subject and text, because
            // imageFile stays null.
            if (null != localPath) {
                File sourceFile = new File(localPath);
                if (sourceFile.exists()) {
                    String cacheFolder = ShareUtil.getShareRootPath(this);
                    // The fixed name means each share overwrites the previous copy. Since the name
                    // is appended directly, the folder string must end with a separator for the
                    // file to land inside it.
                    String imagePath = cacheFolder + "shareToEmail.png";
                    imageFile = new File(imagePath);
                    FileInputStream iStream = new FileInputStream(sourceFile);
                    FileOutputStream oStream = new FileOutputStream(imageFile);
                    copySuc = ShareUtil.copyFile(iStream, oStream);
                    CorpLog.d("tag", "copy sucess:" + copySuc);
                }
            }
            Uri uri = Uri.parse("mailto:");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setData(uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // The image is attached only when the copy reported success, so a failed copy never
            // becomes the attachment.
            if (imageFile != null && copySuc) {
                Uri imgUri = ShareUtil.getFileUri(imageFile);
                intent.putExtra(Intent.EXTRA_STREAM, imgUri);
                intent.setType("application/image");
            }
            // onActivityResult matches request code 65522 to recognise this chooser's result.
            startActivityForResult(Intent.createChooser(intent, "请选择邮件发送系统"),
                    65522);
        } catch (Exception e) {
            // Any failure here is logged, reported to the listener, and the activity finishes.
            CorpLog.d("tag", "share email exception:" + e);
            if (null != shareResultListener) {
                shareResultListener.onShareResultBlock(ShareResult.CTShareResultNone,
                        shareTypeEnum, getString(R.string.share_sdk_finish));
            }
            this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both known outcomes report CTShareResultNone. On OK the listener gets the success
        // string, while the toast still shows the finish string.
        if (requestCode == 65522) {
            if (resultCode == RESULT_OK) {
                if (null != shareResultListener) {
                    shareResultListener.onShareResultBlock(ShareResult.CTShareResultNone,
                            shareTypeEnum, getString(R.string.share_sdk_success));
                }
                if (isShowToast) {
                    ShareUtil.showToast(this, getString(R.string.share_sdk_finish));
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (null != shareResultListener) {
                    shareResultListener.onShareResultBlock(ShareResult.CTShareResultNone,
                            shareTypeEnum, getString(R.string.share_sdk_finish));
                }
                if (isShowToast) {
                    ShareUtil.showToast(this, getString(R.string.share_sdk_finish));
                }
            } else {
                // Any other result code is ignored: no report, no toast, and the activity is left
                // running.
                return;
            }
        } else {
            // A result for some other request code is still treated as finished and closes the
            // activity.
            if (null != shareResultListener) {
                shareResultListener.onShareResultBlock(ShareResult.CTShareResultNone,
                        shareTypeEnum, getString(R.string.share_sdk_finish));
            }
            if (isShowToast) {
                ShareUtil.showToast(this, getString(R.string.share_sdk_finish));
            }
        }
        this.finish();
    }
}
