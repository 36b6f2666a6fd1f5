/*
 * Process-wide static settings: screen sizes, platform and push channel values, language choices
 * and the HTTP base address. The static block puts the defaults in place when the class first
 * loads.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

public class Config {
    public static String LOG_SESSION;
    public static String PUSH_CHANNEL;
    public static int Platform;
    public static int Sync, Async;
    public static boolean Animated;
    public static int ScreenWidth, ScreenHeight, webViewWidth, webViewHeight;

    public static String CURRENT_LANGUAGE;
    public static String SYSTEM_LANGUAGE;



    private static final String SERVER_HTTP_DEV = "staging.example";
    private static final String SERVER_HTTP_RELEASE = "release.example";
    public static final String SERVER_HTTP_BUILDCONFIG = "release.example";
    public static final String BASE_URL = "https://" + SERVER_HTTP_BUILDCONFIG + "/corpApi/basic/";

    static {
        ScreenWidth = 0;
        ScreenHeight = 0;
        PUSH_CHANNEL = "ctrip";
        Platform = 2;
        Sync = 1;
        // Async takes Sync's value, so both are 1.
        Async = Sync;
        Animated = true;
    }
}
