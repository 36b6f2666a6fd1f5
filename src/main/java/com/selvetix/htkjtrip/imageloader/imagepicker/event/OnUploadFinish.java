package com.selvetix.htkjtrip.imageloader.imagepicker.event;

import com.selvetix.htkjtrip.imageloader.imagepicker.model.ImageUploadResponse;

import java.util.ArrayList;

/**
 * Posted on EventBus when a picker is done: the pictures it got (uploaded URLs or Base64 data) and
 * how many failed. An empty list with no failures means the user cancelled.
 */
public class OnUploadFinish {
    private final ArrayList<ImageUploadResponse> picList;

    private final int failCount;

    public OnUploadFinish(ArrayList<ImageUploadResponse> picList, int failCount) {
        this.picList = picList;
        this.failCount = failCount;
    }

    public ArrayList<ImageUploadResponse> getPicList() {
        return picList;
    }

    public int getFailCount() {
        return failCount;
    }
}
