package com.ctrip.ubt.mobile.util;

import android.content.Context;

import com.ctrip.ubt.mobile.common.DispatcherContext;

/**
 * Pixel to dip conversion with the screen density.
 */
public class PxDipUtil {

    private PxDipUtil() {
    }

    public static float getDesity(Context context) {
        return context == null ? 1f : context.getResources().getDisplayMetrics().density;
    }

    /**
     * px divided by the density of the SDK's context, rounded; e.g. 300 px at density 2 is 150.
     */
    public static int formatPxToDip(int px) {
        float density = getDesity(DispatcherContext.getInstance().getContext());
        return Math.round(px / (density > 0 ? density : 1f));
    }
}
