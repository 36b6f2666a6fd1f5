/*
 * Runs a runtime-permission request in its own activity and reports the outcome through an
 * IPermissionCallBack. start() keeps the callback and rationale types in static fields, then
 * launches the activity with the permissions in an extra. onCreate builds a rationale text and
 * hands the request to EasyPermissions. The system answer comes back through
 * onRequestPermissionsResult, which EasyPermissions routes to onPermissionsDenied or, when all are
 * granted, to onPermissionsAllGranted; both invoke the callback, clear it and finish. A separate
 * overlay path runs through requestDrawOverLays, onActivityResult and checkFloatPermission, and it
 * only logs and shows a toast.
 */
package com.selvetix.htkjtrip.corpfoundation.permission;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.selvetix.htkjtrip.corpfoundation.R;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class PermissionActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {
    public static final String ACTION_PERMISSION_CALLBACK = "ACTION_PERMISSION_CALLBACK";
    public static final String EXTRA_PERMISSION_GRANTED = "EXTRA_PERMISSION_GRANTED";

    private static final String KEY_EXTRA_PERMISSIONS = "KEY_EXTRA_PERMISSIONS";
    private static final String KEY_EXTRA_DISPLAY_NUMBER = "KEY_EXTRA_DISPLAY_NUMBER";
    private static final String KEY_EXTRA_CALL_NUMBER = "KEY_EXTRA_CALL_NUMBER";
    private static final String KEY_EXTRA_ACCOUNT = "KEY_EXTRA_ACCOUNT";
    private static final String KEY_EXTRA_REQUEST_WINDOW = "KEY_EXTRA_REQUEST_WINDOW";

    public static final int OVERLAY_PERMISSION_REQ_CODE = 1234;
    private static final int REQUEST_CODE_PERMISSION = 1001;
    private static final String TAG = PermissionActivity.class.getSimpleName();

    /**
     * Static so the callback carries over from start() into the new activity instance. A later
     * start() call replaces it, and it is set to null once a result has been delivered.
     */
    private static IPermissionCallBack mCallBack;
    /**
     * Also static and set by start(); it is only read in onCreate to build the rationale text.
     */
    private static Enum[] rationaleTypes;

    private String[] requestPermissions;
    private boolean requestWindowPermission = false;

    /**
     * @param permissions 申请的权限列表（*权限需要在Manifest内注册）参考：{@link Manifest.permission}
     */
    public static void start(Context context, String[] permissions, Enum[] rationaleTypes, IPermissionCallBack callBack) {
        // FLAG_ACTIVITY_NEW_TASK allows the launch from a non-activity context, such as an
        // application context.
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_EXTRA_PERMISSIONS, permissions);
        intent.putExtra(KEY_EXTRA_REQUEST_WINDOW, false);
        // The callback and rationale types are stored before startActivity so they are in place
        // when onCreate and the result methods run.
        PermissionActivity.mCallBack = callBack;
        PermissionActivity.rationaleTypes = rationaleTypes;
        context.startActivity(intent);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Config.CURRENT_LANGUAGE));
    }

    /**
     * Reports whether the app may draw overlays, with the check chosen by API level: app ops on 26
     * and later, Settings.canDrawOverlays on 23 to 25, and reflection on older versions. A missing
     * AppOpsManager gives false.
     */
    public static boolean checkFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (manager == null) {
                return false;
            } 
            int result = manager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
            // Only MODE_ALLOWED counts as allowed here.
            return result == AppOpsManager.MODE_ALLOWED;
        } else if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        } else {
            // 低版本通过反射调用 AppOpsManager.checkOp 检查悬浮窗权限
            try {
                // Reads Context.APP_OPS_SERVICE and AppOpsManager.MODE_ALLOWED by reflection at
                // run time, then compares checkOp's result with MODE_ALLOWED. Any exception along
                // the way returns false.
                Class cls = Class.forName("android.content.Context");
                Field appOpsServiceField = cls.getDeclaredField("APP_OPS_SERVICE");
                appOpsServiceField.setAccessible(true);
                Object obj = appOpsServiceField.get(cls);
                if (!(obj instanceof String)) {
                    return false;
                }
                String appOpsService = (String) obj;
                obj = cls.getMethod("getSystemService", String.class).invoke(context, appOpsService);
                cls = Class.forName("android.app.AppOpsManager");
                Field modeAllowedField = cls.getDeclaredField("MODE_ALLOWED");
                modeAllowedField.setAccessible(true);
                Method checkOp = cls.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                int result = (Integer) checkOp.invoke(obj, 24, Binder.getCallingUid(), context.getPackageName());
                return result == modeAllowedField.getInt(cls);
            } catch (Exception ignore) {
                return false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result of the overlay settings screen is handled here; other request codes
        // leave the activity open.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // Either outcome only logs, adds a toast when overlays are not allowed, and then
            // finishes; mCallBack is not invoked on this path.
            if (!checkFloatPermission(PermissionActivity.this)) {
                List<String> denied = new ArrayList<>();
                denied.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
                CorpLog.w(TAG, "SYSTEM_ALERT_WINDOW Permission Not Allowed");
                Toast.makeText(CorpContextHolder.getContext(), CorpContextHolder.getContext().getResources().getString(R.string.popup_window_permission_tips), Toast.LENGTH_LONG).show();
            } else {
                CorpLog.w(TAG, "SYSTEM_ALERT_WINDOW Permission Allowed");
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //窗口宽度铺满，高度自适应
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        CorpLog.e(TAG, "build version +" + Build.VERSION.SDK_INT);

        requestPermissions = getIntent().getStringArrayExtra(KEY_EXTRA_PERMISSIONS);

        // An absent or empty permission array finishes the activity at once without invoking
        // mCallBack, so the caller gets no result.
        if(requestPermissions == null || requestPermissions.length < 1){
            CorpLog.w(TAG,"request permissions can't be null or empty");
            finish();
            return;
        }

        CorpLog.w(TAG,"requestPermissions start");

        // Joins the localized names of the rationale types with 和. For example, CAMERA then
        // LOCATION gives 相机和定位 in Chinese or CAMERA和LOCATION otherwise, and that text is then
        // formatted into R.string.rationale. With no types the rationale stays an empty string.
        StringBuilder rationaleBuilder = new StringBuilder();
        if (rationaleTypes != null && rationaleTypes.length > 0) {
            for (Enum type : rationaleTypes) {
                if (rationaleBuilder.length() > 0) {
                    rationaleBuilder.append("和");
                }
                rationaleBuilder.append(type.toString());
            }
        }
        String rationale = rationaleBuilder.toString();

        if (!rationale.isEmpty()) {
            rationale = String.format(getResources().getString(R.string.rationale), rationale);
        }

        // EasyPermissions shows the rationale if needed and issues the system request under
        // REQUEST_CODE_PERMISSION; the answer arrives in onRequestPermissionsResult.
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQUEST_CODE_PERMISSION, requestPermissions)
                .setRationale(rationale)
                .setTheme(4)
                .build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CorpLog.e(TAG,"onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        CorpLog.w(TAG,"requestPermissions end");

        // This forwarding is what triggers onPermissionsGranted, onPermissionsDenied and the
        // @AfterPermissionGranted method for this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //全部权限授予后由 EasyPermissions 回调此方法
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION)
    public void onPermissionsAllGranted() {
        CorpLog.w(TAG,"onPermissionsAllGranted");

        boolean callbackResult = true;

        // On Xiaomi devices the grant is checked again through app ops, and callbackResult becomes
        // false if that check fails. Every branch passes a null denied list.
        if(PermissionUtil.isXiaoMiBrand()) {
            //小米机型再次校验权限
            if (PermissionUtil.doubleCheckPermissionGranted(this,requestPermissions)) {
                if(mCallBack != null) {
                    mCallBack.onPermissionsGranted(callbackResult, null);
                }
            } else {
                callbackResult = false;
                if(mCallBack != null) {
                    mCallBack.onPermissionsGranted(callbackResult, null);
                }
            }
        } else {
            if(mCallBack != null) {
                mCallBack.onPermissionsGranted(callbackResult, null);
            }
        }

        // The static callback is cleared after delivery so the finishing activity drops its
        // reference to it.
        mCallBack = null;
        finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // Partial grants only log here; the outcome is reported from onPermissionsDenied or
        // onPermissionsAllGranted.
        CorpLog.w(TAG, "onPermissionsGranted");
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> deniedList) {
        CorpLog.w(TAG,"onPermissionsDenied");

        if(mCallBack != null) {
            // Reports failure together with the permissions that EasyPermissions listed as denied.
            mCallBack.onPermissionsGranted(false, deniedList);
        }

        mCallBack = null;
        finish();
    }

    /**
     * Opens the system overlay-permission screen for this package; its result returns to
     * onActivityResult under OVERLAY_PERMISSION_REQ_CODE.
     */
    public void requestDrawOverLays() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        intent.setFlags(0);
        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
    }
}
