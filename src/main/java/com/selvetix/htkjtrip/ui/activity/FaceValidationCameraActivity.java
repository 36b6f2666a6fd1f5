package com.selvetix.htkjtrip.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.CameraController;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.imageloader.CommonUtil;
import com.selvetix.htkjtrip.model.handler.FaceValidate;
import com.selvetix.htkjtrip.model.handler.FaceValidationResultEvent;
import com.selvetix.htkjtrip.model.http.extension.HttpUtils;
import com.travel.crec.android.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The face check that FaceValidate starts: the front camera's preview; the shutter takes the
 * user's picture, which goes as JSON {"username", "idcard", "sceneCode", "image": Base64 JPEG} to
 * the face-check service (FaceValidate.getBaseUrl() + "/face/validate"). Its answer {"success":
 * bool, "message": ...} comes back to FaceValidate as one FaceValidationResultEvent: on success with
 * the whole answer as data, else with the message. Closing the screen or refusing the camera is a
 * failure too.
 */
public class FaceValidationCameraActivity extends BaseCorpActivity {
    public static final String EXTRA_USERNAME = "extra_username";
    public static final String EXTRA_IDCARD = "extra_idcard";
    public static final String EXTRA_SCENE_CODE = "extra_scene_code";

    private static final String TAG = "FaceValidationCamera";
    private static final String FACE_CHECK_API = "face/validate";
    private static final int REQUEST_CAMERA = 1;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private LifecycleCameraController cameraController;
    private PreviewView preview;
    private TextView tip;
    private TextView shutter;
    /** Set once the result is posted, so FaceValidate hears one answer per screen. */
    private boolean answered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_validation_camera);
        preview = findViewById(R.id.fl_preview);
        tip = findViewById(R.id.tv_tip);
        shutter = findViewById(R.id.btn_start);
        shutter.setOnClickListener(v -> takePicture());
        findViewById(R.id.tv_close).setOnClickListener(v -> answer(new FaceValidationResultEvent(false, "用户取消", null)));
        if (CommonUtil.checkCameraPermission(this)) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            answer(new FaceValidationResultEvent(false, "相机权限被拒绝", null));
        }
    }

    @Override
    public void onBackPressed() {
        answer(new FaceValidationResultEvent(false, "用户取消", null));
    }

    private void startCamera() {
        cameraController = new LifecycleCameraController(this);
        cameraController.setCameraSelector(CameraSelector.DEFAULT_FRONT_CAMERA);
        cameraController.setEnabledUseCases(CameraController.IMAGE_CAPTURE);
        preview.setController(cameraController);
        cameraController.bindToLifecycle(this);
    }

    private void takePicture() {
        if (cameraController == null) {
            return;
        }
        shutter.setEnabled(false);
        cameraController.takePicture(ContextCompat.getMainExecutor(this), new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(@NonNull ImageProxy image) {
                Bitmap picture;
                try {
                    picture = upright(image.toBitmap(), image.getImageInfo().getRotationDegrees());
                } finally {
                    image.close();
                }
                check(picture);
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                CorpLog.e(TAG, "capture failed", exception);
                shutter.setEnabled(true);
                tip.setText("拍照失败，请重试");
            }
        });
    }

    /** The sensor's picture turned the way the phone was held. */
    private static Bitmap upright(Bitmap bitmap, int rotationDegrees) {
        if (rotationDegrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Sends the picture to the face-check service off the main thread, with the loading view shown. */
    private void check(Bitmap picture) {
        tip.setText("正在验证，请稍候");
        showLoading(false, 0);
        final String username = getIntent().getStringExtra(EXTRA_USERNAME);
        final String idcard = getIntent().getStringExtra(EXTRA_IDCARD);
        final String sceneCode = getIntent().getStringExtra(EXTRA_SCENE_CODE);
        new Thread(() -> {
            FaceValidationResultEvent result = send(username, idcard, sceneCode, CommonUtil.bitmapToString(picture));
            runOnUiThread(() -> {
                hideLoading();
                answer(result);
            });
        }, TAG).start();
    }

    private static FaceValidationResultEvent send(String username, String idcard, String sceneCode, String image) {
        try {
            JSONObject body = new JSONObject();
            body.put("username", username);
            body.put("idcard", idcard);
            body.put("sceneCode", sceneCode);
            body.put("image", image);
            String url = HttpUtils.concatAPItoDomain(FACE_CHECK_API, FaceValidate.getBaseUrl());
            Request request = new Request.Builder().url(url).post(RequestBody.create(body.toString(), JSON)).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                JSONObject answer = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
                if (response.isSuccessful() && answer.optBoolean("success")) {
                    return new FaceValidationResultEvent(true, answer.optString("message"), answer);
                }
                return new FaceValidationResultEvent(false, answer.optString("message", "人脸验证失败"), null);
            }
        } catch (Exception e) {
            CorpLog.e(TAG, "face check failed", e);
            return new FaceValidationResultEvent(false, "网络请求失败", null);
        }
    }

    private void answer(FaceValidationResultEvent result) {
        if (answered) {
            return;
        }
        answered = true;
        EventBus.getDefault().post(result);
        setResult(result.isSuccess() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
