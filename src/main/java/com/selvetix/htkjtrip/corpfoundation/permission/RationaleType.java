/*
 * Names the permission groups that PermissionActivity joins into its rationale text. toString
 * returns the Chinese description when Config.CURRENT_LANGUAGE is chs or cht, and the keyword
 * otherwise. PHONE and CALL render identically in both languages.
 */
package com.selvetix.htkjtrip.corpfoundation.permission;

import com.selvetix.htkjtrip.corpfoundation.base.Config;

public enum RationaleType {

    CALENDAR("CALENDAR", "日历"),
    CAMERA("CAMERA", "相机"),
    CONTACTS("CONTACTS", "联系人"),
    LOCATION("LOCATION", "定位"),
    MICROPHONE("AUDIO", "麦克风"),
    PHONE("PHONE", "电话"),
    CALL("PHONE", "电话"),
    SENSORS("SENSORS", "传感器"),
    SMS("SMS", "短信"),
    STORAGE("STORAGE", "数据存储"),
    WINDOW("WINDOW", "悬浮窗");

    private String keyword;
    private String description;

    RationaleType(String keyword, String describe) {
        this.keyword = keyword;
        this.description = describe;
    }

    @Override
    public String toString() {
        if (Config.CURRENT_LANGUAGE.equals("chs")
                || Config.CURRENT_LANGUAGE.equals("cht")) {
            return description;
        } else {
            return keyword;
        }
    }
}
