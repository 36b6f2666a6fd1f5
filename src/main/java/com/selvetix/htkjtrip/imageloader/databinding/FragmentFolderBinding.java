/*
 * Binds the folder screen layout, a LinearLayout root holding an included title bar and a
 * RecyclerView. bind finds the title view and wraps it with ImageloaderLayoutTitleBinding.bind,
 * which checks the views inside it as well, then finds the RecyclerView. The first absent id ends
 * in a NullPointerException that names it.
 */
package com.selvetix.htkjtrip.imageloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvetix.htkjtrip.imageloader.R;

public final class FragmentFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Stored as a nested binding rather than a raw view, so callers reach the title bar's buttons
   * and texts through its fields.
   */
  @NonNull
  public final ImageloaderLayoutTitleBinding folderTitle;

  @NonNull
  public final RecyclerView rvFolder;

  private FragmentFolderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageloaderLayoutTitleBinding folderTitle, @NonNull RecyclerView rvFolder) {
    this.rootView = rootView;
    this.folderTitle = folderTitle;
    this.rvFolder = rvFolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout parameters here; attaching happens below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFolderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.folder_title;
      View folderTitle = ViewBindings.findChildViewById(rootView, id);
      if (folderTitle == null) {
        break missingId;
      }
      // Runs before rv_folder is looked up, so a view missing inside the title layout raises the
      // nested binding's exception even when the RecyclerView is also absent.
      ImageloaderLayoutTitleBinding binding_folderTitle = ImageloaderLayoutTitleBinding.bind(folderTitle);

      id = R.id.rv_folder;
      RecyclerView rvFolder = ViewBindings.findChildViewById(rootView, id);
      if (rvFolder == null) {
        break missingId;
      }

      return new FragmentFolderBinding((LinearLayout) rootView, binding_folderTitle, rvFolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
