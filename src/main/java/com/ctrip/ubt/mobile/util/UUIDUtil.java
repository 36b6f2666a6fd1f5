/*
 * Supplies a per-install visitor id and a plain random id. generateAndSaveUUID returns the id
 * stored under the "UBT_UUID" setting when it is non-blank. Otherwise it builds a new one with the
 * eaio generator, falling back to java.util.UUID if that throws. Only when isForceUpdate is set
 * does it store the new id and call sendNewVidTrace, which posts a delayed trace to the main
 * thread.
 */
package com.ctrip.ubt.mobile.util;

import android.content.Context;
import android.os.Handler;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.service.ConfigService;
import com.eaio.uuid.UUID;

public class UUIDUtil {
    private static final String LOG_TAG = "UBTMobileAgent-" + UUIDUtil.class.getSimpleName();

    private UUIDUtil() {
    }

    /**
     * Generate UUID and save to local profile.
     */
    public static String generateAndSaveUUID(Context context, boolean isForceUpdate) {
        String uuidString = null;
        String uuid = ConfigService.getSettings(context, "UBT_UUID", "");

        // A whitespace-only stored value counts as absent and is regenerated.
        if (uuid != null && uuid.trim().length() > 0) {
            return uuid;
        }

        try {
            // Hyphens are removed and letters uppercased, so a 36-character 8-4-4-4-12 form
            // becomes 32 uppercase characters.
            uuidString = new com.eaio.uuid.UUID(context).toString().replaceAll("-", "").toUpperCase();
        } catch (Throwable e) {
            try {
                LogCatUtil.e(LOG_TAG, e.getMessage());

                uuidString = java.util.UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
            } finally {
                if (isForceUpdate) {
                    // This runs even if the fallback generator throws; the blank value read
                    // earlier is then written back and the exception still propagates.
                    ConfigService.updateSettings(context, "UBT_UUID", (uuidString == null) ? uuid : uuidString);
                    sendNewVidTrace(context);
                }
            }

            return uuidString;
        }

        // Without isForceUpdate the new id is returned but not stored, so the next call generates
        // a different one.
        if (isForceUpdate) {
            ConfigService.updateSettings(context, "UBT_UUID", uuidString);
            sendNewVidTrace(context);
        }

        return uuidString;
    }

    /**
     * Generate UUID.
     */
    public static String generateUUID() {
        // Keeps the hyphens and case of UUID.toString and stores nothing, unlike
        // generateAndSaveUUID.
        return new UUID().toString();
    }

    public static void sendNewVidTrace(final Context context) {
        try {
            // The trace runs on the main looper 6000 ms later; only failures while posting are
            // caught here, not failures inside the trace call.
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UBTMobileAgent.getInstance().trace("fx.ubt.mobile.visitor.new", null);
                }
            }, 6000);
        } catch (Throwable throwable) {
            LogCatUtil.e("UBTMobileAgent", throwable.getMessage(), throwable);
        }
    }
}
