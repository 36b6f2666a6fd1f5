package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

/**
 * Custom navigation-bar resources: Base64 images for the back, close and home buttons and ARGB
 * colours.
 */
public class Bar implements Serializable {
    private String back;
    private String close;
    private String home;
    private int background;
    private int foreground;
    private int foregroundS;

    public String getBack() {
        return back;
    }

    public String getClose() {
        return close;
    }

    public String getHome() {
        return home;
    }

    public int getBackground() {
        return background;
    }

    public int getForeground() {
        return foreground;
    }

    public int getForegroundS() {
        return foregroundS;
    }
}
