/*
 * Handles an image-picker request from a web page. execute reads the request into a CameraOption
 * and an optional size object and third-party object, checks camera permission and storage, and
 * then dispatchCamera stores the option and target size and starts the ImagePicker. The picker
 * callback decodes the first chosen file at a reduced sample size, can scale it to the requested
 * width and height, and compressImage encodes it as JPEG. With an upload address the JPEG is
 * written to a cache file and uploaded, and the result comes back through onSuccess or onFailure;
 * without one, a base64 data URI is returned directly. Per-request state lives in instance fields
 * set by execute and dispatchCamera, so each request overwrites the last one's settings.
 */
package com.selvetix.htkjtrip.model.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.ActivityStack;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.permission.IPermissionCallBack;
import com.selvetix.htkjtrip.corpfoundation.permission.PermissionUtil;
import com.selvetix.htkjtrip.corpfoundation.permission.RationaleType;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.imageloader.imagepicker.model.ImageUploadResponse;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.model.component.ImagePicker;
import com.selvetix.htkjtrip.model.dto.CameraOption;
import com.selvetix.htkjtrip.model.http.extension.HttpUtils;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.model.protocol.ImagePickerCallback;
import com.selvetix.htkjtrip.model.protocol.OnUploadFinishListener;
import com.selvetix.htkjtrip.ui.activity.WebViewActivity;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.ui.widget.CTLoadingView;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.UploadUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.travel.crec.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance from genInstance serves requests. It is also the upload listener passed to
 * UploadUtil, so upload results come back to onSuccess and onFailure here.
 */
public class CorpCameraNavigator extends MessageHandler implements OnUploadFinishListener {

    public static CorpCameraNavigator instance = null;

    /**
     * Receives the picker result and uses only the first image. A missing file or a bitmap that
     * cannot be decoded, including after running out of memory, ends the request with Fail.
     */
    private ImagePickerCallback imagePickerCallback = new ImagePickerCallback() {
        @Override
        public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> imageInfos) {
            if(!IOUtils.isListEmpty(imageInfos)){
                File cacheImg = new File(imageInfos.get(0).originImagePath);
                if (cacheImg.exists()) {
                    Bitmap cameraBM = getBitmapFromFile(cacheImg);
                    if (cameraBM == null) {
                        finishHandler(ResponseStatusCode.Fail,null);
                        return;
                    }
                    // Width and height stay zero unless the request carried a size object. A zero
                    // on one side keeps that side unchanged in resizeImage.
                    if(width != 0 || height != 0){
                        cameraBM = resizeImage(cameraBM,width,height);
                    }
                    compressImage(cameraBM);
                } else {
                    finishHandler(ResponseStatusCode.Fail,null);
                }
            }
        }

        @Override
        public void onPickCancel() {
            finishHandler(ResponseStatusCode.Cancel,null);
        }

        @Override
        public void onPickFailed() {
            finishHandler(ResponseStatusCode.Fail,null);
        }
    };

    /**
     * Needs a current activity, because its content view hosts the loading indicator;
     * dispatchCamera later rebuilds the indicator for whichever activity is current then.
     */
    private CorpCameraNavigator() {
        Activity activity = CorpEngine.currentActivity();
        imagePicker = new ImagePicker();
        loadingView = new CTLoadingView((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content), activity, null);
    }


    private void compressImage(Bitmap cameraBM) {
        try {
            // On the upload path the indicator stays up until onSuccess or onFailure hides it; the
            // inline path and the exception handler hide it here.
            loadingView.updateLoading(true, true);
            if (!TextUtils.isEmpty(option.getUpload())) {
                // Writes to the same cache file, set by execute, on every upload, at the JPEG
                // quality taken from the request option.
                File file = new File(corpFilePath);
                FileOutputStream fos = new FileOutputStream(file);
                cameraBM.compress(Bitmap.CompressFormat.JPEG, option.getQuality(), fos);
                fos.flush();
                fos.close();
                String uploadUrl = option.getUpload();
                // An address that does not start with http is treated as relative and joined to
                // the home location's domain; the result is stored on the engine for the uploader.
                if (!uploadUrl.startsWith("http") && !uploadUrl.startsWith("https")) {
                    CorpEngine.getInstance().noteUploadUrl = HttpUtils.concatAPItoDomain(uploadUrl, CorpEngine.homeLocation().toString());
                } else {
                    CorpEngine.getInstance().noteUploadUrl = uploadUrl;
                }
                // The file goes out together with width, height and the third-party object, and
                // the outcome returns through the OnUploadFinishListener methods of this object.
                UploadUtil.handleCameraOption(file, CorpCameraNavigator.this,width,height,thirdPartyExtraObject);
            } else {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                cameraBM.compress(Bitmap.CompressFormat.JPEG, option.getQuality(), bao);
                bao.flush();
                bao.close();
                byte[] byteArray = bao.toByteArray();
                // Unregisters this handler key before returning the data URI, as onSuccess also
                // does after an upload succeeds.
                Leoma.getInstance().removeHandlerFromMap("NativeScene.image_picker");
                finishHandler(ResponseStatusCode.Success, "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT));
                loadingView.updateLoading(false, true);
            }
        } catch (Exception e) {
            // Any write or encode failure hides the indicator and reports Fail.
            e.printStackTrace();
            loadingView.updateLoading(false, true);
            finishHandler(ResponseStatusCode.Fail, null);
        }
    }

    /**
     * Falls back to a fresh CameraOption when none is set. Source 1 needs an enabled camera, and
     * sources 0 and 2 need a readable SD card; otherwise the request gets Deny. Other values start
     * nothing, but execute first limits source to the range 0 to 2.
     */
    private void doDispatch() {
        if (option == null)
            option = new CameraOption();
        switch (option.getSource()) {
            case 1:
                if (DeviceUtils.isCameraEnabled(CorpConfig.appContext)) {
                    imagePicker.startMediaEngine(option, imagePickerCallback);
                } else {
                    finishHandler(ResponseStatusCode.Deny, null);
                }
                break;
            case 2:
            case 0:
                if (DeviceUtils.isSDCardReadable()) {
                    imagePicker.startMediaEngine(option, imagePickerCallback);
                } else {
                    finishHandler(ResponseStatusCode.Deny, null);
                }
                break;
        }
    }

    /**
     * Creates the shared instance lazily on the first call; later calls return the same object
     * with its fields left over from the last request.
     */
    public static CorpCameraNavigator genInstance() {
        if (instance == null) {
            instance = new CorpCameraNavigator();
        }
        return instance;
    }


    /**
     * Closes any pipe left by the previous request before keeping the new one, and resets width
     * and height to zero so an earlier size never carries over. Size values are copied into the
     * option because getBitmapFromFile reads them for subsampling. A failure, such as a width that
     * is not an integer, ends the request with Fail.
     */
    public void dispatchCamera(CameraOption option, PipedOutputStream requestPip) {
        try {
            Activity activity = CorpEngine.currentActivity();
            loadingView = new CTLoadingView((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content), activity, null);
            if (this.requestPip != null) {
                this.requestPip.flush();
                this.requestPip.close();
            }
            this.option = option;
            this.requestPip = requestPip;
            width = 0;
            height = 0;
            if(sizeObject != null){
                if(sizeObject.has("width")){
                    width = sizeObject.getInt("width");
                }
                if(sizeObject.has("height")){
                    height = sizeObject.getInt("height");
                }
                option.setWidth(width);
                option.setHeight(height);
            }
            doDispatch();
        } catch (Exception e) {
            e.printStackTrace();
            finishHandler(ResponseStatusCode.Fail, null);
        }
    }

    @Override
    public Object execute() {
        super.execute();
        if (!AppUtils.checkPermission(Manifest.permission.CAMERA)) {
            // If permission was asked for before and is still missing, the request gets Deny
            // without a new prompt. Otherwise the permission is requested, and on a full grant the
            // same interaction data goes again to the same web view, so execute runs from the
            // start. A refusal sends nothing more.
            if (Leoma.getInstance().isPermissionChecked(Manifest.permission.CAMERA)) {
                finishHandler(ResponseStatusCode.Deny, null);
                return null;
            } else {
                PermissionUtil.requestPermissions(ActivityStack.Instance().curr(), new IPermissionCallBack() {
                    @Override
                    public void onPermissionsGranted(boolean allGranted, List<String> rejectedPermissions) {
                        if (allGranted) {
                            Leoma.getInstance().LeomaInterActionDispatcher(interactionData,webView);
                        }
                    }
                }, new RationaleType[]{RationaleType.CAMERA}, new String[]{Manifest.permission.CAMERA});
                Leoma.getInstance().removeHandlerFromMap("NativeScene.image_picker");
                return null;
            }
        }
        String dataJson = JsonUtils.toJson(interactionData.getData());
        final CameraOption data = JsonUtils.fromJson(dataJson, CameraOption.class);

        try {
            JSONObject dataObject = new JSONObject(dataJson);
            // Missing keys reset these fields to null, so a size or third-party object from an
            // earlier request does not carry over.
            if(dataObject.has("size")){
                sizeObject = dataObject.getJSONObject("size");
            } else {
                sizeObject = null;
            }
            if(dataObject.has("thirdPartyExtraData")){
                thirdPartyExtraObject = dataObject.getJSONObject("thirdPartyExtraData");
            }else {
                thirdPartyExtraObject = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A source outside 0 to 2 falls back to 0, so for example 5 or -1 becomes 0.
        if (data.getSource() < 0 || data.getSource() > 2) {
            data.setSource(0);
        }

        // errorType 100 is returned for a camera request when the camera is not enabled, and
        // errorType 101 below for a non-camera request without mounted storage.
        if (data.getSource() == 1
                && !DeviceUtils.isCameraEnabled(CorpConfig.appContext)) {
            JsonObject obj = new JsonObject();
            obj.addProperty("errorType", 100);
            return finishHandler(ResponseStatusCode.Error, obj);
        }

        if (data.getSource() == 1
                || DeviceUtils.isSDCardMounted()) {
            // Camera requests go ahead even without mounted storage. The temp path is set first
            // because compressImage writes to it on the upload path.
            corpFilePath = CorpConfig.CACHE_FOLDER + File.separator + "temp.jpg";
            dispatchCamera(data, outStream);
            return null;
        } else {
            JsonObject obj = new JsonObject();
            obj.addProperty("errorType", 101);
            return finishHandler(ResponseStatusCode.Error, obj);
        }
    }

    /**
     * Decodes twice. The first pass uses inJustDecodeBounds to read the image size without loading
     * pixels. The second decodes with inSampleSize set to the larger of the two integer ratios
     * between image and requested size, never below 1. For example, a 4000x3000 file with
     * requested width 1000 and height 0 gives ratios 4 and 1, so it decodes at sample size 4. With
     * no requested size it decodes at full size.
     */
    public Bitmap getBitmapFromFile(File tempFile) {
        Bitmap m = null;
        try {
            if (tempFile != null && tempFile.exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(tempFile.getPath(), opts);
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = 1;
                if (option.getWidth() > 0 || option.getHeight() > 0) {
                    int widthRatio;
                    if (option.getWidth() <= 0) {
                        widthRatio = 1;
                    } else {
                        widthRatio = opts.outWidth / option.getWidth();
                    }
                    int heightRatio;
                    if (option.getHeight() <= 0) {
                        heightRatio = 1;
                    } else {
                        heightRatio = opts.outHeight / option.getHeight();
                    }
                    if (widthRatio > heightRatio) {
                        opts.inSampleSize = widthRatio >= 1 ? widthRatio
                                : 1;
                    } else {
                        opts.inSampleSize = heightRatio >= 1 ? heightRatio
                                : 1;
                    }
                }
                m = BitmapFactory.decodeFile(tempFile.getPath(), opts);
            }
        } catch (OutOfMemoryError e) {
            // On out-of-memory it shows a toast through JavaScript in the current web view, if the
            // current activity is a WebViewActivity, and returns null.
            Context context = CorpEngine.currentActivity();
            if (context instanceof WebViewActivity) {
                WebViewComponent webViewFragment = CorpBusinessNavigator.getInstance().currentWV();
                if(webViewFragment != null){
                    webViewFragment.executeJS("fw.Toast(\"" + context.getResources().getString(R.string.oom_notice) + "\")", null);
                }
            }
        }
        return m;
    }

    @Override
    public void onFailure() {
        loadingView.updateLoading(false, true);
        finishHandler(ResponseStatusCode.Fail, null);
    }

    @Override
    public void onSuccess(String result) {
        CorpLog.d("uploadNoteAttachment",result);
        loadingView.updateLoading(false, true);
        if (!TextUtils.isEmpty(result)) {
            try {
                ImageUploadResponse response = JsonUtils.fromJson(result, new TypeToken<ImageUploadResponse>() {});
                Object data = response;
                ResponseStatusCode statusCode = ResponseStatusCode.Success;
                if (!TextUtils.isEmpty(response.getData())) {
                    data = response.getData();
                }
                finishHandler(statusCode, data);
                Leoma.getInstance().removeHandlerFromMap("NativeScene.image_picker");
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finishHandler(ResponseStatusCode.Fail, null);
    }

    //缩放图片
    public Bitmap resizeImage(Bitmap bitmap, int w, int h)
    {

        Bitmap BitmapOrg = bitmap;
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        // Each side is scaled on its own, so the aspect ratio can change: a 400x300 bitmap with w
        // 200 and h 0 gives scales 0.5 and 1.0 and a 200x300 result.
        int newWidth = w == 0 ? width : w;
        int newHeight = h == 0 ? height : h;

        float scaleWidth = ((float)newWidth) / width;
        float scaleHeight = ((float)newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
                height, matrix, true);

        return resizedBitmap;

    }

    private ImagePicker imagePicker;
    /**
     * Output pipe of the current request, closed when the next request is dispatched.
     */
    private PipedOutputStream requestPip = null;
    /**
     * Option of the current request; getBitmapFromFile reads its width and height, and
     * compressImage reads its quality and upload address.
     */
    private CameraOption option = null;
    private CTLoadingView loadingView;
    /**
     * Cache path of temp.jpg, set by execute before dispatch.
     */
    private String corpFilePath;

    //根据dataJson赋值
    private int width;
    /**
     * Requested output height; 0 keeps the decoded height.
     */
    private int height;
    /**
     * Optional thirdPartyExtraData object from the request, handed to the uploader; null when
     * absent.
     */
    private JSONObject thirdPartyExtraObject;
    /**
     * Optional size object from the request, read by dispatchCamera for width and height.
     */
    private JSONObject sizeObject;

    public final static int CAMERA_OPTION_NOTE = 1101;
}
