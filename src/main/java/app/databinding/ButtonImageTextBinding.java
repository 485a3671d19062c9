/*
 * Binds the button_image_text layout, a ConstraintLayout root with a button, an image and two text
 * views, to typed fields. Both inflate overloads end in bind, which also accepts a root inflated
 * elsewhere. bind finds every child before it constructs the object, so an instance bind returns
 * has no null field, and it throws if any child is absent.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.R;

public final class ButtonImageTextBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView detailText;

  public ButtonImageTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton button, @NonNull ImageView thumbnailImage,
      @NonNull TextView titleText, @NonNull TextView detailText) {
    this.rootView = rootView;
    this.button = button;
    this.thumbnailImage = thumbnailImage;
    this.titleText = titleText;
    this.detailText = detailText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonImageTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so parent only supplies layout params and addView does the
    // attaching; with attachToParent true and a null parent, addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.button_image_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonImageTextBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by name.
    int id;
    // A break skips the return and lands on the throw with id holding the failed lookup; e.g. if
    // actionButton and dialogImage resolve but dialogMessage does not, the message names
    // dialogMessage.
    missingId: {
      id = R.id.actionButton;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, R.id.actionButton);
      if (button == null) {
        break missingId;
      }

      id = R.id.dialogImage;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, R.id.dialogImage);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.dialogMessage;
      // titleText is filled from R.id.dialogMessage and detailText below from R.id.dialogTitle, so
      // each field name differs from the ID it holds.
      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.dialogMessage);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView detailText = ViewBindings.findChildViewById(rootView, R.id.dialogTitle);
      if (detailText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even after all
      // four children were found.
      return new ButtonImageTextBinding((ConstraintLayout) rootView, button, thumbnailImage,
          titleText, detailText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
