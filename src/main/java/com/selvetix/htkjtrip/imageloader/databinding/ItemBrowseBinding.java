/*
 * Binds a one-view item layout: a RelativeLayout root wrapping a RecyclablePhotoView found under
 * R.id.page_image. inflate builds the tree, and bind checks for that single view, throwing a
 * NullPointerException with its resource name if it is absent.
 */
package com.selvetix.htkjtrip.imageloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvetix.htkjtrip.imageloader.R;
import com.selvetix.htkjtrip.imageloader.imagepicker.ui.RecyclablePhotoView;

public final class ItemBrowseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed lookup: a view under page_image that is not a RecyclablePhotoView fails with
   * ClassCastException rather than with the missing-view message.
   */
  @NonNull
  public final RecyclablePhotoView pageImage;

  private ItemBrowseBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclablePhotoView pageImage) {
    this.rootView = rootView;
    this.pageImage = pageImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; a true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBrowseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.page_image;
      RecyclablePhotoView pageImage = ViewBindings.findChildViewById(rootView, id);
      if (pageImage == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new ItemBrowseBinding((RelativeLayout) rootView, pageImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
