/*
 * Gives typed access to the item_thumbnail layout, whose LinearLayout root holds a single required
 * ImageView. `inflate` creates the view detached, optionally adds it to a parent, and passes it to
 * `bind`. `bind` fails with a NullPointerException naming the id when the image view is absent.
 */
package com.selvetix.htkjtrip.imageloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvetix.htkjtrip.imageloader.R;

public final class ItemThumbnailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public static ItemThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the return value as the LinearLayout root instead of the
    // parent.
    View root = inflater.inflate(R.layout.item_thumbnail, parent, false);
    if (attachToParent) {
      // A null `parent` with `attachToParent` true is not allowed.
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  private ItemThumbnailBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivThumbnail,
      @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.ivThumbnail = ivThumbnail;
    this.root = root;
  }

  @NonNull
  public static ItemThumbnailBinding bind(@NonNull View rootView) {
    int id;
    // `id` is set before the lookup so the block's exit path can name the view that was not found.
    missingId: {
      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout; another type throws ClassCastException.
      LinearLayout root = (LinearLayout) rootView;

      return new ItemThumbnailBinding((LinearLayout) rootView, ivThumbnail, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
