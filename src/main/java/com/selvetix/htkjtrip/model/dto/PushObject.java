/*
 * Model of a push message with alert text, badge, sound, id, a JSON params object and a title,
 * built from a JSON string with Gson through toBean. Parse failures are swallowed: toBean returns
 * null, and setParams(String) logs the error and leaves params as it was.
 */
package com.selvetix.htkjtrip.model.dto;

import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.logger.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class PushObject {
    private String alert; //推送的消息体
    private int badge;
    private String sound;
    private int id;
    private JsonObject params;
    private String title; //推送的消息标题

    public void setParams(JsonObject params) {
        this.params = params;
    }

    /**
     * Parses the string into a JsonObject. On failure the exception is logged through LogUtils and
     * the previous params value is kept.
     */
    public void setParams(String params) {
        try{
            this.params = new Gson().fromJson(params, JsonObject.class);
        }catch (Exception e){
            LogUtils.logE(e);
        }

    }

    /**
     * Gson maps JSON keys onto the private fields by name, so a key such as alert fills alert.
     * Malformed JSON prints the stack trace and yields null, which callers must check.
     */
    public static PushObject toBean(String json) {
        PushObject result = null;
        try {
            result = new Gson().fromJson(json, PushObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getAlert() {
        // Replaces a null or empty alert with the empty string and stores it, so this getter never
        // returns null.
        if (TextUtils.isEmpty(alert)) {
            alert = "";
        }
        return alert;
    }

    public int getBadge() {
        return badge;
    }

    public int getId() {
        return id;
    }

    public JsonObject getParams() {
        return params;
    }

    public String getSound() {
        return sound;
    }

    public String getTitle() {
        return title;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "PushObject{" +
                "alert='" + alert + '\'' +
                ", badge=" + badge +
                ", sound='" + sound + '\'' +
                ", id=" + id +
                ", params=" + params +
                ", title='" + title + '\'' +
                '}';
    }
}
