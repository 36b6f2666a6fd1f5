package com.selvetix.htkjtrip.model.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.corpfoundation.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * DeviceApp.geo_location and DeviceApp.amap_location as the page calls them: the permission
 * request, the phone's fixes (Android's LocationManager), the "turn location on" dialog, the
 * timeout, and AMap's SDK as it runs here.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocationJobsTest {
    private static final String GEO = "{\"handler\":\"DeviceApp.geo_location\",\"data\":%s,\"interAction\":2,\"callBack\":\"%s\"}";

    private AppRun run;
    private LocationManager phone;
    private long fixTime = System.currentTimeMillis();

    @Before
    public void start() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        phone = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(phone).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(phone).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void stop() throws Exception {
        run.stop();
    }

    /** A GPS fix as the phone's receiver gives it. */
    private void fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setAltitude(12);
        location.setSpeed(0.5f);
        location.setBearing(90);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        location.setExtras(extras);
        fixTime += 70000;
        location.setTime(fixTime);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(phone).simulateLocation(location);
        run.idle();
    }

    /** The answer a window.Leoma.CallBack script hands the page. */
    private static JsonObject payload(String script) {
        return JsonParser.parseString(script.substring(script.indexOf(',') + 1, script.length() - 1)).getAsJsonObject();
    }

    private static String answer(String callBack, String json) {
        return "javascript:window.Leoma.CallBack(\"" + callBack + "\"," + json + ")";
    }

    @Test
    public void geoLocationAsksPermissionThenAnswersOnceForEachCall() throws Exception {
        run.invoke(String.format(GEO, "{\"GPSType\":2}", "cb1"));
        run.answerPermissions(true);
        fix(31.23, 121.47, 20);

        assertEquals(answer("cb1", "{\"status\":{\"code\":0},\"data\":[121.47,31.23,2.0,20.0]}"), run.awaitCallback("cb1"));
        // one fix answers the call: updates stop, later fixes and the timeout answer nothing more
        assertTrue(shadowOf(phone).getLocationUpdateListeners().isEmpty());
        fix(31.24, 121.48, 20);
        run.advance(3 * 60 * 1000);
        assertEquals(1, run.callbacks().size());

        // the next call locates again; a fix wider than 100 m is Inaccuracy
        run.invoke(String.format(GEO, "2", "cb2"));
        fix(30.5, 120.5, 150);
        assertEquals(answer("cb2", "{\"status\":{\"code\":6},\"data\":[120.5,30.5,2.0,150.0]}"), run.awaitCallback("cb2"));
    }

    @Test
    public void geoLocationDeniedAnswersDenyAndDoesNotAskAgain() throws Exception {
        run.invoke(String.format(GEO, "{\"GPSType\":2}", "cb1"));
        run.answerPermissions(false);
        assertEquals(answer("cb1", "{\"status\":{\"code\":4}}"), run.awaitCallback("cb1"));

        run.invoke(String.format(GEO, "{\"GPSType\":2}", "cb2"));
        assertEquals(answer("cb2", "{\"status\":{\"code\":4}}"), run.awaitCallback("cb2"));
    }

    @Test
    public void geoLocationWithoutFixCancelsAfterThreeMinutes() throws Exception {
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        run.invoke(String.format(GEO, "{\"GPSType\":2}", "cb1"));
        run.advance(3 * 60 * 1000 - 1000);
        assertTrue(run.callbacks().isEmpty());
        run.advance(1000);

        assertEquals(answer("cb1", "{\"status\":{\"code\":3}}"), run.awaitCallback("cb1"));
        assertTrue(shadowOf(phone).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationOffShowsTheTipAndLocatesOnReturnFromSettings() throws Exception {
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(phone).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(phone).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        run.invoke(String.format(GEO, "{\"GPSType\":2,\"showTips\":true}", "cb1"));
        assertEquals(answer("cb1", "{\"status\":{\"code\":4}}"), run.awaitCallback("cb1"));

        Activity web = run.screen();
        run.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        ShadowActivity.IntentForResult settings = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // the user turns location on and comes back
        shadowOf(phone).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(web).receiveResult(settings.intent, Activity.RESULT_CANCELED, new Intent());
        run.idle();
        fix(31.23, 121.47, 20);

        assertEquals(answer("cb1", "{\"status\":{\"code\":0},\"data\":[121.47,31.23,2.0,20.0]}"), run.callbacks().get(1));
    }

    /**
     * Waits for a callback while the app's clock runs about as fast as real time (AMap's SDK works
     * on its own thread and takes its time); with gps, the phone's receiver gives a fix each second.
     */
    private String awaitWithClock(String callBack, boolean gps) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        for (int tick = 1; System.currentTimeMillis() < end; tick++) {
            for (String script : run.callbacks()) {
                if (script.contains("CallBack(\"" + callBack + "\"")) {
                    return script;
                }
            }
            if (gps && tick % 10 == 0) {
                fix(31.23, 121.47, 12);
            }
            run.advance(100);
            Thread.sleep(100);
        }
        throw new AssertionError("no answer for " + callBack);
    }

    @Test
    public void amapLocationRunsAMapsSdk() throws Exception {
        // a phone with neither a mobile network nor Wi-Fi: AMap's network positioning has nothing to go on
        shadowOf((ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((WifiManager) run.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        run.invoke("{\"handler\":\"DeviceApp.amap_location\",\"interAction\":2,\"callBack\":\"cb1\"}");
        run.answerPermissions(true);

        assertEquals(answer("cb1", "{\"status\":{\"code\":1}}"), awaitWithClock("cb1", false));
        // the failure ended the call: no Cancel when the timeout would have come
        run.advance(180000);
        assertEquals(1, run.callbacks().size());

        // geo_location of type 0 locates through AMap as well and gets its own answer: AMap's GPS
        // fix, in AMap's coordinates (GCJ-02)
        run.invoke(String.format(GEO, "0", "cb2"));
        JsonObject geo = payload(awaitWithClock("cb2", true));
        assertEquals(0, geo.getAsJsonObject("status").get("code").getAsInt());
        JsonArray where = geo.getAsJsonArray("data");
        assertEquals(121.4745, where.get(0).getAsDouble(), 0.0001);
        assertEquals(31.2281, where.get(1).getAsDouble(), 0.0001);
        assertEquals(0, where.get(2).getAsDouble(), 0);
        assertEquals(12, where.get(3).getAsDouble(), 0);

        run.invoke("{\"handler\":\"DeviceApp.amap_location\",\"data\":false,\"interAction\":2,\"callBack\":\"cb3\"}");
        JsonObject amap = payload(awaitWithClock("cb3", true));
        assertEquals(0, amap.getAsJsonObject("status").get("code").getAsInt());
        // AMapLocationResult, as a JSON text
        JsonObject result = JsonParser.parseString(amap.get("data").getAsString()).getAsJsonObject();
        assertEquals(31.2281, result.get("latitude").getAsDouble(), 0.0001);
        assertEquals(121.4745, result.get("longitude").getAsDouble(), 0.0001);
        assertEquals("12.0", result.get("accuracy").getAsString());
        assertEquals(3, run.callbacks().size());
    }
}
