package com.selvetix.htkjtrip.model.protocol;

/**
 * Outcome of one file upload: the server's answer text, or a failure.
 */
public interface OnUploadFinishListener {
    void onSuccess(String result);

    void onFailure();
}
