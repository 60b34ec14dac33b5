/*
 * Wraps the views of the activity_login layout so a screen can reach them through typed final
 * fields instead of repeated ID lookups. A caller either inflates the layout through one of the
 * two inflate methods, both of which end in bind, or passes an already inflated tree straight to
 * bind. bind resolves every field by ID in a fixed order, stops at the first view it cannot find
 * and throws. A binding that is returned therefore has all its fields set.
 */
package com.raltedor.microcanales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltedor.microcanales.R;
import com.raltedor.microcanales.ui.views.common.MyTextInputEditText;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds twenty-one child views plus the root. Instances can only be built by bind, because the
 * constructor is private.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The exact view passed to bind, typed as a CoordinatorLayout. It is private, so callers reach
   * it only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final AppCompatCheckBox cbAllowPublicity;

  @NonNull
  public final AppCompatCheckBox cbPrivacyPolicy;

  @NonNull
  public final AppCompatCheckBox cbTermsAndConditions;

  @NonNull
  public final ImageView ivExit;

  @NonNull
  public final ImageView ivHeader;

  @NonNull
  public final LinearLayout lPrivacyPolicy;

  @NonNull
  public final LinearLayout lReceiveAdvertise;

  @NonNull
  public final LinearLayout lTermsAndConditions;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final MyTextInputEditText tietEmail;

  @NonNull
  public final MyTextInputEditText tietPassword;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView tvPrivacyPolicy;

  @NonNull
  public final AppCompatTextView tvReceiveAdvertise;

  @NonNull
  public final AppCompatTextView tvTermsAndConditions;

  @NonNull
  public final TextView tvTermsAndConditionsWarning;

  @NonNull
  public final TextView txtGoToLogin;

  /**
   * Only stores references and checks nothing itself, since bind has already rejected any null
   * before calling it.
   */
  private ActivityLoginBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull Button btnRegister,
      @NonNull AppCompatCheckBox cbAllowPublicity, @NonNull AppCompatCheckBox cbPrivacyPolicy,
      @NonNull AppCompatCheckBox cbTermsAndConditions, @NonNull ImageView ivExit,
      @NonNull ImageView ivHeader, @NonNull LinearLayout lPrivacyPolicy,
      @NonNull LinearLayout lReceiveAdvertise, @NonNull LinearLayout lTermsAndConditions,
      @NonNull NestedScrollView scroll, @NonNull MyTextInputEditText tietEmail,
      @NonNull MyTextInputEditText tietPassword, @NonNull TextInputLayout tilEmail,
      @NonNull TextInputLayout tilPassword, @NonNull Toolbar toolbar,
      @NonNull AppCompatTextView tvPrivacyPolicy, @NonNull AppCompatTextView tvReceiveAdvertise,
      @NonNull AppCompatTextView tvTermsAndConditions,
      @NonNull TextView tvTermsAndConditionsWarning, @NonNull TextView txtGoToLogin) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnRegister = btnRegister;
    this.cbAllowPublicity = cbAllowPublicity;
    this.cbPrivacyPolicy = cbPrivacyPolicy;
    this.cbTermsAndConditions = cbTermsAndConditions;
    this.ivExit = ivExit;
    this.ivHeader = ivHeader;
    this.lPrivacyPolicy = lPrivacyPolicy;
    this.lReceiveAdvertise = lReceiveAdvertise;
    this.lTermsAndConditions = lTermsAndConditions;
    this.scroll = scroll;
    this.tietEmail = tietEmail;
    this.tietPassword = tietPassword;
    this.tilEmail = tilEmail;
    this.tilPassword = tilPassword;
    this.toolbar = toolbar;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvReceiveAdvertise = tvReceiveAdvertise;
    this.tvTermsAndConditions = tvTermsAndConditions;
    this.tvTermsAndConditionsWarning = tvTermsAndConditionsWarning;
    this.txtGoToLogin = txtGoToLogin;
  }

  /**
   * Returns the same root instance bind received, not a copy. This is the view to attach to a
   * window or parent.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates with no parent, so the layout root gets no layout params from a parent
   * and nothing is attached.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // params. The returned View is then the layout root rather than the parent, which is what bind
    // needs.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if bind throws, the inflated view has already been added to
    // parent.
    return bind(root);
  }

  /**
   * Takes an inflated activity_login tree and returns a binding whose fields are all non-null. If
   * a child is missing it throws a NullPointerException naming the ID. If the root is not a
   * CoordinatorLayout, the final cast throws a ClassCastException.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below while id
    // still holds the ID that failed. Only a complete run reaches the return inside.
    missingId: {
      // The field is named appBarLayout, but the lookup uses the app_bar_layout ID, so the layout
      // must declare that ID for bind to get past this first step.
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // Lookups run in field order, so only the first missing view is reported. For example, if
      // btnRegister and toolbar are both absent, the break fires here and toolbar is never
      // searched.
      id = R.id.btnRegister;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.cbAllowPublicity;
      AppCompatCheckBox cbAllowPublicity = ViewBindings.findChildViewById(rootView, id);
      if (cbAllowPublicity == null) {
        break missingId;
      }

      id = R.id.cbPrivacyPolicy;
      AppCompatCheckBox cbPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (cbPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.cbTermsAndConditions;
      AppCompatCheckBox cbTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (cbTermsAndConditions == null) {
        break missingId;
      }

      id = R.id.ivExit;
      ImageView ivExit = ViewBindings.findChildViewById(rootView, id);
      if (ivExit == null) {
        break missingId;
      }

      id = R.id.ivHeader;
      ImageView ivHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivHeader == null) {
        break missingId;
      }

      id = R.id.lPrivacyPolicy;
      LinearLayout lPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (lPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.lReceiveAdvertise;
      LinearLayout lReceiveAdvertise = ViewBindings.findChildViewById(rootView, id);
      if (lReceiveAdvertise == null) {
        break missingId;
      }

      id = R.id.lTermsAndConditions;
      LinearLayout lTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (lTermsAndConditions == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.tietEmail;
      MyTextInputEditText tietEmail = ViewBindings.findChildViewById(rootView, id);
      if (tietEmail == null) {
        break missingId;
      }

      id = R.id.tietPassword;
      MyTextInputEditText tietPassword = ViewBindings.findChildViewById(rootView, id);
      if (tietPassword == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.tilPassword;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvPrivacyPolicy;
      AppCompatTextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tvReceiveAdvertise;
      AppCompatTextView tvReceiveAdvertise = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiveAdvertise == null) {
        break missingId;
      }

      id = R.id.tvTermsAndConditions;
      AppCompatTextView tvTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsAndConditions == null) {
        break missingId;
      }

      id = R.id.tvTermsAndConditionsWarning;
      TextView tvTermsAndConditionsWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsAndConditionsWarning == null) {
        break missingId;
      }

      // Last required lookup. A layout lacking txtGoToLogin fails here, after all twenty earlier
      // views were found.
      id = R.id.txtGoToLogin;
      TextView txtGoToLogin = ViewBindings.findChildViewById(rootView, id);
      if (txtGoToLogin == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded. The cast assumes the view passed in is
      // the CoordinatorLayout at the top of the layout.
      return new ActivityLoginBinding((CoordinatorLayout) rootView, appBarLayout, btnRegister,
          cbAllowPublicity, cbPrivacyPolicy, cbTermsAndConditions, ivExit, ivHeader,
          lPrivacyPolicy, lReceiveAdvertise, lTermsAndConditions, scroll, tietEmail, tietPassword,
          tilEmail, tilPassword, toolbar, tvPrivacyPolicy, tvReceiveAdvertise, tvTermsAndConditions,
          tvTermsAndConditionsWarning, txtGoToLogin);
    }
    // Turns the numeric ID into its full resource name, in package:type/entry form, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is signalled with a NullPointerException, so code that catches binding
    // failures must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
