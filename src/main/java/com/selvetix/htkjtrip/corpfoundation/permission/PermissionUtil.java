/*
 * Static helpers that check runtime and overlay permissions and decide whether a request needs
 * PermissionActivity. requestPermissions calls checkPermissions first. When everything is already
 * granted, it invokes the callback at once with true and a null list; otherwise it defers to
 * PermissionActivity.start. doubleCheckPermissionGranted and isXiaoMiBrand support the extra
 * Xiaomi check that PermissionActivity runs after a full grant.
 */
package com.selvetix.htkjtrip.corpfoundation.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;

public class PermissionUtil {
    private static final String TAG = PermissionUtil.class.getSimpleName();

    /**
     * Check if the calling context has a set of permissions.
     *
     * @param context     the calling context.
     * @param permissions one ore more permissions, such as {@link android.Manifest.permission#CAMERA}.
     * @return true if all permissions are already granted, false if at least one permission is not
     * yet granted.
     * @see android.Manifest.permission
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install time, so this returns true before the
        // null-context and empty-array checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Always return true for SDK < M, let the system deal with the permissions
            CorpLog.w("EasyPermissions", "hasPermissions: API version < M, returning true by default");

            return true;
        }

        if (context == null) {
            CorpLog.w(TAG,"Can't check permissions for null context");
            return false;
        }

        if(permissions.length < 1){
            CorpLog.w(TAG,"Can't check permissions for empty size");
            return false;
        }

        // Stops at the first permission that is not granted. For example, {CAMERA, LOCATION} with
        // only CAMERA granted returns false on the second entry.
        for (int i = 0; i < permissions.length; i++) {
            final String perm = permissions[i];
            if (ContextCompat.checkSelfPermission(context, perm)
        != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkWindowPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Stricter than checkPermissions: for each permission that maps to an app op, noteProxyOp
     * returning MODE_IGNORED fails the check even when checkSelfPermission would pass. Permissions
     * with no app op are skipped, and an empty array returns true.
     */
    public static boolean doubleCheckPermissionGranted(@NonNull Context context, @NonNull String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : permissions) {
            String opName = AppOpsManagerCompat.permissionToOp(perm.toString());
            if(!TextUtils.isEmpty(opName)) {
                int op = AppOpsManagerCompat.noteProxyOp(context, opName, context.getPackageName());
                if (op == AppOpsManager.MODE_IGNORED) {
                    return false;
                }

                int check = ContextCompat.checkSelfPermission(context, perm.toString());
                if (check != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isXiaoMiBrand() {
        // Exact, case-sensitive comparison with Build.MANUFACTURER.
        if(Build.MANUFACTURER.equals("Xiaomi")){
            return true;
        } else {
            return false;
        }
    }

    public static void requestPermissions(Context context, IPermissionCallBack callBack, RationaleType[] rationaleTypes, String permissions[]) {
        // With a null context the request is dropped after logging, and the callback is not
        // invoked.
        if (context == null) {
            CorpLog.w(TAG,"Can't check permissions for null context");
        } else {
            if (PermissionUtil.checkPermissions(context, permissions)) {
                CorpLog.w(TAG,"permissions has been granted");
                callBack.onPermissionsGranted(true, null);
            } else {
                PermissionActivity.start(context, permissions, rationaleTypes, callBack);
            }
        }
    }
}
