/*
 * Stand-in for Xiaomi's com.miui.deviceid.IdentifierManager. This machine has no Xiaomi id service:
 * there is no OAID (null), so the app falls back to its own id.
 */
package com.miui.deviceid;

import android.content.Context;

public class IdentifierManager {

    public static String getOAID(Context context) {
        return null;
    }
}
