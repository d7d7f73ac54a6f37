/*
 * Binds the anguo_dialog_action layout: a LinearLayout root holding a text view, an ad
 * FrameLayout, five ImageViews, a menu LinearLayout, five RelativeLayout rows and a plain top
 * View. Both inflate overloads end in bind. bind checks the fourteen ids one by one, in the same
 * order as the constructor parameters. Any single missing view stops construction, and the first
 * one missing is the one reported.
 */
package com.norbelia.total.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbelia.total.R;

import unnamed.NullPointerThrower;

public final class AnguoDialogActionBinding implements ViewBinding {
  /**
   * Root handed back by getRoot. bind casts it, so the layout's top element must be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogText;

  @NonNull
  public final FrameLayout flAdcAd;

  @NonNull
  public final ImageView ivAdcExit;

  @NonNull
  public final ImageView ivAdcGift;

  @NonNull
  public final ImageView ivAdcVip;

  @NonNull
  public final ImageView ivDaShare;

  @NonNull
  public final ImageView ivMyAccount;

  @NonNull
  public final LinearLayout llDialogMenuContent;

  @NonNull
  public final RelativeLayout rlActionOk;

  @NonNull
  public final RelativeLayout rlDaAbout;

  @NonNull
  public final RelativeLayout rlDaGift;

  @NonNull
  public final RelativeLayout rlDaShare;

  @NonNull
  public final RelativeLayout rlDaVip;

  /**
   * Kept as a plain View with no cast, so any view type under R.id.viewTop satisfies bind.
   */
  @NonNull
  public final View viewTop;

  /**
   * Parameters follow the lookup order in bind. Callers outside this class cannot reach this
   * constructor, so every instance comes from bind.
   */
  private AnguoDialogActionBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogText,
      @NonNull FrameLayout flAdcAd, @NonNull ImageView ivAdcExit, @NonNull ImageView ivAdcGift,
      @NonNull ImageView ivAdcVip, @NonNull ImageView ivDaShare, @NonNull ImageView ivMyAccount,
      @NonNull LinearLayout llDialogMenuContent, @NonNull RelativeLayout rlActionOk,
      @NonNull RelativeLayout rlDaAbout, @NonNull RelativeLayout rlDaGift,
      @NonNull RelativeLayout rlDaShare, @NonNull RelativeLayout rlDaVip, @NonNull View viewTop) {
    this.rootView = rootView;
    this.dialogText = dialogText;
    this.flAdcAd = flAdcAd;
    this.ivAdcExit = ivAdcExit;
    this.ivAdcGift = ivAdcGift;
    this.ivAdcVip = ivAdcVip;
    this.ivDaShare = ivDaShare;
    this.ivMyAccount = ivMyAccount;
    this.llDialogMenuContent = llDialogMenuContent;
    this.rlActionOk = rlActionOk;
    this.rlDaAbout = rlDaAbout;
    this.rlDaGift = rlDaGift;
    this.rlDaShare = rlDaShare;
    this.rlDaVip = rlDaVip;
    this.viewTop = viewTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnguoDialogActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnguoDialogActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. The addView below attaches the root and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.anguo_dialog_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnguoDialogActionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in a fixed order, each one overwriting id before the call, so a break always
      // leaves id at the failing lookup.
      id = R.id.dialog_text;
      TextView dialogText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dialogText == null) {
        break missingId;
      }

      id = R.id.fl_adc_ad;
      // Each cast requires the view under that id to have the declared type. A mismatched type in
      // the layout fails at the cast, not at the null check.
      FrameLayout flAdcAd = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flAdcAd == null) {
        break missingId;
      }

      id = R.id.iv_adc_exit;
      ImageView ivAdcExit = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAdcExit == null) {
        break missingId;
      }

      id = R.id.iv_adc_gift;
      ImageView ivAdcGift = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAdcGift == null) {
        break missingId;
      }

      id = R.id.iv_adc_vip;
      ImageView ivAdcVip = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAdcVip == null) {
        break missingId;
      }

      id = R.id.iv_da_share;
      ImageView ivDaShare = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDaShare == null) {
        break missingId;
      }

      id = R.id.iv_my_account;
      ImageView ivMyAccount = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMyAccount == null) {
        break missingId;
      }

      id = R.id.ll_dialog_menu_content;
      LinearLayout llDialogMenuContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llDialogMenuContent == null) {
        break missingId;
      }

      id = R.id.rl_action_ok;
      RelativeLayout rlActionOk = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlActionOk == null) {
        break missingId;
      }

      id = R.id.rl_da_about;
      RelativeLayout rlDaAbout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlDaAbout == null) {
        break missingId;
      }

      // R.id.rlDaGift and R.id.rlDaVip use camel-case ids, unlike the snake_case ids around them.
      // The layout must keep these exact names for the lookups to find the views.
      id = R.id.rlDaGift;
      RelativeLayout rlDaGift = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlDaGift == null) {
        break missingId;
      }

      id = R.id.rl_da_share;
      RelativeLayout rlDaShare = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlDaShare == null) {
        break missingId;
      }

      id = R.id.rlDaVip;
      RelativeLayout rlDaVip = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlDaVip == null) {
        break missingId;
      }

      id = R.id.viewTop;
      // No cast here, matching the plain View type of the viewTop field.
      View viewTop = ViewBindings.findChildViewById(rootView, id);
      if (viewTop == null) {
        break missingId;
      }

      // Reached only once all fourteen lookups returned non-null views.
      return new AnguoDialogActionBinding((LinearLayout) rootView, dialogText, flAdcAd, ivAdcExit,
          ivAdcGift, ivAdcVip, ivDaShare, ivMyAccount, llDialogMenuContent, rlActionOk, rlDaAbout,
          rlDaGift, rlDaShare, rlDaVip, viewTop);
    }
    // If, say, rl_action_ok is absent, the lookups before it have all passed, id holds
    // R.id.rl_action_ok, and the ids after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    NullPointerThrower.throwNullPointerException("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
