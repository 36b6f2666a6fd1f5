package com.travel.crec.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The linked resources carry the ids of the checked-in R classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
    @Test
    public void linkedIdsEqualCheckedInR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.travel.crec.android:xml/provider_paths",
                context.getResources().getResourceName(R.xml.provider_paths));
        assertEquals(R.xml.provider_paths,
                context.getResources().getIdentifier("provider_paths", "xml", context.getPackageName()));
    }
}
