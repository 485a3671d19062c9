/*
 * Builds the holder for the option_dialog tree: a FrameLayout root with a title TextView, a
 * RecyclerView list and a done TextView. Both inflate overloads funnel into bind, which finds the
 * three children and throws before construction if one is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds res/layout/option_dialog.xml: a FrameLayout root and its required children.
 */
public final class OptionDialogBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView doneButton;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView title;

  public OptionDialogBinding(@NonNull FrameLayout rootView, @NonNull TextView doneButton,
      @NonNull RecyclerView list, @NonNull TextView title) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.list = list;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ width, height and margins from the XML are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OptionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; a given parent only supplies the LayoutParams type, and attaching happens
    // in the step below.
    View root = inflater.inflate(R.layout.option_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.doneButton;
      // Children are checked doneButton, list, title, so with several missing the message names
      // the earliest in that order.
      TextView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new OptionDialogBinding((FrameLayout) rootView, doneButton, list, title);
    }
    // getResourceName gives package:type/entry form, so a missing list reports a name ending in
    // id/list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
