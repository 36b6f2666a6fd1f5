package com.selvetix.htkjtrip.leoma.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * The frame of an init_frame: {"site":"http...|native://x|site key","data":{...},
 * "injectSiteData":"..."}.
 */
public class FrameInfo implements Serializable {
    private String site;
    private JsonObject data;
    private String injectSiteData;

    public String getSite() {
        return site;
    }

    public JsonObject getData() {
        return data;
    }

    public String getInjectSiteData() {
        return injectSiteData;
    }
}
