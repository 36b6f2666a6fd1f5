package com.selvetix.htkjtrip.model.event;

import android.net.Uri;

/**
 * Posted with the file the system picker returned; uri is null when the pick was cancelled.
 */
public class OnFileSelected {
    public Uri uri;

    public OnFileSelected(Uri uri) {
        this.uri = uri;
    }
}
