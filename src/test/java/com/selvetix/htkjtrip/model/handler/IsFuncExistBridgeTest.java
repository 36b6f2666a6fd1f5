package com.selvetix.htkjtrip.model.handler;

import static com.selvetix.htkjtrip.model.handler.DeviceAppBridgeTest.call;
import static org.junit.Assert.assertEquals;

import com.selvetix.htkjtrip.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The page asks whether the app offers an action (NativeScene.isFuncExist). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IsFuncExistBridgeTest {

    private AppRun run;

    @After
    public void stop() throws Exception {
        run.stop();
    }

    @Test
    public void answersWhetherAnActionIsRegistered() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);

        assertEquals("{\"status\":{\"code\":0},\"data\":{\"exists\":true,\"funcName\":\"DeviceApp.app_info\"}}",
                run.invoke(call("NativeScene.isFuncExist", "{\"funcName\":\"DeviceApp.app_info\"}")));
        assertEquals("{\"status\":{\"code\":0},\"data\":{\"exists\":false,\"funcName\":\"DeviceApp.fly\"}}",
                run.invoke(call("NativeScene.isFuncExist", "{\"data\":{\"funcName\":\"DeviceApp.fly\"}}")));
        assertEquals("{\"status\":{\"code\":0},\"data\":{\"exists\":false,\"funcName\":\"\"}}",
                run.invoke(call("NativeScene.isFuncExist", null)));
    }
}
