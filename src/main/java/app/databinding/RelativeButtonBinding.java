/*
 * Binds the relative_button layout, a ConstraintLayout root containing a RelativeLayout, two text
 * views and a button. The root is exposed twice, as rootView and as cusRoot, and bind fills both
 * with the same object. Both inflate overloads finish in bind, which throws naming the first
 * absent child ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.R;

public final class RelativeButtonBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout cusRlayout;

  /**
   * cusRoot is not a separate child: bind assigns it the root view, so cusRoot == rootView for any
   * instance bind creates.
   */
  @NonNull
  public final ConstraintLayout cusRoot;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView titleText;

  /**
   * button holds the view with ID agreeButton.
   */
  @NonNull
  public final AppCompatButton button;

  public RelativeButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout cusRlayout, @NonNull ConstraintLayout cusRoot,
      @NonNull TextView messageText, @NonNull TextView titleText,
      @NonNull AppCompatButton button) {
    this.rootView = rootView;
    this.cusRlayout = cusRlayout;
    this.cusRoot = cusRoot;
    this.messageText = messageText;
    this.titleText = titleText;
    this.button = button;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; a null parent with attachToParent true throws in
    // addView.
    View root = inflater.inflate(R.layout.relative_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeButtonBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.cusRlayout;
      RelativeLayout cusRlayout = ViewBindings.findChildViewById(rootView, R.id.cusRlayout);
      if (cusRlayout == null) {
        break missingId;
      }

      // The root is cast only after cusRlayout is found, so a missing cusRlayout is reported by ID
      // before a non-ConstraintLayout root could raise ClassCastException.
      ConstraintLayout cusRoot = (ConstraintLayout) rootView;

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, R.id.messageText);
      if (messageText == null) {
        break missingId;
      }

      // If messageText is found but titleText is not, id is R.id.titleText at the throw and
      // agreeButton is never looked up.
      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.titleText);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.agreeButton;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, R.id.agreeButton);
      if (button == null) {
        break missingId;
      }

      return new RelativeButtonBinding(cusRoot, cusRlayout, cusRoot, messageText, titleText,
          button);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
