package com.selvetix.htkjtrip.model.event;

/**
 * A tapped notification: url is the page it opens.
 */
public class OnNotificationOpenedEvent {
    public String url;
}
