/*
 * Binds the tab_pager layout, a ConstraintLayout root with a button, a ViewPager2, a CardView, two
 * text views, an image and a material TabLayout. Both inflate overloads inflate the layout and
 * pass the root to bind. bind finds the seven children in a fixed order and builds the binding
 * only when all exist, otherwise throwing a NullPointerException naming the first absent ID. The
 * ViewPager2 and TabLayout are only held here; nothing in this class connects them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.R;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TabPagerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * button holds the view with ID nextButton.
   */
  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final CardView cusCard;

  @NonNull
  public final TextView cusTitle;

  /**
   * textView2 holds the view with ID dialogTitle.
   */
  @NonNull
  public final TextView textView2;

  @NonNull
  public final ImageView thumbnailImage;

  /**
   * tabLayout holds the TabLayout with ID tabIndicator.
   */
  @NonNull
  public final TabLayout tabLayout;

  public TabPagerBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton button,
      @NonNull ViewPager2 viewPager, @NonNull CardView cusCard, @NonNull TextView cusTitle,
      @NonNull TextView textView2, @NonNull ImageView thumbnailImage,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.button = button;
    this.viewPager = viewPager;
    this.cusCard = cusCard;
    this.cusTitle = cusTitle;
    this.textView2 = textView2;
    this.thumbnailImage = thumbnailImage;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tab_pager, parent, false);
    // With attachToParent true and a null parent this throws NullPointerException; with a non-null
    // parent the root was inflated unattached, so parent only provided layout params.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabPagerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by name.
    int id;
    // Order is nextButton, viewPager, cusCard, cusTitle, dialogTitle, thumbnailImage,
    // tabIndicator; e.g. with cusCard absent, id is R.id.cusCard and the last four lookups never
    // run.
    missingId: {
      id = R.id.nextButton;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, R.id.nextButton);
      if (button == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, R.id.viewPager);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.cusCard;
      CardView cusCard = ViewBindings.findChildViewById(rootView, R.id.cusCard);
      if (cusCard == null) {
        break missingId;
      }

      id = R.id.cusTitle;
      TextView cusTitle = ViewBindings.findChildViewById(rootView, R.id.cusTitle);
      if (cusTitle == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView textView2 = ViewBindings.findChildViewById(rootView, R.id.dialogTitle);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.thumbnailImage;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, R.id.thumbnailImage);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.tabIndicator;
      // This assignment casts the lookup result to TabLayout, so a different view type under
      // tabIndicator throws ClassCastException rather than being reported as missing.
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tabIndicator);
      if (tabLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new TabPagerBinding((ConstraintLayout) rootView, button, viewPager, cusCard, cusTitle,
          textView2, thumbnailImage, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
