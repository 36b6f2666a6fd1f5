package com.ctrip.ubt.mobile.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack traces as text and the last known location.
 */
public class SystemUtil {

    private SystemUtil() {
    }

    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The last known GPS fix, else the network one; null without a fix or the permission.
     */
    public static Location getGPSLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable t) {
            return null;
        }
    }
}
