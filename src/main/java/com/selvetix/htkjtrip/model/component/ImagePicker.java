/*
 * Launches the image picker activity through an ARouter route and carries its result back to a
 * callback. Each instance registers itself in a static map under an id taken from the current time
 * in milliseconds. startMediaEngine stores the callback, registers again and puts the id and
 * camera option in the Bundle. The activity looks the picker up with findInstance and calls one of
 * the three result methods. Each of those removes the entry before calling the callback, so a
 * result reaches the callback at most once per start.
 */
package com.selvetix.htkjtrip.model.component;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.model.dto.CameraOption;
import com.selvetix.htkjtrip.model.protocol.ImagePickerCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ImagePicker {

    public static final String PARAM_PICKER_ID = "PARAM_PICKER_ID";
    public static final String PARAM_CAMERA_OPTION = "PARAM_CAMERA_OPTION";
    /**
     * Lets the picker activity find this object from the id in the Bundle; an entry is removed
     * once its result has been delivered.
     */
    private static HashMap<String, ImagePicker> instances = new HashMap<>();
    private String id;
    private ImagePickerCallback callback;

    public ImagePicker() {
        // The id also names the temp folder; an id of 12345 gives
        // CACHE_FOLDER/temp/pickertemp12345.
        id = Long.toString(System.currentTimeMillis());
         instances.put(id, this);
    }

    public static ImagePicker findInstance(String pickerId) {
        return instances.get(pickerId);
    }

    public String getTempFolderPath(){
        return CorpConfig.CACHE_FOLDER + File.separator + "temp"+ File.separator +"pickertemp" + id;
    }

    private void unregister() {
        // Removes the entry only if it still maps to this object, so another picker registered
        // under the same id keeps its entry.
        if (instances.get(id) == this) {
            instances.remove(id);
        }
    }

    public void onImagePickerCanceled() {
        unregister();
        if (callback != null) {
            callback.onPickCancel();
        }
    }

    public void onImagePickerFailed() {
        unregister();
        if (callback != null) {
            callback.onPickFailed();
        }
    }

    public void onImagePickerSelected(ArrayList<ImageInfo> imageList) {
        unregister();
        if (callback != null) {
            callback.onPickSuccess(imageList);
        }
    }

    public void startMediaEngine(CameraOption option, ImagePickerCallback callback) {
        this.callback = callback;
        // Registers again because an earlier result removed the entry, which lets the same picker
        // be started more than once.
        instances.put(id, this);
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_PICKER_ID, id);
        bundle.putSerializable(PARAM_CAMERA_OPTION, option);
        ARouter.getInstance()
                .build("/UIComponent/ImagePickerActivity")
                .with(bundle)
                .navigation();
    }

    /**
     * Serializable, so lists of it can travel in a Bundle like the camera option. Paths default to
     * empty strings rather than null.
     */
    public static class ImageInfo implements Serializable {
        private static final long serialVersionUID = 1323186001744529729L;
        public String imagePath = "";
        public String thumbnailPath = "";
        public String originImagePath = "";
        public String nativePath = "";
        public String servicePath = "";
        public boolean isFromCamera = false;
    }
}
