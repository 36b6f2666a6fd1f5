package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

/**
 * NativeScene.image_picker data: {"source":0 gallery|1 camera|2 gallery,"width","height",
 * "quality":0-100,"upload":"url or api","allowEdit":bool}. width/height 0 keep the picture's size.
 */
public class CameraOption implements Serializable {
    private int source;
    private int width;
    private int height;
    private int quality = 80;
    private String upload;
    private boolean allowEdit;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getQuality() {
        return quality;
    }

    public String getUpload() {
        return upload;
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }
}
