/*
 * Binding for the ag_banner layout, whose root is itself the FrameLayout exposed as agFlAd. bind
 * does no lookups. It casts the root once for each field, so rootView and agFlAd are the same
 * object.
 */
package com.norbelia.total.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norbelia.total.R;

import unnamed.NullPointerThrower;

public final class AgBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same instance as rootView. Adding children here adds them to the root.
   */
  @NonNull
  public final FrameLayout agFlAd;

  private AgBannerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout agFlAd) {
    this.rootView = rootView;
    this.agFlAd = agFlAd;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AgBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AgBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. The addView below attaches the root when asked
    // and then needs a non-null parent.
    View root = inflater.inflate(R.layout.ag_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AgBannerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      NullPointerThrower.throwNullPointerException("rootView");
      return null;
    }

    // The layout's top element must be a FrameLayout, or this cast fails.
    FrameLayout agFlAd = (FrameLayout) rootView;

    return new AgBannerBinding((FrameLayout) rootView, agFlAd);
  }
}
