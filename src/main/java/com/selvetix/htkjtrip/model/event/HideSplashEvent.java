package com.selvetix.htkjtrip.model.event;

/**
 * Posted when a page has finished loading, so the splash over the web frame can go.
 */
public class HideSplashEvent {
}
