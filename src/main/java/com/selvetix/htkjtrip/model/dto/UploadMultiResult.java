package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

/**
 * Answer of the multi-picture pickers: {"urls":[...],"failCount":n}.
 */
public class UploadMultiResult implements Serializable {
    private String[] urls;
    private int failCount;

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }
}
