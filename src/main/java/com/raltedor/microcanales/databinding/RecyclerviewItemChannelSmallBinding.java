/*
 * Wraps the recyclerview_item_channel_small layout, whose root element is itself a
 * ChannelSmallView, reachable as getRoot() or as view.
 */
package com.raltedor.microcanales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.raltedor.microcanales.R;
import com.raltedor.microcanales.ui.views.channel.small.ChannelSmallView;

public final class RecyclerviewItemChannelSmallBinding implements ViewBinding {
  @NonNull
  private final ChannelSmallView rootView;

  @NonNull
  public final ChannelSmallView view;

  private RecyclerviewItemChannelSmallBinding(@NonNull ChannelSmallView rootView,
      @NonNull ChannelSmallView view) {
    this.rootView = rootView;
    this.view = view;
  }

  @Override
  @NonNull
  public ChannelSmallView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewItemChannelSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewItemChannelSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false, so inflate returns the ChannelSmallView itself and a given
    // parent contributes only layout parameters; it is added to parent only when attachToParent is
    // true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_item_channel_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewItemChannelSmallBinding bind(@NonNull View rootView) {
    // Because casting null never fails, this check stops a null root from producing a binding with
    // null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A single cast feeds both fields, so view and rootView are the same object, and a root of
    // another class throws ClassCastException.
    ChannelSmallView view = (ChannelSmallView) rootView;

    return new RecyclerviewItemChannelSmallBinding((ChannelSmallView) rootView, view);
  }
}
