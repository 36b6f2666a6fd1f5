package com.selvetix.htkjtrip.leoma.model;

/**
 * AppNavigator.frame_ready data: {"delay":ms}; 0 means the navigator's default delay.
 */
public class FrameReady {
    private int delay;

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
