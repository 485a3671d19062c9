/*
 * Binds the button_pair layout, a ConstraintLayout root with two buttons, a LinearLayout and a
 * title, to typed fields. The inflate overloads inflate the layout and hand its root to bind. bind
 * resolves the four children in a fixed order and constructs the binding only when all are
 * present, otherwise throwing with the first absent ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.R;

public final class ButtonPairBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * button holds the view with ID cancelButton; button1 holds the one with ID confirmButton.
   */
  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final LinearLayout cusLlayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final AppCompatButton button1;

  public ButtonPairBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton button,
      @NonNull LinearLayout cusLlayout, @NonNull TextView titleText,
      @NonNull AppCompatButton button1) {
    this.rootView = rootView;
    this.button = button;
    this.cusLlayout = cusLlayout;
    this.titleText = titleText;
    this.button1 = button1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonPairBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root comes back detached and its XML layout params are not resolved
    // against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.button_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonPairBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by name.
    int id;
    // Lookups run cancelButton, cusLlayout, dialogTitle, confirmButton; if cancelButton is found
    // but cusLlayout is not, id is R.id.cusLlayout when the break reaches the throw.
    missingId: {
      id = R.id.cancelButton;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, R.id.cancelButton);
      if (button == null) {
        break missingId;
      }

      id = R.id.cusLlayout;
      LinearLayout cusLlayout = ViewBindings.findChildViewById(rootView, R.id.cusLlayout);
      if (cusLlayout == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.dialogTitle);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      AppCompatButton button1 = ViewBindings.findChildViewById(rootView, R.id.confirmButton);
      if (button1 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException after every
      // child lookup has succeeded.
      return new ButtonPairBinding((ConstraintLayout) rootView, button, cusLlayout, titleText,
          button1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
