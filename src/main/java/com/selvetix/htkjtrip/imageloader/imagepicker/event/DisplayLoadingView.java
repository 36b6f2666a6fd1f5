package com.selvetix.htkjtrip.imageloader.imagepicker.event;

/**
 * Posted on EventBus when the picked pictures start uploading, so the waiting page shows its
 * loading view until {@link OnUploadFinish}.
 */
public class DisplayLoadingView {
}
