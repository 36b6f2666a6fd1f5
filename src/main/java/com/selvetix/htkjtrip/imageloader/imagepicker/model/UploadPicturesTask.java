package com.selvetix.htkjtrip.imageloader.imagepicker.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.selvetix.htkjtrip.imageloader.imagepicker.event.DisplayLoadingView;
import com.selvetix.htkjtrip.imageloader.imagepicker.event.OnUploadFinish;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the selected pictures one by one, each as a multipart POST with the field "file", and
 * posts {@link OnUploadFinish} with the server's answers and the number that failed. Blocks, so it
 * runs on a worker thread.
 */
public class UploadPicturesTask {
    private static final MediaType IMAGE = MediaType.parse("image/*");

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    public void uploadPictures(ArrayList<SelectedImageInfo> pictures, String uploadUrl) {
        ArrayList<ImageUploadResponse> uploaded = new ArrayList<>();
        int failCount = 0;
        if (!pictures.isEmpty()) {
            EventBus.getDefault().post(new DisplayLoadingView());
            for (SelectedImageInfo picture : pictures) {
                ImageUploadResponse response = upload(picture, uploadUrl);
                if (response != null) {
                    uploaded.add(response);
                } else {
                    failCount++;
                }
            }
        }
        EventBus.getDefault().post(new OnUploadFinish(uploaded, failCount));
    }

    /** The server's answer, or null when the picture could not be uploaded. */
    private ImageUploadResponse upload(SelectedImageInfo picture, String url) {
        File file = new File(picture.getPath());
        String name = TextUtils.isEmpty(picture.getDisplayName()) ? file.getName() : picture.getDisplayName();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(file, IMAGE))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            ImageUploadResponse answer = new Gson().fromJson(response.body().string(), ImageUploadResponse.class);
            return answer == null || TextUtils.isEmpty(answer.getData()) ? null : answer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
