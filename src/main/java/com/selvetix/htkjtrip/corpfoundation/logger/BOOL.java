/*
 * Holds a mutable boolean, read and written through the two overloaded Val methods, plus an
 * optional string kept through its own getter and setter.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

public class BOOL {
    private boolean val;
    private String passVal;
    public void Val(boolean val) {
        this.val = val;
    }
    public boolean Val() {
        return val;
    }

    public BOOL(boolean val) {
        this.val = val;
    }

    public String getPassVal() {
        return passVal;
    }

    public void setPassVal(String passVal) {
        this.passVal = passVal;
    }
}
