/*
 * Gives typed access to the views of the item_gallery layout: a picture, a selection flag and the
 * section that holds it. `inflate` creates the view detached and optionally adds it to a parent.
 * It then delegates to `bind`, which finds every required child by id or throws naming the first
 * one missing. `getRoot` and the public `root` field return the same RelativeLayout.
 */
package com.selvetix.htkjtrip.imageloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvetix.htkjtrip.imageloader.R;

public final class ItemGalleryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivChooseFlag;

  @NonNull
  public final ImageView ivPicture;

  @NonNull
  public final RelativeLayout rlChooseSection;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public static ItemGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the returned view is the layout root, which `bind` needs; attaching
    // is done manually afterwards.
    View root = inflater.inflate(R.layout.item_gallery, parent, false);
    if (attachToParent) {
      // `parent` must be non-null when `attachToParent` is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  private ItemGalleryBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivChooseFlag,
      @NonNull ImageView ivPicture, @NonNull RelativeLayout rlChooseSection,
      @NonNull RelativeLayout root) {
    this.rootView = rootView;
    this.ivChooseFlag = ivChooseFlag;
    this.ivPicture = ivPicture;
    this.rlChooseSection = rlChooseSection;
    this.root = root;
  }

  @NonNull
  public static ItemGalleryBinding bind(@NonNull View rootView) {
    int id;
    // Children are checked in order (flag, picture, section), and `id` is updated before each
    // search, so the error names the first absent view.
    missingId: {
      id = R.id.iv_choose_flag;
      ImageView ivChooseFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivChooseFlag == null) {
        break missingId;
      }

      id = R.id.iv_picture;
      ImageView ivPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivPicture == null) {
        break missingId;
      }

      id = R.id.rl_choose_section;
      RelativeLayout rlChooseSection = ViewBindings.findChildViewById(rootView, id);
      if (rlChooseSection == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout; otherwise it throws
      // ClassCastException.
      RelativeLayout root = (RelativeLayout) rootView;

      return new ItemGalleryBinding((RelativeLayout) rootView, ivChooseFlag, ivPicture,
          rlChooseSection, root);
    }
    // Reached only by a break above, with `id` still set to the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
