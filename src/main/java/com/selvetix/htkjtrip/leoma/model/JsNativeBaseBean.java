package com.selvetix.htkjtrip.leoma.model;

/**
 * A bridge answer: {"status":{"code":n},"data":...}.
 */
public class JsNativeBaseBean {
    private Status status;
    private Object data;

    public void setStatus(Status status) {
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
