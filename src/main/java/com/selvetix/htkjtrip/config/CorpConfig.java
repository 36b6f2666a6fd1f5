package com.selvetix.htkjtrip.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.http.TravelHTTPClient;
import com.selvetix.htkjtrip.corpfoundation.logger.EmailSender;

import java.io.File;
import java.net.URI;

/**
 * The app's settings and shared state. init(Context) is called when the app starts;
 * applyServerSetting() then points the server addresses at the machine the setting names.
 */
public class CorpConfig {

    /**
     * The system property that points the app's servers at another machine: a base URL such as
     * http://127.0.0.1:8080. Unset, the addresses below stay.
     */
    public static final String SERVER_SETTING = "crec.server";

    /**
     * The H5 home; it ends with "/" because pages are appended to it.
     */
    public static String PRODUCTION_URL = "https://portal.example/travel/";
    /**
     * Plain text: the H5 version, used to key the web view cache.
     */
    public static String SERVER_H5_VERSION = "https://portal.example/travel/version.txt";
    /**
     * Converts a GPS coordinate (longitude, then latitude) to the AMap one.
     */
    public static String googleConvertURL = "https://restapi.amap.com/v3/assistant/coordinate/convert?locations=%s,%s&coordsys=gps";
    /**
     * The Referer WeChat's H5 pay page wants: the site's own origin.
     */
    public static String WX_PAY_REFERER = "https://portal.example";
    /**
     * The face-check service (FaceValidate.getBaseUrl()).
     */
    public static String FACE_CHECK_URL = "https://m.travel-service.example";

    public static Context appContext;
    /**
     * The web activity created last.
     */
    public static Activity actContext;

    /**
     * Cache files (camera and picker temp images); CACHE_FOLDER and WEBRESOURCE_FILE_PATH are set
     * by init.
     */
    public static String CACHE_FOLDER;
    /**
     * Downloaded web resources of the sites.
     */
    public static String WEBRESOURCE_FILE_PATH;
    /**
     * The H5 sites as JSON object text, keyed by site name: {"site": {"version": "1",
     * "entrance": "site/index.html"}}; an entrance is relative to the home location or absolute.
     */
    public static String CORPSITES = "{}";

    public static String PUSH_TOKEN;
    public static String GLOBAL_DEVICE_NO;
    public static String GLOBAL_DEVICE_NO_TYPE;

    /**
     * Whether this is the company's own app: it picks the web views' user agent.
     */
    public static boolean isCorp = true;
    public static boolean Animated = true;
    public static boolean Navigating;
    /**
     * A navigation delay in ms that replaces the page's own; 0 keeps the page's.
     */
    public static long sleepTime;
    /**
     * How long the guide screen counts down: seconds, or ms when 2000 or more.
     */
    public static int GUIDE_TIMEOUT = 3000;

    public static long downloadID;
    public static String downloadApkName;
    public static boolean downloadInstallStarted;

    public static String loadingUrl;
    /**
     * The first web view's user agent.
     */
    public static String webViewVersion;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        File cache = appContext.getExternalCacheDir() != null ? appContext.getExternalCacheDir() : appContext.getCacheDir();
        CACHE_FOLDER = new File(cache, "corp").getAbsolutePath();
        new File(CACHE_FOLDER).mkdirs();
        WEBRESOURCE_FILE_PATH = new File(appContext.getFilesDir(), "webresource").getAbsolutePath();
    }

    /**
     * Reads the server setting (system property crec.server). When it is set, the H5 home, the
     * H5 version, the coordinate converter and the API base URL of TravelHTTPClient move to that
     * machine and keep their paths: https://portal.example/travel/ becomes
     * http://127.0.0.1:8080/travel/. EmailSender's SMTP server becomes that machine's port + 3.
     *
     * @return whether the setting was set
     */
    public static boolean applyServerSetting() {
        String server = System.getProperty(SERVER_SETTING);
        if (TextUtils.isEmpty(server)) {
            return false;
        }
        PRODUCTION_URL = onServer(server, PRODUCTION_URL);
        SERVER_H5_VERSION = onServer(server, SERVER_H5_VERSION);
        googleConvertURL = onServer(server, googleConvertURL);
        FACE_CHECK_URL = onServer(server, FACE_CHECK_URL);
        TravelHTTPClient.setBaseUrl(onServer(server, Config.BASE_URL));
        URI uri = URI.create(server);
        EmailSender.setServer(uri.getHost(), portOf(uri) + 3);
        return true;
    }

    /**
     * An address on the machine the server setting names, in its HTTPS form: that machine serves
     * TLS on the port after the setting's, so http://127.0.0.1:8080/travel/x becomes
     * https://127.0.0.1:8081/travel/x. Other addresses, and every address without the setting,
     * stay.
     */
    public static String secureAddress(String url) {
        String server = System.getProperty(SERVER_SETTING);
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        URI uri = URI.create(server);
        String base = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort());
        if (!url.startsWith(base + "/")) {
            return url;
        }
        return "https://" + uri.getHost() + ":" + (portOf(uri) + 1) + url.substring(base.length());
    }

    /**
     * The URI's port, or its scheme's default port when none is given.
     */
    private static int portOf(URI uri) {
        if (uri.getPort() >= 0) {
            return uri.getPort();
        }
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    /**
     * The address with its scheme, host and port replaced by the server's.
     */
    private static String onServer(String server, String url) {
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://");
        int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }
}
