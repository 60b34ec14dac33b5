/*
 * Wraps the search layout's root LinearLayout as a ViewBinding, and getRoot returns it.
 */
package com.raltedor.microcanales.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding type for activity_search: SearchAct declares a field of it and never binds one.
 */
public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The constructor is private, so an instance can only be created from inside this class.
   */
  private ActivitySearchBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
