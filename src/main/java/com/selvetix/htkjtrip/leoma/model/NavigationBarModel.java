package com.selvetix.htkjtrip.leoma.model;

import java.io.Serializable;

/**
 * The bar of an init_frame: {"style":0 hidden|2 above the page|3 over the page,"title","left",
 * "hideLeft":bool,"right":[NavigationBarItem]}. preTitle is set by the navigator from the frame
 * below.
 */
public class NavigationBarModel implements Serializable {
    private int style;
    private String title;
    private String left;
    private String preTitle;
    private boolean hideLeft;
    private NavigationBarItem[] right;

    public int getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public String getLeft() {
        return left;
    }

    public String getPreTitle() {
        return preTitle;
    }

    public void setPreTitle(String preTitle) {
        this.preTitle = preTitle;
    }

    public boolean isHideLeft() {
        return hideLeft;
    }

    public NavigationBarItem[] getRight() {
        return right;
    }
}
