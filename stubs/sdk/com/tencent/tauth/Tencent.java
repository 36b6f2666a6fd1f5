/*
 * Stand-in for the QQ SDK's com.tencent.tauth.Tencent. QQ is not on this machine: a share asks the
 * PackageManager for QQ's package (com.tencent.mobileqq) and hands the share Bundle to it as an
 * Intent (ACTION_SEND, the Bundle's keys as extras plus qq_app_id), started for a result with
 * request code 10103. QQ's answer is that result: RESULT_CANCELED or no data is a cancel; otherwise
 * the data's extra qq_result says "complete" (the JSON text in qq_response is handed on as a
 * JSONObject), "cancel" or "error" (with qq_error_message).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_QQ_SHARE = 10103;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError("QQ is not installed"));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra("qq_app_id", appId);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    /**
     * Handles the result of a share started by shareToQQ; false for any other request code.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            if (listener != null) {
                listener.onCancel();
            }
            return true;
        }
        return handleResultData(data, listener);
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        String result = data == null ? null : data.getStringExtra("qq_result");
        if ("complete".equals(result)) {
            String text = data.getStringExtra("qq_response");
            try {
                listener.onComplete(text == null ? new JSONObject() : new JSONObject(text));
            } catch (JSONException e) {
                listener.onError(new UiError("bad response: " + text));
            }
        } else if ("error".equals(result)) {
            listener.onError(new UiError(data.getStringExtra("qq_error_message")));
        } else {
            listener.onCancel();
        }
        return true;
    }
}
