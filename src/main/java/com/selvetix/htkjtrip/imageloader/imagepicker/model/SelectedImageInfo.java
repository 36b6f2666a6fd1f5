package com.selvetix.htkjtrip.imageloader.imagepicker.model;

/**
 * A picture the user selected in the gallery: its file and the name it has in the media store.
 */
public class SelectedImageInfo {
    private String path;

    private String displayName;

    public SelectedImageInfo(String path, String displayName) {
        this.path = path;
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }
}
