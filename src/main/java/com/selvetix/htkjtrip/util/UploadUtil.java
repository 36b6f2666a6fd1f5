package com.selvetix.htkjtrip.util;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.model.protocol.OnUploadFinishListener;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the camera's picture to CorpEngine.getInstance().noteUploadUrl.
 */
public class UploadUtil {
    private static final String TAG = "UploadUtil";
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * POSTs multipart form data: the picture as part "file", its "width" and "height", and every
     * field of thirdPartyExtra; with the web views' cookies of the address. The listener hears,
     * on the main thread, onSuccess(body) for HTTP 2xx and onFailure() otherwise.
     */
    public static void handleCameraOption(File file, final OnUploadFinishListener listener, int width, int height,
                                          JSONObject thirdPartyExtra) {
        String url = CorpEngine.getInstance().noteUploadUrl;
        if (TextUtils.isEmpty(url) || file == null || !file.exists()) {
            finish(listener, null);
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")))
                .addFormDataPart("width", String.valueOf(width))
                .addFormDataPart("height", String.valueOf(height));
        if (thirdPartyExtra != null) {
            Iterator<String> keys = thirdPartyExtra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                body.addFormDataPart(key, thirdPartyExtra.optString(key));
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookie)) {
                request.header("Cookie", cookie);
            }
        } catch (Exception e) {
            CorpLog.w(TAG, "no web view cookies: " + e.getMessage());
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CorpLog.e(TAG, "upload failed", e);
                finish(listener, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    finish(listener, response.isSuccessful() && response.body() != null ? response.body().string() : null);
                } catch (IOException e) {
                    CorpLog.e(TAG, "upload failed", e);
                    finish(listener, null);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * A null result is a failure.
     */
    private static void finish(final OnUploadFinishListener listener, final String result) {
        if (listener == null) {
            return;
        }
        CorpContextHolder.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onFailure();
                } else {
                    listener.onSuccess(result);
                }
            }
        });
    }
}
