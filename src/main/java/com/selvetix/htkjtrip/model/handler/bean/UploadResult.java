package com.selvetix.htkjtrip.model.handler.bean;

/**
 * NativeComponent.choose_file_upload answer: {"url":"..."}.
 */
public class UploadResult {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
