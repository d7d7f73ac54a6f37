/*
 * Binds the views of the permission_description_popup layout into one object holding typed, final
 * references to a card LinearLayout and two TextViews under a FrameLayout root. Both inflate
 * overloads funnel into bind. bind checks the three child IDs in a fixed order and builds the
 * object only when all are present. The constructor is private, so bind is the only way to create
 * one, and the fields never change after it.
 */
package com.norbelia.total.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbelia.total.R;

import unnamed.NullPointerThrower;

public final class PermissionDescriptionPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout llPermissionPopupCard;

  @NonNull
  public final TextView tvPermissionDescriptionMessage;

  @NonNull
  public final TextView tvPermissionDescriptionTitle;

  private PermissionDescriptionPopupBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout llPermissionPopupCard,
      @NonNull TextView tvPermissionDescriptionMessage,
      @NonNull TextView tvPermissionDescriptionTitle) {
    this.rootView = rootView;
    this.llPermissionPopupCard = llPermissionPopupCard;
    this.tvPermissionDescriptionMessage = tvPermissionDescriptionMessage;
    this.tvPermissionDescriptionTitle = tvPermissionDescriptionTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionDescriptionPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent with false gives a detached root with no parent layout params; the caller must
    // add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionDescriptionPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root, not
    // parent, and only uses parent for layout params; attaching is done by hand below.
    View root = inflater.inflate(R.layout.permission_description_popup, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionDescriptionPopupBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report the ID that was not found.
    int id;
    missingId: {
      // IDs are checked card, message, title; if several are missing, the first in this order is
      // the one reported.
      id = R.id.ll_permission_popup_card;
      LinearLayout llPermissionPopupCard = ViewBindings.findChildViewById(rootView, id);
      if (llPermissionPopupCard == null) {
        break missingId;
      }

      id = R.id.tv_permission_description_message;
      TextView tvPermissionDescriptionMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionDescriptionMessage == null) {
        break missingId;
      }

      id = R.id.tv_permission_description_title;
      TextView tvPermissionDescriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionDescriptionTitle == null) {
        break missingId;
      }

      // The cast runs only after every child is found, and throws ClassCastException if the layout
      // root is not a FrameLayout.
      return new PermissionDescriptionPopupBinding((FrameLayout) rootView, llPermissionPopupCard,
          tvPermissionDescriptionMessage, tvPermissionDescriptionTitle);
    }
    // id still holds the ID whose lookup came back null, and getResourceName turns it into the
    // readable name put into the message.
    String missingId = rootView.getResources().getResourceName(id);
    NullPointerThrower.throwNullPointerException("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
