package com.selvetix.htkjtrip.corpfoundation.permission;

import java.util.List;

/**
 * deniedList is non-null only when called from onPermissionsDenied. All-granted reports and failed
 * Xiaomi re-checks pass null.
 */
public interface IPermissionCallBack {
    /**
     *
     * @param isGranted 权限已经同意，无法回调失败的权限。
     * @param deniedList 权限拒绝回调
     */
    void onPermissionsGranted(boolean isGranted, List<String> deniedList);
}
