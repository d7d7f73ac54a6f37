/*
 * Binding for the ag_status_bar_height layout, whose root is a single StatusBarHeightView exposed
 * as statusBarHeight. bind does no child lookups. It rejects a null root and otherwise casts that
 * root for both fields, so rootView and statusBarHeight are one object.
 */
package com.norbelia.total.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norbelia.total.R;
import com.norbelia.total.view.StatusBarHeightView;

import unnamed.NullPointerThrower;

public final class AgStatusBarHeightBinding implements ViewBinding {
  @NonNull
  private final StatusBarHeightView rootView;

  /**
   * Same instance as the root. Changes made through either reference affect the one view.
   */
  @NonNull
  public final StatusBarHeightView statusBarHeight;

  private AgStatusBarHeightBinding(@NonNull StatusBarHeightView rootView,
      @NonNull StatusBarHeightView statusBarHeight) {
    this.rootView = rootView;
    this.statusBarHeight = statusBarHeight;
  }

  @Override
  @NonNull
  public StatusBarHeightView getRoot() {
    return rootView;
  }

  @NonNull
  public static AgStatusBarHeightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AgStatusBarHeightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The addView call below does the attaching and
    // requires a non-null parent when the flag is set.
    View root = inflater.inflate(R.layout.ag_status_bar_height, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AgStatusBarHeightBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      NullPointerThrower.throwNullPointerException("rootView");
      return null;
    }

    // The layout's top element must be a StatusBarHeightView, or this cast fails.
    StatusBarHeightView statusBarHeight = (StatusBarHeightView) rootView;

    return new AgStatusBarHeightBinding((StatusBarHeightView) rootView, statusBarHeight);
  }
}
