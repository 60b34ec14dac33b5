/*
 * Wraps the recyclerview_item_sidebar_row layout, exposing only its ConstraintLayout root and no
 * child views.
 */
package com.raltedor.microcanales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.raltedor.microcanales.R;

public final class RecyclerviewItemSidebarRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private RecyclerviewItemSidebarRowBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewItemSidebarRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewItemSidebarRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the new row while a given parent supplies layout
    // parameters; attaching below needs a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_item_sidebar_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewItemSidebarRowBinding bind(@NonNull View rootView) {
    // Casting null would not throw, so this check keeps a null root from producing a binding whose
    // getRoot() returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than ConstraintLayout throws ClassCastException here.
    return new RecyclerviewItemSidebarRowBinding((ConstraintLayout) rootView);
  }
}
