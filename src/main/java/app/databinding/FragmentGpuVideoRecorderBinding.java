/*
 * Wraps the fragment_gpu_video_recorder tree in a holder with its ConstraintLayout root, the
 * focusRect image and glViewContainer, a FrameLayout container. inflate builds the tree and passes
 * it to bind, which alone resolves the children and constructs the holder.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds res/layout/fragment_gpu_video_recorder.xml: a ConstraintLayout root and its required children.
 */
public final class FragmentGpuVideoRecorderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView focusRect;

  @NonNull
  public final FrameLayout glViewContainer;

  public FragmentGpuVideoRecorderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView focusRect, @NonNull FrameLayout glViewContainer) {
    this.rootView = rootView;
    this.focusRect = focusRect;
    this.glViewContainer = glViewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGpuVideoRecorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGpuVideoRecorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false whatever attachToParent says, so bind receives the inflated
    // root rather than parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_gpu_video_recorder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGpuVideoRecorderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.focusRect;
      ImageView focusRect = ViewBindings.findChildViewById(rootView, id);
      if (focusRect == null) {
        break missingId;
      }

      id = R.id.glViewContainer;
      // Because focusRect is checked first, a layout missing both views reports focusRect, not
      // glViewContainer.
      FrameLayout glViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (glViewContainer == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here, after both children were found.
      return new FragmentGpuVideoRecorderBinding((ConstraintLayout) rootView, focusRect,
          glViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
