package com.selvetix.htkjtrip.debug;

/**
 * The debug floating menu as WebViewActivity sees it. Nothing creates one in this build, so the
 * two calls it makes have nothing to move or close.
 */
public class FloatMenu {

    public void bringToFront() {
    }

    public void dismiss() {
    }
}
