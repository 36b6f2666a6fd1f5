package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

/**
 * The update offer of the version check: the version, the APK link, whether it is forced and the
 * text shown to the user.
 */
public class AppUpdateInfo implements Serializable {
    private String versionName;
    private String downloadUrl;
    private boolean forceUpdate;
    private String info;

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getInfo() {
        return info;
    }
}
