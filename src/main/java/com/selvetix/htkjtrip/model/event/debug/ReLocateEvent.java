package com.selvetix.htkjtrip.model.event.debug;

/**
 * Posted when the user is back from the location settings, so a waiting location request can try
 * again.
 */
public class ReLocateEvent {
    public boolean needReLocate;

    public ReLocateEvent(boolean needReLocate) {
        this.needReLocate = needReLocate;
    }
}
