package com.selvetix.htkjtrip.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.selvetix.htkjtrip.corpfoundation.base.ActivityStack;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.ui.IOSConfirm;
import com.travel.crec.android.R;

public class DialogUtils {
    /**
     * BaseCorpActivity.GPS_REQUEST_CODE: its result posts ReLocateEvent.
     */
    private static final int GPS_REQUEST_CODE = 1002;

    /**
     * Asks whether to leave; OK closes every activity of the app's task.
     */
    public static void showConfirmExitAppDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new IOSConfirm.Builder(activity)
                .setMessage(activity.getString(R.string.exit_message))
                .setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finishAffinity();
                    }
                })
                .setNegativeButton(activity.getString(R.string.dialog_cancel), null)
                .createConfirm()
                .show();
    }

    /**
     * Tells that location is off and offers the system's location settings on the current
     * activity, which hears back with request code 1002.
     */
    public static void showLocationTipsDialog() {
        final Activity activity = ActivityStack.Instance().curr();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new IOSConfirm.Builder(activity)
                .setMessage(activity.getString(R.string.dialog_not_open_gps_tips))
                .setPositiveButton(activity.getString(R.string.dialog_mot_open_gps_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST_CODE);
                    }
                })
                .setNegativeButton(activity.getString(R.string.dialog_cancel), null)
                .createConfirm()
                .show();
    }

    public static void showToastLong(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    public static void showToastShort(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Shows on the main thread, from whatever thread it is called.
     */
    private static void showToast(final Context context, final String message, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
            return;
        }
        CorpContextHolder.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }
}
