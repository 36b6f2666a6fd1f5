/*
 * Opens the device's SMS composer prefilled with shared text and relays the outcome. Unlike the
 * other entry activities, onCreate launches the composer at once, whether or not the static
 * listener is set. onActivityResult then reports to the listener, shows a toast if enabled and
 * finishes.
 */
package com.selvetix.htkjtrip.share.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.util.ShareUtil;

/**
 * 系统分享到短信的入口Activity
 *
 * @ClassName SMSEntryActivity
 */
public class SMSEntryActivity extends Activity {

    public final static String KEY_CONTENT = "sms_share_content";
    public final static String KEY_SHOW_RESULT_TOAST = "sms_show_result_toast";

    private boolean isShowToast;

    public static ShareManager.CTShareResultListener shareResultListener;

    public static ShareType shareTypeEnum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A smsto: URI with no recipient leaves the number for the user to pick in the messaging
        // app.
        Uri uri = Uri.parse("smsto:");
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);

        isShowToast = this.getIntent().getBooleanExtra(KEY_SHOW_RESULT_TOAST, true);
        String shareContent = this.getIntent().getStringExtra(KEY_CONTENT);
        // The body goes in the sms_body extra, which messaging apps read as the prefilled text; a
        // missing content extra leaves it null.
        smsIntent.putExtra("sms_body", shareContent);
        startActivityForResult(smsIntent, 65521);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65521) {
            // Every reported outcome uses CTShareResultNone with the share_sdk_none string, so the
            // listener cannot tell sending from cancelling; only the toast text differs.
            if (resultCode == RESULT_OK) {
                if (null != shareResultListener) {
                    shareResultListener.onShareResultBlock(ShareResult.CTShareResultNone,
                            shareTypeEnum, getString(R.string.share_sdk_none));
                }
                if (isShowToast) {
                    ShareUtil.showToast(this, getString(R.string.share_sdk_finish));
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (null != shareResultListener) {
                    shareResultListener.onShareResultBlock(ShareResult.CTShareResultNone,
                            shareTypeEnum, getString(R.string.share_sdk_none));
                }
                if (isShowToast) {
                    ShareUtil.showToast(this, getString(R.string.share_sdk_cancel));
                }
            } else {
                // Result codes other than OK and CANCELED return early, leaving the activity open
                // with no report.
                return;
            }
        } else {
            if (null != shareResultListener) {
                shareResultListener.onShareResultBlock(ShareResult.CTShareResultNone, shareTypeEnum,
                        getString(R.string.share_sdk_none));
            }
            if (isShowToast) {
                ShareUtil.showToast(this, getString(R.string.share_sdk_finish));
            }
        }
        // Reached for both known results and for results with any other request code.
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
