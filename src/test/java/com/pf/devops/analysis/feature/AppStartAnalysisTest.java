package com.pf.devops.analysis.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.pf.devops.DevopsTestSupport;
import com.pf.devops.common.data.DevopsDataApi;
import com.selvetix.htkjtrip.config.MainApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AppStartAnalysisTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp();
        DevopsTestSupport.resetSdk();
        ((MainApplication) RuntimeEnvironment.getApplication()).initLBSDK();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(StandInServer.SETTING);
    }

    /** Names of the stored events, in order, read through the provider. */
    private static List<String> storedEventNames() {
        Uri events = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName()
                + ".mobile.devops.DataContentProvider/events");
        List<String> names = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(events, new String[]{"data"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                names.add(new JSONObject(cursor.getString(0)).optString("event"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return names;
    }

    /** Tracks a marker event and waits for it: the events tracked before it are stored by then. */
    private static List<String> eventsUpToMarker() throws Exception {
        DevopsDataApi.getInstance().trackInternal("marker", new JSONObject());
        return DevopsTestSupport.await(() -> storedEventNames().contains("marker") ? storedEventNames() : null);
    }

    @Test
    public void firstActivityTracksAppStart() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();

        List<String> names = eventsUpToMarker();
        assertEquals(1, names.stream().filter("$AppStart"::equals).count());
    }

    @Test
    public void returnWithinSessionIntervalTracksNoNewStart() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        controller.start().resume();

        List<String> names = eventsUpToMarker();
        assertEquals(1, names.stream().filter("$AppStart"::equals).count());
        assertFalse(names.contains("$AppEnd"));
    }
}
