package com.selvetix.htkjtrip.leoma.model;

import java.io.Serializable;

/**
 * The platform of an init_frame: {"async":n}.
 */
public class Platform implements Serializable {
    private int async;

    public int getAsync() {
        return async;
    }
}
