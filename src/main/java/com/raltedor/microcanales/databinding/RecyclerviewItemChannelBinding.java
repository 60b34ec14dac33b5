/*
 * Wraps the recyclerview_item_channel layout, whose root element is a ChannelView, returned both
 * by getRoot() and through the view field.
 */
package com.raltedor.microcanales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.raltedor.microcanales.R;
import com.raltedor.microcanales.ui.views.channel.big.ChannelView;

public final class RecyclerviewItemChannelBinding implements ViewBinding {
  @NonNull
  private final ChannelView rootView;

  @NonNull
  public final ChannelView view;

  private RecyclerviewItemChannelBinding(@NonNull ChannelView rootView,
      @NonNull ChannelView view) {
    this.rootView = rootView;
    this.view = view;
  }

  @Override
  @NonNull
  public ChannelView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewItemChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the ChannelView itself while a given parent
    // supplies layout parameters; it is added only when attachToParent is true, and a null parent
    // then throws.
    View root = inflater.inflate(R.layout.recyclerview_item_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewItemChannelBinding bind(@NonNull View rootView) {
    // A cast of null does not throw, so this check keeps a null argument from yielding a binding
    // whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // view and rootView come from one cast and are the same object; any other root type throws
    // ClassCastException.
    ChannelView view = (ChannelView) rootView;

    return new RecyclerviewItemChannelBinding((ChannelView) rootView, view);
  }
}
