package com.selvetix.htkjtrip.share;

/**
 * Posted when the share sheet closes, so a waiting share request can be called again.
 */
public class ShareEvent {
}
