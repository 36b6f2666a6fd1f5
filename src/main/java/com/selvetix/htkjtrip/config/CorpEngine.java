package com.selvetix.htkjtrip.config;

import android.app.Activity;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.ActivityStack;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.model.HomeLocationBean;
import com.selvetix.htkjtrip.model.http.extension.HttpUtils;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.ui.activity.BaseCorpWebActivity;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The running app as the handlers see it: the current activity, web activity and web view, the
 * home location (CorpConfig.PRODUCTION_URL) and the entrances of the H5 sites in
 * CorpConfig.CORPSITES.
 */
public class CorpEngine {
    private static final CorpEngine INSTANCE = new CorpEngine();

    /**
     * Where CorpCameraNavigator's picture goes (UploadUtil).
     */
    public String noteUploadUrl;

    private CorpEngine() {
    }

    public static CorpEngine getInstance() {
        return INSTANCE;
    }

    public static Activity currentActivity() {
        return ActivityStack.Instance().curr();
    }

    /**
     * The current activity when it is a web activity, else null.
     */
    public static BaseCorpWebActivity currentWebActivity() {
        Activity activity = currentActivity();
        return activity instanceof BaseCorpWebActivity ? (BaseCorpWebActivity) activity : null;
    }

    public WebViewComponent currentWebView() {
        return CorpBusinessNavigator.getInstance().currentWV();
    }

    public static HomeLocationBean homeLocation() {
        return HomeLocationBean.generateLocation(CorpConfig.PRODUCTION_URL);
    }

    /**
     * The home location and every site entrance on another host, as full URLs.
     */
    public static ArrayList<String> getLocations() {
        ArrayList<String> locations = new ArrayList<>();
        locations.add(CorpConfig.PRODUCTION_URL);
        JSONObject sites = sites();
        Iterator<String> keys = sites.keys();
        while (keys.hasNext()) {
            JSONObject site = sites.optJSONObject(keys.next());
            String entrance = site == null ? "" : site.optString("entrance");
            if (isAbsolute(entrance) && !locations.contains(entrance)) {
                locations.add(entrance);
            }
        }
        return locations;
    }

    /**
     * The page URL of a site of CORPSITES; builds Leoma's site environment script for the frame.
     */
    public static String getCorpSiteEntranceAndGenerateSiteInjectJs(String site, String injectData, int index) {
        JSONObject entry = sites().optJSONObject(site);
        String entrance = entry == null ? "" : entry.optString("entrance");
        String url = isAbsolute(entrance) ? entrance : HttpUtils.concatAPItoDomain(entrance, homeLocation().toString());
        generate(site, entry, injectData, index);
        return url;
    }

    /**
     * For a page given by its URL relative to the home location: builds Leoma's site environment
     * script of the site whose name starts the URL (the longest such name), or of no site.
     *
     * @return the page's full URL
     */
    public static String getCorpSiteEntranceByUrlAndGenerateSiteInjectJs(String relativeUrl, String injectData, int index) {
        String url = relativeUrl == null ? "" : relativeUrl;
        String match = "";
        JSONObject sites = sites();
        Iterator<String> keys = sites.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String name = key.startsWith("/") ? key.substring(1) : key;
            String path = url.startsWith("/") ? url.substring(1) : url;
            if (!TextUtils.isEmpty(name) && path.startsWith(name) && key.length() > match.length()) {
                match = key;
            }
        }
        generate(match, sites.optJSONObject(match), injectData, index);
        return isAbsolute(url) ? url : HttpUtils.concatAPItoDomain(url, homeLocation().toString());
    }

    private static void generate(String site, JSONObject entry, String injectData, int index) {
        HomeLocationBean home = homeLocation();
        String version = entry == null ? "" : entry.optString("version");
        Leoma.getInstance().generateSiteInjectJs(version, site, true, home.getHost(), home.getScheme(), index, injectData);
    }

    private static JSONObject sites() {
        try {
            return new JSONObject(TextUtils.isEmpty(CorpConfig.CORPSITES) ? "{}" : CorpConfig.CORPSITES);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static boolean isAbsolute(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
