/*
 * Binds the continue_playing layout, a RelativeLayout root holding two RippleLinearLayout
 * containers and two TextViews that are found by id. Both inflate overloads lead to bind, which
 * fills all four fields or throws. A returned instance therefore never holds a null view.
 */
package com.raltedor.microcanales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltedor.microcanales.R;
import com.inlacou.pripple.RippleLinearLayout;

public final class ContinuePlayingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RippleLinearLayout rllPlayContinue;

  @NonNull
  public final RippleLinearLayout rllPlayStart;

  @NonNull
  public final TextView tvPlayContinue;

  @NonNull
  public final TextView tvPlayStart;

  private ContinuePlayingBinding(@NonNull RelativeLayout rootView,
      @NonNull RippleLinearLayout rllPlayContinue, @NonNull RippleLinearLayout rllPlayStart,
      @NonNull TextView tvPlayContinue, @NonNull TextView tvPlayStart) {
    this.rootView = rootView;
    this.rllPlayContinue = rllPlayContinue;
    this.rllPlayStart = rllPlayStart;
    this.tvPlayContinue = tvPlayContinue;
    this.tvPlayStart = tvPlayStart;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, with no parent; the caller places getRoot() into a hierarchy itself.
   */
  @NonNull
  public static ContinuePlayingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContinuePlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so the call returns the new root while a given parent
    // supplies layout parameters; attaching happens below and throws NullPointerException if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.continue_playing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContinuePlayingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id first, so a break carries the id of the first missing view to the
    // message below; the four lookups run in field order and stop at the first miss.
    missingId: {
      id = R.id.rllPlayContinue;
      RippleLinearLayout rllPlayContinue = ViewBindings.findChildViewById(rootView, id);
      if (rllPlayContinue == null) {
        break missingId;
      }

      id = R.id.rllPlayStart;
      RippleLinearLayout rllPlayStart = ViewBindings.findChildViewById(rootView, id);
      if (rllPlayStart == null) {
        break missingId;
      }

      id = R.id.tvPlayContinue;
      TextView tvPlayContinue = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayContinue == null) {
        break missingId;
      }

      id = R.id.tvPlayStart;
      TextView tvPlayStart = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayStart == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the top element is not a RelativeLayout, and that
      // happens only after all four children were found.
      return new ContinuePlayingBinding((RelativeLayout) rootView, rllPlayContinue, rllPlayStart,
          tvPlayContinue, tvPlayStart);
    }
    // getResourceName turns the numeric id into its full resource name, so the message says which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
