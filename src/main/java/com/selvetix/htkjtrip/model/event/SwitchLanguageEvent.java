package com.selvetix.htkjtrip.model.event;

/**
 * Posted after the app language was changed from the page.
 */
public class SwitchLanguageEvent {
}
