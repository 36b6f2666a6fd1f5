/*
 * Stand-in for the MSA device-id SDK's com.bun.miitmdid.core.MdidSdkHelper. This machine has no
 * device-id service: InitSdk tells the listener the service is not supported, with empty ids, so
 * the app's own fallback runs.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    /**
     * What InitSdk returns: the device does not support the service.
     */
    private static final int DEVICE_NOT_SUPPORTED = 1;

    public static int InitSdk(Context context, boolean isLogEnabled, IIdentifierListener listener) {
        listener.OnSupport(false, new IdSupplier() {
            @Override
            public String getOAID() {
                return "";
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        });
        return DEVICE_NOT_SUPPORTED;
    }
}
