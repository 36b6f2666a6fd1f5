package com.selvetix.htkjtrip.leoma.model;

/**
 * status of a bridge answer: {"code":n}, n being a ResponseStatusCode value.
 */
public class Status {
    private int code;

    public void setCode(int code) {
        this.code = code;
    }
}
