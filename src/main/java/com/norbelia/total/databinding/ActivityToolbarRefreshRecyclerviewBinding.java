/*
 * Binds the views of the activity_toolbar_refresh_recyclerview layout to typed final fields: a
 * nested toolbar binding, a LinearLayout, an EmptyState, a SmartRefreshLayout and a RecyclerView.
 * Both inflate overloads end in bind. bind checks each required id under the root in a fixed order
 * and builds the object only when all five are found. The toolbar is not kept as a raw View. It is
 * wrapped through AgToolbarBinding.bind, so callers reach the Toolbar as agToolbar.agToolbar.
 */
package com.norbelia.total.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbelia.total.R;
import com.github.farzadfarazmand.emptystate.EmptyState;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import unnamed.NullPointerThrower;

public final class ActivityToolbarRefreshRecyclerviewBinding implements ViewBinding {
  /**
   * Root of the inflated layout, handed back by getRoot. bind casts it, so the layout's top
   * element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Child binding built from the view under R.id.agToolbar. Its root and its agToolbar field are
   * that same Toolbar.
   */
  @NonNull
  public final AgToolbarBinding agToolbar;

  @NonNull
  public final LinearLayout atrcLl;

  @NonNull
  public final EmptyState emptyStateSample;

  @NonNull
  public final SmartRefreshLayout mAIDRefreshLayout;

  @NonNull
  public final RecyclerView mAIDRv;

  private ActivityToolbarRefreshRecyclerviewBinding(@NonNull LinearLayout rootView,
      @NonNull AgToolbarBinding agToolbar, @NonNull LinearLayout atrcLl,
      @NonNull EmptyState emptyStateSample, @NonNull SmartRefreshLayout mAIDRefreshLayout,
      @NonNull RecyclerView mAIDRv) {
    this.rootView = rootView;
    this.agToolbar = agToolbar;
    this.atrcLl = atrcLl;
    this.emptyStateSample = emptyStateSample;
    this.mAIDRefreshLayout = mAIDRefreshLayout;
    this.mAIDRv = mAIDRv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityToolbarRefreshRecyclerviewBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityToolbarRefreshRecyclerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // left to the addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_toolbar_refresh_recyclerview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityToolbarRefreshRecyclerviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.agToolbar;
      View agToolbar = ViewBindings.findChildViewById(rootView, id);
      if (agToolbar == null) {
        break missingId;
      }
      // The child binding is created as soon as the agToolbar view is found, before the other four
      // ids are checked.
      AgToolbarBinding binding_agToolbar = AgToolbarBinding.bind(agToolbar);

      id = R.id.atrcLl;
      LinearLayout atrcLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (atrcLl == null) {
        break missingId;
      }

      id = R.id.emptyStateSample;
      EmptyState emptyStateSample = (EmptyState) ViewBindings.findChildViewById(rootView, id);
      if (emptyStateSample == null) {
        break missingId;
      }

      id = R.id.mAIDRefreshLayout;
      SmartRefreshLayout mAIDRefreshLayout = (SmartRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (mAIDRefreshLayout == null) {
        break missingId;
      }

      id = R.id.mAIDRv;
      RecyclerView mAIDRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (mAIDRv == null) {
        break missingId;
      }

      // Reached only when every lookup returned a non-null view. The casts above need each id to
      // name a view of the declared type.
      return new ActivityToolbarRefreshRecyclerviewBinding((LinearLayout) rootView,
          binding_agToolbar, atrcLl, emptyStateSample, mAIDRefreshLayout, mAIDRv);
    }
    // Reached only through a break. id still holds the first id whose lookup gave null, so if
    // atrcLl is absent the message carries the resource name of R.id.atrcLl, and the later ids are
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    NullPointerThrower.throwNullPointerException("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
