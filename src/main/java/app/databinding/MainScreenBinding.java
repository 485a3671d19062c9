/*
 * Binds the main_screen layout, a ConstraintLayout root with 37 required children: ImageViews,
 * TextViews including two sets of timer labels, ConstraintLayout and LinearLayout containers, two
 * ViewPager2 pagers, two FrameLayouts and a CircleProgressBar. Both inflate overloads inflate the
 * layout and pass its root to bind. bind resolves each child by ID in a fixed sequence and
 * constructs the binding only after all 37 are found. Otherwise it throws a NullPointerException
 * naming the first absent ID. Every variant of this layout inflated through here must therefore
 * contain all 37 IDs.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.R;
import com.torteren.camera.maker.view.CircleProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainScreenBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final ImageView backButton;

  /**
   * topBar, zoomLayout and footerLayout are ConstraintLayout children found by ID, each distinct
   * from the root ConstraintLayout.
   */
  public final ConstraintLayout topBar;

  public final ImageView shutter;

  public final CircleProgressBar videoProgress;

  public final TextView captureLabelText;

  public final TextView modeText;

  public final ImageView flash;

  public final ImageView ratio;

  public final ImageView timer;

  public final TextView timerOff;

  public final ImageView cameraMode;

  /**
   * The four timer labels and the four ending in Land have separate IDs, and bind requires all
   * eight in the same inflated layout.
   */
  public final TextView timer3;

  public final TextView timer5;

  public final TextView timer10;

  public final TextView timerOffLand;

  public final TextView timer3Land;

  public final TextView timer5Land;

  public final TextView timer10Land;

  public final TextView zoom;

  /**
   * timerPanel and timerPanelLand are separate LinearLayouts, and both are required.
   */
  public final LinearLayout timerPanel;

  public final ImageView toolIcon5;

  public final TextView duration;

  public final ImageView shareIcon;

  public final TextView countdown;

  /**
   * recordTime and recordTimeLand are separate TextViews; like the timer labels, both must be
   * present.
   */
  public final TextView recordTime;

  public final ImageView settings;

  public final ImageView switchCamera;

  public final FrameLayout previewCover;

  public final ViewPager2 cameraPager;

  public final ImageView rightPreviewIcon;

  public final TextView recordTimeLand;

  public final ImageView gallery;

  public final ConstraintLayout zoomLayout;

  public final LinearLayout timerPanelLand;

  public final ConstraintLayout footerLayout;

  public final FrameLayout flashMask;

  /**
   * tabLayout is typed ViewPager2, the same type as cameraPager, and holds the view with ID
   * tabLayout.
   */
  public final ViewPager2 tabLayout;

  /**
   * Takes the root and the 37 children in field order; bind's return must pass them in exactly
   * this order, since many neighbouring parameters share a type, such as the eight timer
   * TextViews, and a swap would still compile.
   */
  public MainScreenBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton,
      @NonNull ConstraintLayout topBar, @NonNull ImageView shutter,
      @NonNull CircleProgressBar videoProgress, @NonNull TextView captureLabelText,
      @NonNull TextView modeText, @NonNull ImageView flash, @NonNull ImageView ratio,
      @NonNull ImageView timer, @NonNull TextView timerOff, @NonNull ImageView cameraMode,
      @NonNull TextView timer3, @NonNull TextView timer5, @NonNull TextView timer10,
      @NonNull TextView timerOffLand, @NonNull TextView timer3Land, @NonNull TextView timer5Land,
      @NonNull TextView timer10Land, @NonNull TextView zoom, @NonNull LinearLayout timerPanel,
      @NonNull ImageView toolIcon5, @NonNull TextView duration, @NonNull ImageView shareIcon,
      @NonNull TextView countdown, @NonNull TextView recordTime, @NonNull ImageView settings,
      @NonNull ImageView switchCamera, @NonNull FrameLayout previewCover,
      @NonNull ViewPager2 cameraPager, @NonNull ImageView rightPreviewIcon, @NonNull TextView recordTimeLand,
      @NonNull ImageView gallery, @NonNull ConstraintLayout zoomLayout,
      @NonNull LinearLayout timerPanelLand, @NonNull ConstraintLayout footerLayout,
      @NonNull FrameLayout flashMask, @NonNull ViewPager2 tabLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.topBar = topBar;
    this.shutter = shutter;
    this.videoProgress = videoProgress;
    this.captureLabelText = captureLabelText;
    this.modeText = modeText;
    this.flash = flash;
    this.ratio = ratio;
    this.timer = timer;
    this.timerOff = timerOff;
    this.cameraMode = cameraMode;
    this.timer3 = timer3;
    this.timer5 = timer5;
    this.timer10 = timer10;
    this.timerOffLand = timerOffLand;
    this.timer3Land = timer3Land;
    this.timer5Land = timer5Land;
    this.timer10Land = timer10Land;
    this.zoom = zoom;
    this.timerPanel = timerPanel;
    this.toolIcon5 = toolIcon5;
    this.duration = duration;
    this.shareIcon = shareIcon;
    this.countdown = countdown;
    this.recordTime = recordTime;
    this.settings = settings;
    this.switchCamera = switchCamera;
    this.previewCover = previewCover;
    this.cameraPager = cameraPager;
    this.rightPreviewIcon = rightPreviewIcon;
    this.recordTimeLand = recordTimeLand;
    this.gallery = gallery;
    this.zoomLayout = zoomLayout;
    this.timerPanelLand = timerPanelLand;
    this.footerLayout = footerLayout;
    this.flashMask = flashMask;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout params are not applied and the view is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching happens through addView below, which throws if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.main_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind also accepts a root inflated elsewhere; it never inflates anything itself.
   */
  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by name.
    int id;
    // Each break leaves the block with id set to the failed lookup's ID; e.g. if backButton and
    // topBar are found but shutter is not, id is R.id.shutter and the lookups after it never run.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, R.id.backButton);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.topBar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, R.id.topBar);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.shutter;
      ImageView shutter = ViewBindings.findChildViewById(rootView, R.id.shutter);
      if (shutter == null) {
        break missingId;
      }

      id = R.id.videoProgress;
      // This assignment casts the generic lookup result to CircleProgressBar, so a view of another
      // class under this ID throws ClassCastException instead of being reported as missing.
      CircleProgressBar videoProgress = ViewBindings.findChildViewById(rootView, R.id.videoProgress);
      if (videoProgress == null) {
        break missingId;
      }

      id = R.id.captureLabelText;
      TextView captureLabelText = ViewBindings.findChildViewById(rootView, R.id.captureLabelText);
      if (captureLabelText == null) {
        break missingId;
      }

      id = R.id.modeText;
      TextView modeText = ViewBindings.findChildViewById(rootView, R.id.modeText);
      if (modeText == null) {
        break missingId;
      }

      // Lookups follow this sequence, not ascending ID order (timerOff comes after timer).
      // When several views are missing, the first in this sequence is the one reported.
      id = R.id.flash;
      ImageView flash = ViewBindings.findChildViewById(rootView, R.id.flash);
      if (flash == null) {
        break missingId;
      }

      id = R.id.ratio;
      ImageView ratio = ViewBindings.findChildViewById(rootView, R.id.ratio);
      if (ratio == null) {
        break missingId;
      }

      id = R.id.timer;
      ImageView timer = ViewBindings.findChildViewById(rootView, R.id.timer);
      if (timer == null) {
        break missingId;
      }

      id = R.id.timerOff;
      TextView timerOff = ViewBindings.findChildViewById(rootView, R.id.timerOff);
      if (timerOff == null) {
        break missingId;
      }

      id = R.id.cameraMode;
      ImageView cameraMode = ViewBindings.findChildViewById(rootView, R.id.cameraMode);
      if (cameraMode == null) {
        break missingId;
      }

      id = R.id.timer3;
      TextView timer3 = ViewBindings.findChildViewById(rootView, R.id.timer3);
      if (timer3 == null) {
        break missingId;
      }

      id = R.id.timer5;
      TextView timer5 = ViewBindings.findChildViewById(rootView, R.id.timer5);
      if (timer5 == null) {
        break missingId;
      }

      id = R.id.timer10;
      TextView timer10 = ViewBindings.findChildViewById(rootView, R.id.timer10);
      if (timer10 == null) {
        break missingId;
      }

      // Adding a required view here means adding a lookup, a field, a constructor parameter and a
      // matching argument in the return below.
      id = R.id.timerOffLand;
      TextView timerOffLand = ViewBindings.findChildViewById(rootView, R.id.timerOffLand);
      if (timerOffLand == null) {
        break missingId;
      }

      id = R.id.timer3Land;
      TextView timer3Land = ViewBindings.findChildViewById(rootView, R.id.timer3Land);
      if (timer3Land == null) {
        break missingId;
      }

      id = R.id.timer5Land;
      TextView timer5Land = ViewBindings.findChildViewById(rootView, R.id.timer5Land);
      if (timer5Land == null) {
        break missingId;
      }

      id = R.id.timer10Land;
      TextView timer10Land = ViewBindings.findChildViewById(rootView, R.id.timer10Land);
      if (timer10Land == null) {
        break missingId;
      }

      // zoom is a TextView, separate from the zoomLayout container looked up later.
      id = R.id.zoom;
      TextView zoom = ViewBindings.findChildViewById(rootView, R.id.zoom);
      if (zoom == null) {
        break missingId;
      }

      id = R.id.timerPanel;
      LinearLayout timerPanel = ViewBindings.findChildViewById(rootView, R.id.timerPanel);
      if (timerPanel == null) {
        break missingId;
      }

      id = R.id.toolIcon5;
      ImageView toolIcon5 = ViewBindings.findChildViewById(rootView, R.id.toolIcon5);
      if (toolIcon5 == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, R.id.duration);
      if (duration == null) {
        break missingId;
      }

      id = R.id.shareIcon;
      ImageView shareIcon = ViewBindings.findChildViewById(rootView, R.id.shareIcon);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.countdown;
      TextView countdown = ViewBindings.findChildViewById(rootView, R.id.countdown);
      if (countdown == null) {
        break missingId;
      }

      id = R.id.recordTime;
      TextView recordTime = ViewBindings.findChildViewById(rootView, R.id.recordTime);
      if (recordTime == null) {
        break missingId;
      }

      id = R.id.settings;
      ImageView settings = ViewBindings.findChildViewById(rootView, R.id.settings);
      if (settings == null) {
        break missingId;
      }

      id = R.id.switchCamera;
      ImageView switchCamera = ViewBindings.findChildViewById(rootView, R.id.switchCamera);
      if (switchCamera == null) {
        break missingId;
      }

      id = R.id.previewCover;
      FrameLayout previewCover = ViewBindings.findChildViewById(rootView, R.id.previewCover);
      if (previewCover == null) {
        break missingId;
      }

      // cameraPager is found by its own ID; tabLayout, the other ViewPager2, is resolved last in
      // the sequence.
      id = R.id.cameraPager;
      ViewPager2 cameraPager = ViewBindings.findChildViewById(rootView, R.id.cameraPager);
      if (cameraPager == null) {
        break missingId;
      }

      id = R.id.rightPreviewIcon;
      ImageView rightPreviewIcon = ViewBindings.findChildViewById(rootView, R.id.rightPreviewIcon);
      if (rightPreviewIcon == null) {
        break missingId;
      }

      id = R.id.recordTimeLand;
      TextView recordTimeLand = ViewBindings.findChildViewById(rootView, R.id.recordTimeLand);
      if (recordTimeLand == null) {
        break missingId;
      }

      id = R.id.gallery;
      ImageView gallery = ViewBindings.findChildViewById(rootView, R.id.gallery);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.zoomLayout;
      ConstraintLayout zoomLayout = ViewBindings.findChildViewById(rootView, R.id.zoomLayout);
      if (zoomLayout == null) {
        break missingId;
      }

      id = R.id.timerPanelLand;
      LinearLayout timerPanelLand = ViewBindings.findChildViewById(rootView, R.id.timerPanelLand);
      if (timerPanelLand == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, R.id.footerLayout);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.flashMask;
      FrameLayout flashMask = ViewBindings.findChildViewById(rootView, R.id.flashMask);
      if (flashMask == null) {
        break missingId;
      }

      // Being last, tabLayout is reported only when every other child was found.
      id = R.id.tabLayout;
      ViewPager2 tabLayout = ViewBindings.findChildViewById(rootView, R.id.tabLayout);
      if (tabLayout == null) {
        break missingId;
      }

      // Every child is non-null here; the root cast is the only remaining failure and throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new MainScreenBinding((ConstraintLayout) rootView, backButton, topBar,
          shutter, videoProgress, captureLabelText, modeText, flash, ratio, timer,
          timerOff, cameraMode, timer3, timer5, timer10, timerOffLand, timer3Land, timer5Land,
          timer10Land, zoom, timerPanel, toolIcon5, duration, shareIcon, countdown,
          recordTime, settings, switchCamera, previewCover, cameraPager, rightPreviewIcon,
          recordTimeLand, gallery, zoomLayout, timerPanelLand, footerLayout, flashMask, tabLayout);
    }
    // getResourceName expands the integer ID of the failed lookup into its full resource name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
