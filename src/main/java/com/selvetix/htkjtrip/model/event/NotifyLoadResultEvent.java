package com.selvetix.htkjtrip.model.event;

/**
 * Posted when a page reports whether a web view loaded its url.
 */
public class NotifyLoadResultEvent {
    public boolean success;
    public String url;

    public NotifyLoadResultEvent(boolean success, String url) {
        this.success = success;
        this.url = url;
    }
}
