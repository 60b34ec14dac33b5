/*
 * Binds the activity_mailing layout, whose root is a LinearLayout, to two TextViews and a
 * NestedScrollView. The inflate methods build the view tree and call bind, which finds the three
 * children by ID in order and throws on the first one missing.
 */
package com.raltedor.microcanales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltedor.microcanales.R;

public final class ActivityMailingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btKeepUpdated;

  @NonNull
  public final TextView btNotForNow;

  @NonNull
  public final NestedScrollView scroll;

  private ActivityMailingBinding(@NonNull LinearLayout rootView, @NonNull TextView btKeepUpdated,
      @NonNull TextView btNotForNow, @NonNull NestedScrollView scroll) {
    this.rootView = rootView;
    this.btKeepUpdated = btKeepUpdated;
    this.btNotForNow = btNotForNow;
    this.scroll = scroll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMailingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMailingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind always receives the layout root. A given parent only
    // supplies layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_mailing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMailingBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    missingId: {
      // btKeepUpdated and btNotForNow are bound as plain TextViews, so only TextView methods are
      // available on them without a cast.
      id = R.id.btKeepUpdated;
      TextView btKeepUpdated = ViewBindings.findChildViewById(rootView, id);
      if (btKeepUpdated == null) {
        break missingId;
      }

      id = R.id.btNotForNow;
      TextView btNotForNow = ViewBindings.findChildViewById(rootView, id);
      if (btNotForNow == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException even after all three lookups succeed.
      return new ActivityMailingBinding((LinearLayout) rootView, btKeepUpdated, btNotForNow,
          scroll);
    }
    // Reached only through a break, with id holding the first missing ID. For example, if only
    // btNotForNow is absent, that ID is named, because btKeepUpdated was found first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
