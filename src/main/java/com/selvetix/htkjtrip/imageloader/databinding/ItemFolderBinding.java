/*
 * Gives typed access to the views of the item_folder layout. `inflate` builds the layout without
 * attaching it, adds it to the parent only on request, and hands it to `bind`. `bind` looks up
 * each required child by id and builds the instance, or throws if one is absent. The root layout
 * is reachable both through `getRoot` and through the public `root` field, which hold the same
 * object.
 */
package com.selvetix.htkjtrip.imageloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvetix.htkjtrip.imageloader.R;

public final class ItemFolderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView tvFolderName;

  @NonNull
  public final TextView tvPictureCount;

  @NonNull
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the call returns the layout's own root rather than the
    // parent; the view is then added by hand below.
    View root = inflater.inflate(R.layout.item_folder, parent, false);
    if (attachToParent) {
      // When `attachToParent` is true, `parent` must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  private ItemFolderBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivThumbnail,
      @NonNull RelativeLayout root, @NonNull TextView tvFolderName,
      @NonNull TextView tvPictureCount) {
    this.rootView = rootView;
    this.ivThumbnail = ivThumbnail;
    this.root = root;
    this.tvFolderName = tvFolderName;
    this.tvPictureCount = tvPictureCount;
  }

  @NonNull
  public static ItemFolderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in `id` before searching, so a break leaves `id` holding the first
    // missing child, which the code after the block reports.
    missingId: {
      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      // Assumes the layout root is a RelativeLayout; any other root type throws ClassCastException
      // here.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.tv_folder_name;
      TextView tvFolderName = ViewBindings.findChildViewById(rootView, id);
      if (tvFolderName == null) {
        break missingId;
      }

      id = R.id.tv_picture_count;
      TextView tvPictureCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPictureCount == null) {
        break missingId;
      }

      return new ItemFolderBinding((RelativeLayout) rootView, ivThumbnail, root, tvFolderName,
          tvPictureCount);
    }
    // `getResourceName` turns the numeric id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
