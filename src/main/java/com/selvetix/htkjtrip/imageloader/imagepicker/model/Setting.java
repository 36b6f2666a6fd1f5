package com.selvetix.htkjtrip.imageloader.imagepicker.model;

/**
 * The picker's settings, shared by all pickers: each picker that starts sets its own count.
 */
public class Setting {
    /** How many pictures the gallery lets the user select. */
    public static int MAX_SELECTED = 9;
}
