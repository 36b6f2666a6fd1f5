package com.selvetix.htkjtrip.leoma.model;

/**
 * DeviceApp.res_update data: {"force":bool,"api":"/relative/path","ver":"..."}.
 */
public class ResourceUpdateBean {
    private boolean force;
    private String api;
    private String ver;

    public boolean isForce() {
        return force;
    }

    public String getApi() {
        return api;
    }

    public String getVer() {
        return ver;
    }
}
