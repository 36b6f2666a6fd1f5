/*
 * Lists share channels and pseudo-channels, each with a lookup name and an int value. Every value
 * except None's 0 is a distinct single bit, from 1 up to 1 << 12 = 4096.
 */
package com.selvetix.htkjtrip.share;

public enum ShareType {
    ShareTypeNone("None", 0x0),
    ShareTypeWeixinFriend("WeixinFriend", 0x1),
    ShareTypeWeixinCircle("WeixinCircle", 0x1 << 1),
    ShareTypeSinaWeibo("SinaWeibo", 0x1 << 2),
    ShareTypeQQ("QQ", 0x1 << 3),
    ShareTypeQQZone("QQZone", 0x1 << 4),
    ShareTypeSMS("SMS", 0x1 << 5),
    ShareTypeEmail("Email", 0x1 << 6),

    ShareTypeCopy("Copy", 0x1 << 7),
    ShareTypeOSMore("OSMore", 0x1 << 8),
    ShareTypeCancel("Cancel", 0x1 << 9),
    ShareTypeCancelTotal("CancelTotal", 0x1 << 10),

    ShareTypeIM("IM", 0x1 << 11),
    ShareTypeWXWork("WXWork", 0x1 << 12);


    private String name;
    private int value;

    //构造方法
    private ShareType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    //从shareName获得分享类型，假如不到就获得ShareTypeNone类型
    public static ShareType getShareTypeByName(String shareName) {
        // Matching is exact and case-sensitive; an unknown or null name returns ShareTypeNone.
        for (ShareType shareType : ShareType.values()) {
            if (shareType.getName().equals(shareName)) {
                return shareType;
            }
        }
        return ShareTypeNone;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
