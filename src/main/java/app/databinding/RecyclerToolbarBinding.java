/*
 * Binds the recycler_toolbar layout, a ConstraintLayout root with a RecyclerView and a Toolbar.
 * Either inflate overload inflates the layout and passes its root to bind. bind finds cusLRecycler
 * and then toolbar, and it constructs the binding only when both exist.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.R;

public final class RecyclerToolbarBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The RecyclerView is only referenced; this class sets neither its adapter nor its layout
   * manager.
   */
  @NonNull
  public final RecyclerView cusLRecycler;

  @NonNull
  public final Toolbar toolbar;

  public RecyclerToolbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView cusLRecycler, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.cusLRecycler = cusLRecycler;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and its XML layout params unresolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recycler_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerToolbarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by name.
    int id;
    // If cusLRecycler is absent, id is R.id.cusLRecycler and the toolbar lookup is skipped, so the
    // message names cusLRecycler even when toolbar is missing too.
    missingId: {
      id = R.id.cusLRecycler;
      RecyclerView cusLRecycler = ViewBindings.findChildViewById(rootView, R.id.cusLRecycler);
      if (cusLRecycler == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new RecyclerToolbarBinding((ConstraintLayout) rootView, cusLRecycler, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
