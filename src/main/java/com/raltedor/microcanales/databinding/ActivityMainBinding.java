/*
 * Binds the activity_main layout, a CoordinatorLayout root with twenty-seven child views. Sixteen
 * are required, among them a VideoView, a RecyclerView, a SwipeRefreshLayout and a
 * NestedScrollView. The other eleven are optional. bind checks the required views in order and
 * throws on the first one missing. Optional views are stored even when null, so callers must
 * null-check those fields before use.
 */
package com.raltedor.microcanales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltedor.microcanales.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final Button headerCta;

  @NonNull
  public final TextView headerDescription;

  @NonNull
  public final ImageView headerImageBg;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final VideoView headerVideoBg;

  @Nullable
  public final ImageView ivContact;

  @Nullable
  public final ImageView ivFacebook;

  @NonNull
  public final ImageView ivHamburguer;

  @Nullable
  public final ImageView ivHeader;

  @Nullable
  public final ImageView ivInstagram;

  @Nullable
  public final ImageView ivOffline;

  @Nullable
  public final ImageView ivSearch;

  @Nullable
  public final ImageView ivTwitter;

  @NonNull
  public final LinearLayout lEmpty;

  @NonNull
  public final LinearLayout lLoading;

  @NonNull
  public final RelativeLayout mainHeader;

  @NonNull
  public final RecyclerView rvChannels;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @Nullable
  public final TextView tvContact;

  @Nullable
  public final TextView tvHelp;

  @Nullable
  public final TextView tvPrivacyPolicy;

  @Nullable
  public final TextView tvTerms;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout content,
      @NonNull Button headerCta, @NonNull TextView headerDescription,
      @NonNull ImageView headerImageBg, @NonNull ImageView headerLogo,
      @NonNull TextView headerTitle, @NonNull VideoView headerVideoBg,
      @Nullable ImageView ivContact, @Nullable ImageView ivFacebook,
      @NonNull ImageView ivHamburguer, @Nullable ImageView ivHeader,
      @Nullable ImageView ivInstagram, @Nullable ImageView ivOffline,
      @Nullable ImageView ivSearch, @Nullable ImageView ivTwitter, @NonNull LinearLayout lEmpty,
      @NonNull LinearLayout lLoading, @NonNull RelativeLayout mainHeader,
      @NonNull RecyclerView rvChannels, @NonNull NestedScrollView scroll,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull Toolbar toolbar,
      @Nullable TextView tvContact, @Nullable TextView tvHelp, @Nullable TextView tvPrivacyPolicy,
      @Nullable TextView tvTerms) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.content = content;
    this.headerCta = headerCta;
    this.headerDescription = headerDescription;
    this.headerImageBg = headerImageBg;
    this.headerLogo = headerLogo;
    this.headerTitle = headerTitle;
    this.headerVideoBg = headerVideoBg;
    this.ivContact = ivContact;
    this.ivFacebook = ivFacebook;
    this.ivHamburguer = ivHamburguer;
    this.ivHeader = ivHeader;
    this.ivInstagram = ivInstagram;
    this.ivOffline = ivOffline;
    this.ivSearch = ivSearch;
    this.ivTwitter = ivTwitter;
    this.lEmpty = lEmpty;
    this.lLoading = lLoading;
    this.mainHeader = mainHeader;
    this.rvChannels = rvChannels;
    this.scroll = scroll;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.tvContact = tvContact;
    this.tvHelp = tvHelp;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvTerms = tvTerms;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent true with a null parent throws a NullPointerException at addView.
   * Inflation always uses attachToRoot false, so bind gets the layout root and not the parent.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding or throws. The constructor stores whatever the lookups returned without
   * further checks.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required lookup records its ID so that a missing view can be reported by name;
    // optional views may be absent from some layout variants.
    int id;
    missingId: {
      // First required lookup. id is assigned before each required search so the error path can
      // name the view that failed.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.headerCta;
      Button headerCta = ViewBindings.findChildViewById(rootView, id);
      if (headerCta == null) {
        break missingId;
      }

      id = R.id.headerDescription;
      TextView headerDescription = ViewBindings.findChildViewById(rootView, id);
      if (headerDescription == null) {
        break missingId;
      }

      id = R.id.headerImageBg;
      ImageView headerImageBg = ViewBindings.findChildViewById(rootView, id);
      if (headerImageBg == null) {
        break missingId;
      }

      id = R.id.headerLogo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.headerVideoBg;
      VideoView headerVideoBg = ViewBindings.findChildViewById(rootView, id);
      if (headerVideoBg == null) {
        break missingId;
      }

      // Optional lookups pass the ID directly and skip assigning id, so they never change which ID
      // the error path reports and never trigger it. A missing ivContact just stores null.
      ImageView ivContact = ViewBindings.findChildViewById(rootView, R.id.ivContact);

      ImageView ivFacebook = ViewBindings.findChildViewById(rootView, R.id.ivFacebook);

      // For example, if ivHamburguer is missing, id was last set here, so the message names
      // ivHamburguer even though the optional lookups ran after headerVideoBg.
      id = R.id.ivHamburguer;
      ImageView ivHamburguer = ViewBindings.findChildViewById(rootView, id);
      if (ivHamburguer == null) {
        break missingId;
      }

      // Optional ImageViews follow one another; any subset may be null and the binding still
      // builds.
      ImageView ivHeader = ViewBindings.findChildViewById(rootView, R.id.ivHeader);

      ImageView ivInstagram = ViewBindings.findChildViewById(rootView, R.id.ivInstagram);

      ImageView ivOffline = ViewBindings.findChildViewById(rootView, R.id.ivOffline);

      ImageView ivSearch = ViewBindings.findChildViewById(rootView, R.id.ivSearch);

      ImageView ivTwitter = ViewBindings.findChildViewById(rootView, R.id.ivTwitter);

      id = R.id.lEmpty;
      LinearLayout lEmpty = ViewBindings.findChildViewById(rootView, id);
      if (lEmpty == null) {
        break missingId;
      }

      id = R.id.lLoading;
      LinearLayout lLoading = ViewBindings.findChildViewById(rootView, id);
      if (lLoading == null) {
        break missingId;
      }

      id = R.id.mainHeader;
      RelativeLayout mainHeader = ViewBindings.findChildViewById(rootView, id);
      if (mainHeader == null) {
        break missingId;
      }

      id = R.id.rvChannels;
      RecyclerView rvChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvChannels == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The four optional TextViews come after the last required check, so once toolbar is found,
      // no missing view can make bind fail.
      TextView tvContact = ViewBindings.findChildViewById(rootView, R.id.tvContact);

      TextView tvHelp = ViewBindings.findChildViewById(rootView, R.id.tvHelp);

      TextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, R.id.tvPrivacyPolicy);

      TextView tvTerms = ViewBindings.findChildViewById(rootView, R.id.tvTerms);

      // The cast requires a CoordinatorLayout root. Null optional references pass straight into
      // the constructor and fields.
      return new ActivityMainBinding((CoordinatorLayout) rootView, appBarLayout, content, headerCta,
          headerDescription, headerImageBg, headerLogo, headerTitle, headerVideoBg, ivContact,
          ivFacebook, ivHamburguer, ivHeader, ivInstagram, ivOffline, ivSearch, ivTwitter, lEmpty,
          lLoading, mainHeader, rvChannels, scroll, swipeRefreshLayout, toolbar, tvContact, tvHelp,
          tvPrivacyPolicy, tvTerms);
    }
    // Only a required view can lead here, and id names the first of the sixteen required lookups
    // that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
