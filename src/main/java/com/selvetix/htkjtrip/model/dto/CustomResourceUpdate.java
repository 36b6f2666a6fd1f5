package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

/**
 * Answer of the custom-resource api of DeviceApp.res_update: {"deleteNativeResource":bool,
 * "loading":"<Base64 image>","bar":{Bar}}.
 */
public class CustomResourceUpdate implements Serializable {
    private boolean deleteNativeResource;
    private String loading;
    private Bar bar;

    public boolean isDeleteNativeResource() {
        return deleteNativeResource;
    }

    public String getLoading() {
        return loading;
    }

    public Bar getBar() {
        return bar;
    }
}
