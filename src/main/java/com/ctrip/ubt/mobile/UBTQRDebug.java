package com.ctrip.ubt.mobile;

/**
 * Debug mode switched on from a scanned QR code URL. The app ships no debug QR scheme, so no URL
 * switches it on and debug mode stays off.
 */
public class UBTQRDebug {

    private static final UBTQRDebug INSTANCE = new UBTQRDebug();

    private UBTQRDebug() {
    }

    public static UBTQRDebug getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true when the URL was a debug URL and was handled; no URL is one.
     */
    public boolean processURL(String url) {
        return false;
    }

    /**
     * Alerts the developer while debug mode is on. It is never on, so nothing is shown.
     */
    public void debugModelAlert() {
    }
}
