/*
 * Binds the title bar layout, a RelativeLayout root holding two ImageButtons, an inner
 * RelativeLayout and two TextViews. The folder, gallery and picture-viewing bindings reuse it as
 * their nested title binding. bind looks the five views up in a fixed order and throws a
 * NullPointerException with the resource name of the first one missing. A view that is found but
 * has the wrong widget type fails with ClassCastException at its assignment.
 */
package com.selvetix.htkjtrip.imageloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvetix.htkjtrip.imageloader.R;

public final class ImageloaderLayoutTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnTitleBack;

  @NonNull
  public final ImageButton btnTitleBarFunction;

  /**
   * Typed as RelativeLayout, so the view under R.id.layout_cancel must be that class or a subclass
   * for bind to succeed.
   */
  @NonNull
  public final RelativeLayout layoutCancel;

  @NonNull
  public final TextView tvTitleBack;

  @NonNull
  public final TextView tvTitleBarTitle;

  private ImageloaderLayoutTitleBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnTitleBack, @NonNull ImageButton btnTitleBarFunction,
      @NonNull RelativeLayout layoutCancel, @NonNull TextView tvTitleBack,
      @NonNull TextView tvTitleBarTitle) {
    this.rootView = rootView;
    this.btnTitleBack = btnTitleBack;
    this.btnTitleBarFunction = btnTitleBarFunction;
    this.layoutCancel = layoutCancel;
    this.tvTitleBack = tvTitleBack;
    this.tvTitleBarTitle = tvTitleBarTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageloaderLayoutTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageloaderLayoutTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation, so passing true with a null parent throws
    // a NullPointerException.
    View root = inflater.inflate(R.layout.imageloader_layout_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageloaderLayoutTitleBinding bind(@NonNull View rootView) {
    // Example: with btn_title_back, btn_title_bar_function and layout_cancel present but
    // tv_title_back absent, the block breaks with id equal to R.id.tv_title_back, and
    // tv_title_bar_title is never checked.
    int id;
    missingId: {
      id = R.id.btn_title_back;
      ImageButton btnTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (btnTitleBack == null) {
        break missingId;
      }

      id = R.id.btn_title_bar_function;
      ImageButton btnTitleBarFunction = ViewBindings.findChildViewById(rootView, id);
      if (btnTitleBarFunction == null) {
        break missingId;
      }

      id = R.id.layout_cancel;
      RelativeLayout layoutCancel = ViewBindings.findChildViewById(rootView, id);
      if (layoutCancel == null) {
        break missingId;
      }

      id = R.id.tv_title_back;
      TextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      id = R.id.tv_title_bar_title;
      TextView tvTitleBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBarTitle == null) {
        break missingId;
      }

      // The RelativeLayout cast applies to the root passed in; layoutCancel's type was already
      // enforced at its own lookup.
      return new ImageloaderLayoutTitleBinding((RelativeLayout) rootView, btnTitleBack,
          btnTitleBarFunction, layoutCancel, tvTitleBack, tvTitleBarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
