package com.selvetix.htkjtrip.leoma.model;

/**
 * One bridge call, as the page sends it to LeomaCore.Invoke:
 * {"handler":"Type.func","data":...,"interAction":1|2,"callBack":"id"}.
 * data stays a plain Object, so Gson gives String, Double, Boolean, ArrayList or LinkedTreeMap.
 */
public class LeomaInteractionBean {
    private String handler;
    private Object data;
    private int interAction;
    private String callBack;
    // The raw JSON text, kept for the logs only; never read from or written to JSON.
    private transient String rawData;

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getInterAction() {
        return interAction;
    }

    public void setInterAction(int interAction) {
        this.interAction = interAction;
    }

    public String getCallBack() {
        return callBack;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
