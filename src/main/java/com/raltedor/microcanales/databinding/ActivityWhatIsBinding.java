/*
 * Wraps the activity_what_is layout so callers get its CoordinatorLayout root, app bar, scroll
 * view and toolbar as typed fields instead of looking them up by id. Both inflate overloads end in
 * bind, which looks up every child once and either returns a fully populated instance or throws,
 * so a returned binding never holds a null view.
 */
package com.raltedor.microcanales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltedor.microcanales.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityWhatIsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final Toolbar toolbar;

  private ActivityWhatIsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull NestedScrollView scroll,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.scroll = scroll;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching; the caller must add getRoot() to a hierarchy
   * itself.
   */
  @NonNull
  public static ActivityWhatIsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWhatIsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the new root rather than parent; attaching
    // is done on the next lines, and attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_what_is, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWhatIsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the first id that was
    // not found; later lookups are skipped and the exception names only that view.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root element is not a
      // CoordinatorLayout.
      return new ActivityWhatIsBinding((CoordinatorLayout) rootView, appBarLayout, scroll, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
