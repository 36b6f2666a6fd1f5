package com.selvetix.htkjtrip.model.protocol;

import com.selvetix.htkjtrip.model.component.ImagePicker;

import java.util.ArrayList;

/**
 * Outcome of one ImagePicker run.
 */
public interface ImagePickerCallback {
    void onPickSuccess(ArrayList<ImagePicker.ImageInfo> imageInfos);

    void onPickCancel();

    void onPickFailed();
}
