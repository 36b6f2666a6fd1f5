/*
 * Binds the bottom bar layout, a RelativeLayout root with a Button and a TextView; the gallery and
 * picture-viewing bindings reuse it by calling bind on their included root. bind looks up
 * btn_finish and then tv_browse, and throws a NullPointerException naming the first one absent.
 */
package com.selvetix.htkjtrip.imageloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvetix.htkjtrip.imageloader.R;

public final class ImageloaderLayoutBottomBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnFinish;

  @NonNull
  public final TextView tvBrowse;

  private ImageloaderLayoutBottomBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnFinish, @NonNull TextView tvBrowse) {
    this.rootView = rootView;
    this.btnFinish = btnFinish;
    this.tvBrowse = tvBrowse;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageloaderLayoutBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageloaderLayoutBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation leaves the root unattached; when attachToParent is true the root is added to the
    // parent below, so the parent must not be null.
    View root = inflater.inflate(R.layout.imageloader_layout_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageloaderLayoutBottomBinding bind(@NonNull View rootView) {
    // Tracks the id being checked. If btn_finish exists but tv_browse does not, the break leaves
    // id at R.id.tv_browse and the message names that resource.
    int id;
    missingId: {
      id = R.id.btn_finish;
      Button btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.tv_browse;
      TextView tvBrowse = ViewBindings.findChildViewById(rootView, id);
      if (tvBrowse == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ImageloaderLayoutBottomBinding((RelativeLayout) rootView, btnFinish, tvBrowse);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
