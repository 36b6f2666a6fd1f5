/*
 * Holds one log record: five tag strings, a title, a value and a level, with static helpers that
 * build titles. Gson writes the annotated fields under the keys tag1 to tag4 and PgId, while the
 * session, value, level and valueWithoutTimeStamp fields keep their own names. toString joins the
 * five tags with commas for the upload body. The Level and Type enums supply the strings stored in
 * level and tag_type.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LogInfo implements Serializable {

    @SerializedName("tag1")
    private String tag_platform;
    private String tag_session;
    @SerializedName("tag2")
    private String tag_type;
    @SerializedName("tag3")
    private String tag_device;
    @SerializedName("tag4")
    private String tag_v;
    @SerializedName("PgId")
    private String title;
    private String value;

    private String valueWithoutTimeStamp;
    private String level;


    public String getLevel() {
        return level;
    }

    public String getTag_device() {
        return tag_device;
    }

    public String getTag_platform() {
        return tag_platform;
    }

    public String getTag_session() {
        return tag_session;
    }

    public String getTag_type() {
        return tag_type;
    }

    public String getTag_v() {
        return tag_v;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }


    public String getValueWithoutTimeStamp() {
        return valueWithoutTimeStamp;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setTag_device(String tag_device) {
        this.tag_device = tag_device;
    }

    public void setTag_platform(String tag_platform) {
        this.tag_platform = tag_platform;
    }

    public void setTag_session(String tag_session) {
        this.tag_session = tag_session;
    }

    public void setTag_type(String tag_type) {
        this.tag_type = tag_type;
    }

    public void setTag_v(String tag_v) {
        this.tag_v = tag_v;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueWithoutTimeStamp(String valueWithoutTimeStamp) {
        this.valueWithoutTimeStamp = valueWithoutTimeStamp;
    }

    /**
     * Joins the tags in platform, session, type, device, version order. A null tag appears as
     * "null".
     */
    @Override
    public String toString() {
        return tag_platform + "," + tag_session + "," + tag_type + "," + tag_device + "," + tag_v;
    }

    public enum Level {
        DEBUG("DEBUG", 0),
        INFO("INFO", 1),
        WARNING("WARNING", 2),
        ERROR("ERROR", 3),
        FATAL("FATAL", 4);
        private int id;
        private String name;

        Level(String name, int id) {
            this.name = name;
            this.id = id;
        }

        /**
         * Returns the numeric id rather than the name, so ERROR becomes "3". LogUtils.uploadLog
         * parses this text back to an int.
         */
        @Override
        public String toString() {
            return id + "";
        }
    }

    public enum Type {
        MESSAGE("Message"), EXCEPTION("Exception");
        private String name;

        Type(String name) {
            this.name = name;
        }

        /**
         * Returns the display name, such as "Exception". buildLog puts this after the "LT|"
         * prefix, and saveExceptionLog compares against the result.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Prefixes the id with Corp_, so "42" gives "Corp_42".
     */
    public static String getTitleForLeoma(String functionId) {
        return "Corp_" + functionId;
    }

    /**
     * Uses the exception's simple class name, as in "Corp_NullPointerException". A null throwable
     * gives "Corp_Exception".
     */
    public static String getTitleForException(Throwable throwable) {
        String exceptionName = "Corp_Exception";
        if (throwable != null) {
            exceptionName = "Corp_" + throwable.getClass().getSimpleName();
        }
        return exceptionName;
    }

    public static String getTitleForHttp() {
        return "Corp_Http";
    }
}
