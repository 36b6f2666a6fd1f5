/*
 * Wraps the camera picker layout, whose root is a LinearLayout, and keeps direct references to
 * five views inside it. The inflate overloads build the view tree and pass it to bind. bind looks
 * the views up in a fixed order and stops at the first one missing, reporting its resource name in
 * a NullPointerException.
 */
package com.selvetix.htkjtrip.imageloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvetix.htkjtrip.imageloader.R;

public final class ActivityCameraPickerBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, which returns it typed as LinearLayout rather than as a
   * plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgFacePhoto1;

  @NonNull
  public final TextView ivClose;

  @NonNull
  public final FrameLayout mainContainer;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView sureToTakePic;

  private ActivityCameraPickerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgFacePhoto1, @NonNull TextView ivClose,
      @NonNull FrameLayout mainContainer, @NonNull PreviewView previewView,
      @NonNull TextView sureToTakePic) {
    this.rootView = rootView;
    this.imgFacePhoto1 = imgFacePhoto1;
    this.ivClose = ivClose;
    this.mainContainer = mainContainer;
    this.previewView = previewView;
    this.sureToTakePic = sureToTakePic;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attach lets a non-null parent supply layout parameters, while bind still
    // receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_camera_picker, parent, false);
    // When attachToParent is true the parent is dereferenced here, so a null parent ends in a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraPickerBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that after a break the message names the first missing
    // view. For example, if imgFacePhoto1 is found but iv_close is not, id is still R.id.iv_close
    // when the throw runs.
    int id;
    missingId: {
      id = R.id.imgFacePhoto1;
      ImageView imgFacePhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (imgFacePhoto1 == null) {
        break missingId;
      }

      id = R.id.iv_close;
      TextView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.main_container;
      FrameLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.sure_to_take_pic;
      TextView sureToTakePic = ViewBindings.findChildViewById(rootView, id);
      if (sureToTakePic == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails here with ClassCastException
      // instead of the missing-view message.
      return new ActivityCameraPickerBinding((LinearLayout) rootView, imgFacePhoto1, ivClose,
          mainContainer, previewView, sureToTakePic);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
