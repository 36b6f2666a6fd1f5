package com.selvetix.htkjtrip.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvetix.htkjtrip.config.CorpConfig;

/**
 * The app's named preference files: the sites whose resources are complete, the resources the
 * server customises (navigation bar images and colours, loading image) and the guide images.
 */
public class SharedPrefUtils {
    private static final String COMPLETE_CORP_SITES = "complete_corp_sites";
    private static final String CUSTOM_RESOURCE = "custom_resource";
    private static final String GUIDE = "guide";
    private static final String KEY_GUIDE_IMAGES = "guide_images";

    public static SharedPreferences getCompleteCorpSitesPref() {
        return CorpConfig.appContext.getSharedPreferences(COMPLETE_CORP_SITES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getCustomResourcePref() {
        return CorpConfig.appContext.getSharedPreferences(CUSTOM_RESOURCE, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the guide screen's images ("" clears them).
     */
    public static void saveGuideImages(String images) {
        CorpConfig.appContext.getSharedPreferences(GUIDE, Context.MODE_PRIVATE).edit()
                .putString(KEY_GUIDE_IMAGES, images).commit();
    }
}
