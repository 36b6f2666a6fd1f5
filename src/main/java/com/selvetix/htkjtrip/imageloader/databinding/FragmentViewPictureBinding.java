/*
 * Binds the picture-viewing layout, a RelativeLayout root holding a divider, a ViewPager, a
 * thumbnail RecyclerView and included bottom and title bars. bind checks these five ids in
 * declaration order and wraps each included root in its own binding as soon as it is found. On the
 * first miss it throws a NullPointerException carrying that id's resource name.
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
import androidx.viewpager.widget.ViewPager;

import com.selvetix.htkjtrip.imageloader.R;

public final class FragmentViewPictureBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ViewPager pagerPicture;

  @NonNull
  public final RecyclerView rvThumbnail;

  @NonNull
  public final ImageloaderLayoutBottomBinding viewPictureBottom;

  @NonNull
  public final ImageloaderLayoutTitleBinding viewPictureTitle;

  private FragmentViewPictureBinding(@NonNull RelativeLayout rootView, @NonNull View divider,
      @NonNull ViewPager pagerPicture, @NonNull RecyclerView rvThumbnail,
      @NonNull ImageloaderLayoutBottomBinding viewPictureBottom,
      @NonNull ImageloaderLayoutTitleBinding viewPictureTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.pagerPicture = pagerPicture;
    this.rvThumbnail = rvThumbnail;
    this.viewPictureBottom = viewPictureBottom;
    this.viewPictureTitle = viewPictureTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewPictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes layout parameters only; attaching, when requested, happens in the
    // next step and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_view_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewPictureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.divider;
      // divider is bound as a plain View, so any widget under that id is accepted. The typed
      // lookups for the pager and thumbnail list below fail with ClassCastException if the layout
      // puts a different widget under those ids.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.pager_picture;
      ViewPager pagerPicture = ViewBindings.findChildViewById(rootView, id);
      if (pagerPicture == null) {
        break missingId;
      }

      id = R.id.rv_thumbnail;
      RecyclerView rvThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (rvThumbnail == null) {
        break missingId;
      }

      id = R.id.view_picture_bottom;
      View viewPictureBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewPictureBottom == null) {
        break missingId;
      }
      // A view missing inside the bottom bar surfaces from ImageloaderLayoutBottomBinding.bind
      // before view_picture_title is looked up. For example, with btn_finish present but tv_browse
      // and view_picture_title both absent, the message names tv_browse.
      ImageloaderLayoutBottomBinding binding_viewPictureBottom = ImageloaderLayoutBottomBinding.bind(viewPictureBottom);

      id = R.id.view_picture_title;
      View viewPictureTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewPictureTitle == null) {
        break missingId;
      }
      ImageloaderLayoutTitleBinding binding_viewPictureTitle = ImageloaderLayoutTitleBinding.bind(viewPictureTitle);

      // The root must be a RelativeLayout, or this cast throws ClassCastException before the
      // binding is built.
      return new FragmentViewPictureBinding((RelativeLayout) rootView, divider, pagerPicture,
          rvThumbnail, binding_viewPictureBottom, binding_viewPictureTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
