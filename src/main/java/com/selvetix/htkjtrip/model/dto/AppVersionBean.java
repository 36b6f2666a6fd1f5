package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

/**
 * Data of the version check (LaunchService.getAppVersion): {"appUpdate":{AppUpdateInfo}}, no
 * appUpdate when the app is current.
 */
public class AppVersionBean implements Serializable {
    private AppUpdateInfo appUpdate;

    public AppUpdateInfo getAppUpdate() {
        return appUpdate;
    }
}
