/*
 * Stand-in for the old Weibo SDK's com.sina.weibo.sdk.utils.Utility.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /**
     * A new unique id: 32 hex digits.
     */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
