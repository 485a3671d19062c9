/*
 * Holds one video item's views: a FrameLayout root with a TextureView surface, a ProgressBar and
 * an ImageView snapshot. bind resolves the three children in field order and builds the holder
 * only when all are present, so an instance always has every view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds res/layout/item_video.xml: a FrameLayout root and its required children.
 */
public final class ItemVideoBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextureView exoVideoView;

  @NonNull
  public final ProgressBar videoLoadingIcon;

  @NonNull
  public final ImageView videoSnapshot;

  public ItemVideoBinding(@NonNull FrameLayout rootView, @NonNull TextureView exoVideoView,
      @NonNull ProgressBar videoLoadingIcon, @NonNull ImageView videoSnapshot) {
    this.rootView = rootView;
    this.exoVideoView = exoVideoView;
    this.videoLoadingIcon = videoLoadingIcon;
    this.videoSnapshot = videoSnapshot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so the inflated root, not parent,
    // goes to bind; with a parent, the root's layout_ attributes are honoured.
    View root = inflater.inflate(R.layout.item_video, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; true with null throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.exoVideoView;
      // The TextureView is looked up first, so a layout lacking all three children reports
      // exoVideoView.
      TextureView exoVideoView = ViewBindings.findChildViewById(rootView, id);
      if (exoVideoView == null) {
        break missingId;
      }

      id = R.id.videoLoadingIcon;
      ProgressBar videoLoadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoLoadingIcon == null) {
        break missingId;
      }

      id = R.id.videoSnapshot;
      ImageView videoSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (videoSnapshot == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, not the missing-view
      // error.
      return new ItemVideoBinding((FrameLayout) rootView, exoVideoView, videoLoadingIcon,
          videoSnapshot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
