/*
 * Wraps the recyclerview_item_banner layout, whose root element is itself a BannerView, exposed as
 * both getRoot() and view.
 */
package com.raltedor.microcanales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.raltedor.microcanales.R;
import com.raltedor.microcanales.ui.views.banner.BannerView;

public final class RecyclerviewItemBannerBinding implements ViewBinding {
  @NonNull
  private final BannerView rootView;

  @NonNull
  public final BannerView view;

  private RecyclerviewItemBannerBinding(@NonNull BannerView rootView, @NonNull BannerView view) {
    this.rootView = rootView;
    this.view = view;
  }

  @Override
  @NonNull
  public BannerView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewItemBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewItemBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the banner itself, and a given parent only supplies
    // layout parameters; it is added to parent only when attachToParent is true, which then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_item_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewItemBannerBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so this check stops a null root from producing a
    // binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a BannerView throws ClassCastException here.
    BannerView view = (BannerView) rootView;

    return new RecyclerviewItemBannerBinding((BannerView) rootView, view);
  }
}
