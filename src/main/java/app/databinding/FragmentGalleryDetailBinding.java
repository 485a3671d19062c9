/*
 * Gives the gallery detail screen one object holding its FrameLayout root and eighteen child
 * views: navigation and action buttons, date and time texts, video playback controls and the
 * ViewPager2 that pages through items. Callers get an instance from inflate, which inflates the
 * layout and passes its root to bind, or call bind directly on a view tree they already have. bind
 * checks every child before the constructor runs, so a returned instance never holds a null field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import app.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds res/layout/fragment_gallery_detail.xml: a FrameLayout root and its required children.
 */
public final class FragmentGalleryDetailBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView elapsedText;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final ImageView rateButton;

  @NonNull
  public final View rootBackground;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final ImageView toggleUi;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final LinearLayout videoControls;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final ImageView volumeButton;

  public FragmentGalleryDetailBinding(@NonNull FrameLayout rootView, @NonNull ImageView backButton,
      @NonNull LinearLayout bottomBar, @NonNull TextView dateText, @NonNull ImageView deleteButton,
      @NonNull TextView durationText, @NonNull TextView elapsedText, @NonNull TextView emptyText,
      @NonNull ImageView playButton, @NonNull ImageView rateButton, @NonNull View rootBackground,
      @NonNull SeekBar seekBar, @NonNull ImageView shareButton, @NonNull TextView timeText,
      @NonNull ImageView toggleUi, @NonNull LinearLayout topBar,
      @NonNull LinearLayout videoControls, @NonNull ViewPager2 viewPager,
      @NonNull ImageView volumeButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomBar = bottomBar;
    this.dateText = dateText;
    this.deleteButton = deleteButton;
    this.durationText = durationText;
    this.elapsedText = elapsedText;
    this.emptyText = emptyText;
    this.playButton = playButton;
    this.rateButton = rateButton;
    this.rootBackground = rootBackground;
    this.seekBar = seekBar;
    this.shareButton = shareButton;
    this.timeText = timeText;
    this.toggleUi = toggleUi;
    this.topBar = topBar;
    this.videoControls = videoControls;
    this.viewPager = viewPager;
    this.volumeButton = volumeButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own FrameLayout, which
    // bind needs; parent only lends its LayoutParams type.
    View root = inflater.inflate(R.layout.fragment_gallery_detail, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true; a null parent with true fails here with a
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryDetailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by name.
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches the root's descendants but not the root itself, so
      // an ID placed on the root view does not count.
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.elapsedText;
      TextView elapsedText = ViewBindings.findChildViewById(rootView, id);
      if (elapsedText == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.rateButton;
      ImageView rateButton = ViewBindings.findChildViewById(rootView, id);
      if (rateButton == null) {
        break missingId;
      }

      id = R.id.rootBackground;
      // Typed as plain View, so any widget class carrying this ID passes.
      View rootBackground = ViewBindings.findChildViewById(rootView, id);
      if (rootBackground == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.toggleUi;
      ImageView toggleUi = ViewBindings.findChildViewById(rootView, id);
      if (toggleUi == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.videoControls;
      LinearLayout videoControls = ViewBindings.findChildViewById(rootView, id);
      if (videoControls == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // A view of another class with this ID fails the cast to ViewPager2 with ClassCastException,
      // not with the missing-view message.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.volumeButton;
      ImageView volumeButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeButton == null) {
        break missingId;
      }

      return new FragmentGalleryDetailBinding((FrameLayout) rootView, backButton, bottomBar,
          dateText, deleteButton, durationText, elapsedText, emptyText, playButton, rateButton,
          rootBackground, seekBar, shareButton, timeText, toggleUi, topBar, videoControls,
          viewPager, volumeButton);
    }
    // id still holds the lookup that failed, so the message names that view; getResourceName
    // returns package:type/entry form, ending in id/seekBar when the seek bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
