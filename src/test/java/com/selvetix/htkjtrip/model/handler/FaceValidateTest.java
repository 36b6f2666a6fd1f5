package com.selvetix.htkjtrip.model.handler;

import static com.selvetix.htkjtrip.model.handler.NativeScenePicturesTest.answer;
import static com.selvetix.htkjtrip.model.handler.NativeScenePicturesTest.call;
import static com.selvetix.htkjtrip.model.handler.NativeScenePicturesTest.scene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.host.CameraHost;
import com.selvetix.htkjtrip.model.dto.SelectImgResult;
import com.selvetix.htkjtrip.ui.activity.WebViewActivity;
import com.travel.crec.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import standin.FaceCheck;

/** The page's face check, from the app's start: the face screen, the face-check service, the answer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FaceValidateTest {

    private static final String FACE_SCREEN = "com.selvetix.htkjtrip.ui.activity.FaceValidationCameraActivity";

    private AppRun run;
    private final List<SelectImgResult> filePicks = new ArrayList<>();

    @Subscribe
    public void onFilePick(SelectImgResult pick) {
        filePicks.add(pick);
    }

    @After
    public void stop() throws Exception {
        EventBus.getDefault().unregister(this);
        run.stop();
    }

    @Test
    public void faceValidateSendsTheFaceToTheServiceAndAnswersItsResult() throws Exception {
        run = AppRun.start(AppRun.Launch.ACCEPT);
        EventBus.getDefault().register(this);
        shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA);
        WebViewActivity web = (WebViewActivity) run.screen();
        CameraHost.willSee(scene(Color.YELLOW, 480, 640));
        assertNull(run.invoke(call("FaceValidate.face_validate",
                "{\"username\":\"张三\",\"idcard\":\"110101199003071234\",\"sceneCode\":\"TRIP_PAY\"}", "face")));
        Activity face = run.follow(FACE_SCREEN);

        run.tap(face.findViewById(R.id.btn_start));

        JsonObject result = JsonParser.parseString(answer(run, "face", 0).get("data").getAsString()).getAsJsonObject();
        assertEquals("success", result.get("appResult").getAsString());
        JsonObject serverResult = result.getAsJsonObject("serverResult");
        assertEquals("验证通过", serverResult.get("message").getAsString());
        assertEquals("TRIP_PAY", serverResult.get("sceneCode").getAsString());
        FaceCheck.Check check = run.server.module(FaceCheck.class).checks().get(0);
        assertEquals("张三", check.username);
        assertEquals("110101199003071234", check.idcard);
        Bitmap picture = BitmapFactory.decodeByteArray(check.image, 0, check.image.length);
        assertEquals(480, picture.getWidth());
        assertEquals(640, picture.getHeight());
        assertTrue(face.isFinishing());
        // The system hands the face screen's result to the web screen: it is no file pick.
        shadowOf(web).receiveResult(face.getIntent(), shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
        run.idle();
        assertTrue(filePicks.isEmpty());

        // Closing the face screen answers a failure; a call without the scene code is refused.
        assertNull(run.invoke(call("FaceValidate.face_validate",
                "{\"username\":\"张三\",\"idcard\":\"110101199003071234\",\"sceneCode\":\"TRIP_PAY\"}", "face2")));
        run.tap(run.follow(FACE_SCREEN).findViewById(R.id.tv_close));
        JsonObject failure = JsonParser.parseString(answer(run, "face2", 1).get("data").getAsString()).getAsJsonObject();
        assertEquals("fail", failure.get("appResult").getAsString());
        assertEquals("用户取消", failure.get("message").getAsString());
        assertNull(run.invoke(call("FaceValidate.face_validate", "{\"username\":\"张三\",\"idcard\":\"1101\"}", "face3")));
        assertEquals("sceneCode不能为空", answer(run, "face3", 5).get("data").getAsString());
        assertEquals(1, run.server.module(FaceCheck.class).checks().size());
    }
}
