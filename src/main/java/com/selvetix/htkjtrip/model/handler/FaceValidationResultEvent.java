package com.selvetix.htkjtrip.model.handler;

/**
 * Result of the face check, posted by the face-check screen: data is the face server's answer
 * (JSON object text) on success, message the reason on failure.
 */
public class FaceValidationResultEvent {
    private final boolean success;
    private final String message;
    private final Object data;

    public FaceValidationResultEvent(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
