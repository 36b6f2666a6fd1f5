package com.selvetix.htkjtrip.imageloader.imagepicker.model;

/**
 * One picked picture as the page gets it: the upload server's answer {"data": "<picture URL>"},
 * or the picture itself in Base64 when nothing is uploaded.
 */
public class ImageUploadResponse {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
