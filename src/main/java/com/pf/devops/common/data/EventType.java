/*
 * Enumerates event kinds with their wire name and flags; its single constant TRACK is sent as
 * "track", counts as a track event and is not a profile event.
 */
package com.pf.devops.common.data;

 enum EventType {
    //事件类型
    TRACK("track", true, false);

    EventType(String eventType, boolean track, boolean profile) {
        this.eventType = eventType;
        this.track = track;
        this.profile = profile;
    }

    public String getEventType() {
        return eventType;
    }


    private String eventType;
    private boolean track;
    private boolean profile;

    public boolean isTrack() {
        return track;
    }

    public boolean isProfile() {
        return profile;
    }
}
