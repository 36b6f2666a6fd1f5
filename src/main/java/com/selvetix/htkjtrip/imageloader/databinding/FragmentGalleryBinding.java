/*
 * Binds the gallery layout: a RelativeLayout root with an included bottom bar, an included title
 * bar and a RecyclerView. bind resolves them in that order and wraps the two included roots in
 * ImageloaderLayoutBottomBinding and ImageloaderLayoutTitleBinding instances. It throws a
 * NullPointerException naming the first id it cannot find.
 */
package com.selvetix.htkjtrip.imageloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvetix.htkjtrip.imageloader.R;

public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Included layouts are kept as their own bindings, giving typed access to the bottom bar's
   * button and text and to the title bar's controls.
   */
  @NonNull
  public final ImageloaderLayoutBottomBinding galleryBottom;

  @NonNull
  public final ImageloaderLayoutTitleBinding galleryTitle;

  @NonNull
  public final RecyclerView rvPicture;

  private FragmentGalleryBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageloaderLayoutBottomBinding galleryBottom,
      @NonNull ImageloaderLayoutTitleBinding galleryTitle, @NonNull RecyclerView rvPicture) {
    this.rootView = rootView;
    this.galleryBottom = galleryBottom;
    this.galleryTitle = galleryTitle;
    this.rvPicture = rvPicture;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; a true attachToParent adds the root to the parent afterwards,
    // which requires the parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gallery_bottom;
      View galleryBottom = ViewBindings.findChildViewById(rootView, id);
      if (galleryBottom == null) {
        break missingId;
      }
      // The nested bind runs at once, so a view missing inside the bottom bar is reported by that
      // class before gallery_title or rv_picture are checked.
      ImageloaderLayoutBottomBinding binding_galleryBottom = ImageloaderLayoutBottomBinding.bind(galleryBottom);

      id = R.id.gallery_title;
      View galleryTitle = ViewBindings.findChildViewById(rootView, id);
      if (galleryTitle == null) {
        break missingId;
      }
      ImageloaderLayoutTitleBinding binding_galleryTitle = ImageloaderLayoutTitleBinding.bind(galleryTitle);

      id = R.id.rv_picture;
      RecyclerView rvPicture = ViewBindings.findChildViewById(rootView, id);
      if (rvPicture == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with ClassCastException.
      return new FragmentGalleryBinding((RelativeLayout) rootView, binding_galleryBottom,
          binding_galleryTitle, rvPicture);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
