package com.pf.devops.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;

import com.pf.devops.DevopsTestSupport;
import com.pf.devops.common.LBMobileSdk;
import com.selvetix.htkjtrip.config.MainApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class EventTrackTest {

    private StandInServer server;
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp();
        DevopsTestSupport.resetSdk();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        app.initLBSDK();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(StandInServer.SETTING);
    }

    /** The stored event of that name, read through the provider, or null. */
    static JSONObject storedEvent(String eventName) throws Exception {
        Uri events = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName()
                + ".mobile.devops.DataContentProvider/events");
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(events, new String[]{"data", "created_at"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                JSONObject event = new JSONObject(cursor.getString(0));
                if (eventName.equals(event.optString("event"))) {
                    return event;
                }
            }
        }
        return null;
    }

    @Test
    public void trackedEventIsARowOfTheEventsTable() throws Exception {
        DevopsDataApi.getInstance().trackInternal("order_paid", new JSONObject().put("amount", 12));

        JSONObject event = DevopsTestSupport.await(() -> storedEvent("order_paid"));
        assertEquals("track", event.getString("type"));
        JSONObject properties = event.getJSONObject("properties");
        assertEquals(12, properties.getInt("amount"));
        assertEquals("devops-app-id", properties.getString("$app_id"));
        assertEquals("Android", event.getJSONObject("lib").getString("$lib"));
        assertEquals(true, properties.getBoolean("$is_first_day"));
    }

    @Test
    public void eventWithInvalidNameOrPropertyIsNotStored() throws Exception {
        DevopsDataApi.getInstance().trackInternal("order paid", new JSONObject().put("amount", 12));
        DevopsDataApi.getInstance().trackInternal("order_nested", new JSONObject().put("item", new JSONObject()));
        DevopsDataApi.getInstance().trackInternal("order_done", new JSONObject());

        // events are stored in order on one thread, so the last one's row means the others are done
        DevopsTestSupport.await(() -> storedEvent("order_done"));
        assertNull(storedEvent("order paid"));
        assertNull(storedEvent("order_nested"));
    }

    @Test
    public void eventTrackedAfterLoginCarriesTheUserId() throws Exception {
        DevopsDataApi api = DevopsDataApi.getInstance();
        LBMobileSdk.withUserId("user-42");
        try {
            api.trackInternal("order_viewed", new JSONObject());

            JSONObject event = DevopsTestSupport.await(() -> storedEvent("order_viewed"));
            assertEquals("user-42", event.getString("login_id"));
            assertEquals("user-42", event.getJSONObject("properties").getString("$userId"));
        } finally {
            LBMobileSdk.withUserId("");
        }
    }
}
