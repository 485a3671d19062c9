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

import com.torteren.camera.maker.view.CircleProgressBar;

import n2.ViewBinding;
import n2.ViewBindings;

/**
 * Holds typed references to the views of one inflated layout, all resolved in bind before
 * construction. Every field is final and filled from a non-null lookup, so callers never need to
 * null-check them.
 */
public final class MainScreenBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final ImageView backButton;

  public final ConstraintLayout headerLayout;

  public final ImageView captureIcon;

  public final CircleProgressBar progressBar;

  public final TextView captureLabelText;

  public final TextView modeText;

  public final ImageView toolIcon1;

  public final ImageView toolIcon2;

  public final ImageView toolIcon3;

  public final TextView toolText1;

  public final ImageView toolIcon4;

  public final TextView toolText2;

  public final TextView toolText3;

  public final TextView toolText4;

  public final TextView toolText5;

  public final TextView toolText6;

  public final TextView toolText7;

  public final TextView toolText8;

  public final TextView toolText9;

  public final LinearLayout toolsLayout;

  public final ImageView toolIcon5;

  public final TextView toolText10;

  public final ImageView shareIcon;

  public final TextView infoText;

  public final TextView statusText;

  public final ImageView settingsIcon;

  public final ImageView switchCameraIcon;

  public final FrameLayout contentFrame;

  public final ViewPager2 contentPager;

  public final ImageView cusIcon;

  public final TextView cusText;

  public final ImageView cusImage;

  public final ConstraintLayout cusLout;

  public final LinearLayout cusToolbar;

  public final ConstraintLayout footerLayout;

  public final FrameLayout footerFrame;

  public final ViewPager2 footerPager;

  /**
   * Takes the root plus 37 children in field order. Many neighbouring parameters share a type
   * (ImageView, TextView), so swapping two arguments still compiles and binds the wrong view. Keep
   * this list, the fields and the call in bind aligned.
   */
  public MainScreenBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton,
      @NonNull ConstraintLayout headerLayout, @NonNull ImageView captureIcon,
      @NonNull CircleProgressBar progressBar, @NonNull TextView captureLabelText,
      @NonNull TextView modeText, @NonNull ImageView toolIcon1, @NonNull ImageView toolIcon2,
      @NonNull ImageView toolIcon3, @NonNull TextView toolText1, @NonNull ImageView toolIcon4,
      @NonNull TextView toolText2, @NonNull TextView toolText3, @NonNull TextView toolText4,
      @NonNull TextView toolText5, @NonNull TextView toolText6, @NonNull TextView toolText7,
      @NonNull TextView toolText8, @NonNull TextView toolText9, @NonNull LinearLayout toolsLayout,
      @NonNull ImageView toolIcon5, @NonNull TextView toolText10, @NonNull ImageView shareIcon,
      @NonNull TextView infoText, @NonNull TextView statusText, @NonNull ImageView settingsIcon,
      @NonNull ImageView switchCameraIcon, @NonNull FrameLayout contentFrame,
      @NonNull ViewPager2 contentPager, @NonNull ImageView cusIcon, @NonNull TextView cusText,
      @NonNull ImageView cusImage, @NonNull ConstraintLayout cusLout,
      @NonNull LinearLayout cusToolbar, @NonNull ConstraintLayout footerLayout,
      @NonNull FrameLayout footerFrame, @NonNull ViewPager2 footerPager) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.headerLayout = headerLayout;
    this.captureIcon = captureIcon;
    this.progressBar = progressBar;
    this.captureLabelText = captureLabelText;
    this.modeText = modeText;
    this.toolIcon1 = toolIcon1;
    this.toolIcon2 = toolIcon2;
    this.toolIcon3 = toolIcon3;
    this.toolText1 = toolText1;
    this.toolIcon4 = toolIcon4;
    this.toolText2 = toolText2;
    this.toolText3 = toolText3;
    this.toolText4 = toolText4;
    this.toolText5 = toolText5;
    this.toolText6 = toolText6;
    this.toolText7 = toolText7;
    this.toolText8 = toolText8;
    this.toolText9 = toolText9;
    this.toolsLayout = toolsLayout;
    this.toolIcon5 = toolIcon5;
    this.toolText10 = toolText10;
    this.shareIcon = shareIcon;
    this.infoText = infoText;
    this.statusText = statusText;
    this.settingsIcon = settingsIcon;
    this.switchCameraIcon = switchCameraIcon;
    this.contentFrame = contentFrame;
    this.contentPager = contentPager;
    this.cusIcon = cusIcon;
    this.cusText = cusText;
    this.cusImage = cusImage;
    this.cusLout = cusLout;
    this.cusToolbar = cusToolbar;
    this.footerLayout = footerLayout;
    this.footerFrame = footerFrame;
    this.footerPager = footerPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater has nothing to build layout params from, so the root's layout_*
   * attributes are dropped until it is added to a container.
   */
  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params generated from it. attachToRoot
    // stays false because attaching would make inflate return the parent, and bind needs the
    // inflated root itself.
    View root = inflater.inflate(2131558428, parent, false);
    // A true attachToParent requires a non-null parent, or addView throws NullPointerException.
    // The root is added before bind, so a missing child still throws with the root already in the
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first absent child, or ClassCastException if the root
   * is not a ConstraintLayout. A partially filled binding is never returned.
   */
  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by name.
    int id;
    // Each failed lookup breaks out of this block. The id variable still holds the ID just tried,
    // which the code after the block turns into a resource name.
    missingId: {
      id = 2131361907;
      ImageView backButton = ViewBindings.findChildViewById(rootView, 2131361907);
      if (backButton == null) {
        break missingId;
      }

      id = 2131361924;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, 2131361924);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131361925;
      ImageView captureIcon = ViewBindings.findChildViewById(rootView, 2131361925);
      if (captureIcon == null) {
        break missingId;
      }

      id = 2131361941;
      CircleProgressBar progressBar = ViewBindings.findChildViewById(rootView, 2131361941);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131361971;
      TextView captureLabelText = ViewBindings.findChildViewById(rootView, 2131361971);
      if (captureLabelText == null) {
        break missingId;
      }

      id = 2131361972;
      TextView modeText = ViewBindings.findChildViewById(rootView, 2131361972);
      if (modeText == null) {
        break missingId;
      }

      // Lookups follow this sequence, not ascending ID order (toolText1 comes after toolIcon3).
      // When several views are missing, the first in this sequence is the one reported.
      id = 2131362116;
      ImageView toolIcon1 = ViewBindings.findChildViewById(rootView, 2131362116);
      if (toolIcon1 == null) {
        break missingId;
      }

      id = 2131362117;
      ImageView toolIcon2 = ViewBindings.findChildViewById(rootView, 2131362117);
      if (toolIcon2 == null) {
        break missingId;
      }

      id = 2131362118;
      ImageView toolIcon3 = ViewBindings.findChildViewById(rootView, 2131362118);
      if (toolIcon3 == null) {
        break missingId;
      }

      id = 2131362106;
      TextView toolText1 = ViewBindings.findChildViewById(rootView, 2131362106);
      if (toolText1 == null) {
        break missingId;
      }

      id = 2131362119;
      ImageView toolIcon4 = ViewBindings.findChildViewById(rootView, 2131362119);
      if (toolIcon4 == null) {
        break missingId;
      }

      id = 2131362107;
      TextView toolText2 = ViewBindings.findChildViewById(rootView, 2131362107);
      if (toolText2 == null) {
        break missingId;
      }

      id = 2131362108;
      TextView toolText3 = ViewBindings.findChildViewById(rootView, 2131362108);
      if (toolText3 == null) {
        break missingId;
      }

      id = 2131362109;
      TextView toolText4 = ViewBindings.findChildViewById(rootView, 2131362109);
      if (toolText4 == null) {
        break missingId;
      }

      id = 2131362110;
      TextView toolText5 = ViewBindings.findChildViewById(rootView, 2131362110);
      if (toolText5 == null) {
        break missingId;
      }

      id = 2131362111;
      TextView toolText6 = ViewBindings.findChildViewById(rootView, 2131362111);
      if (toolText6 == null) {
        break missingId;
      }

      id = 2131362112;
      TextView toolText7 = ViewBindings.findChildViewById(rootView, 2131362112);
      if (toolText7 == null) {
        break missingId;
      }

      id = 2131362113;
      TextView toolText8 = ViewBindings.findChildViewById(rootView, 2131362113);
      if (toolText8 == null) {
        break missingId;
      }

      id = 2131362114;
      TextView toolText9 = ViewBindings.findChildViewById(rootView, 2131362114);
      if (toolText9 == null) {
        break missingId;
      }

      id = 2131362120;
      LinearLayout toolsLayout = ViewBindings.findChildViewById(rootView, 2131362120);
      if (toolsLayout == null) {
        break missingId;
      }

      id = 2131362121;
      ImageView toolIcon5 = ViewBindings.findChildViewById(rootView, 2131362121);
      if (toolIcon5 == null) {
        break missingId;
      }

      id = 2131362115;
      TextView toolText10 = ViewBindings.findChildViewById(rootView, 2131362115);
      if (toolText10 == null) {
        break missingId;
      }

      id = 2131362149;
      ImageView shareIcon = ViewBindings.findChildViewById(rootView, 2131362149);
      if (shareIcon == null) {
        break missingId;
      }

      id = 2131362294;
      TextView infoText = ViewBindings.findChildViewById(rootView, 2131362294);
      if (infoText == null) {
        break missingId;
      }

      id = 2131362295;
      TextView statusText = ViewBindings.findChildViewById(rootView, 2131362295);
      if (statusText == null) {
        break missingId;
      }

      id = 2131362360;
      ImageView settingsIcon = ViewBindings.findChildViewById(rootView, 2131362360);
      if (settingsIcon == null) {
        break missingId;
      }

      id = 2131362371;
      ImageView switchCameraIcon = ViewBindings.findChildViewById(rootView, 2131362371);
      if (switchCameraIcon == null) {
        break missingId;
      }

      id = 2131362376;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, 2131362376);
      if (contentFrame == null) {
        break missingId;
      }

      id = 2131362403;
      ViewPager2 contentPager = ViewBindings.findChildViewById(rootView, 2131362403);
      if (contentPager == null) {
        break missingId;
      }

      id = 2131362437;
      ImageView cusIcon = ViewBindings.findChildViewById(rootView, 2131362437);
      if (cusIcon == null) {
        break missingId;
      }

      id = 2131362441;
      TextView cusText = ViewBindings.findChildViewById(rootView, 2131362441);
      if (cusText == null) {
        break missingId;
      }

      id = 2131362442;
      ImageView cusImage = ViewBindings.findChildViewById(rootView, 2131362442);
      if (cusImage == null) {
        break missingId;
      }

      id = 2131362443;
      ConstraintLayout cusLout = ViewBindings.findChildViewById(rootView, 2131362443);
      if (cusLout == null) {
        break missingId;
      }

      id = 2131362444;
      LinearLayout cusToolbar = ViewBindings.findChildViewById(rootView, 2131362444);
      if (cusToolbar == null) {
        break missingId;
      }

      id = 2131362455;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, 2131362455);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131362457;
      FrameLayout footerFrame = ViewBindings.findChildViewById(rootView, 2131362457);
      if (footerFrame == null) {
        break missingId;
      }

      id = 2131362479;
      ViewPager2 footerPager = ViewBindings.findChildViewById(rootView, 2131362479);
      if (footerPager == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type surfaces as ClassCastException only after
      // every child was found.
      return new MainScreenBinding((ConstraintLayout) rootView, backButton, headerLayout,
          captureIcon, progressBar, captureLabelText, modeText, toolIcon1, toolIcon2, toolIcon3,
          toolText1, toolIcon4, toolText2, toolText3, toolText4, toolText5, toolText6, toolText7,
          toolText8, toolText9, toolsLayout, toolIcon5, toolText10, shareIcon, infoText,
          statusText, settingsIcon, switchCameraIcon, contentFrame, contentPager, cusIcon,
          cusText, cusImage, cusLout, cusToolbar, footerLayout, footerFrame, footerPager);
    }
    // getResourceName gives the package:type/entry form, so the error names the view ID instead of
    // a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
