/*
 * Binds the dialog_announcement layout: a LinearLayout root with close and image ImageViews and
 * action, content and title TextViews. inflate always hands its root to bind. bind looks the five
 * ids up in a fixed order and constructs the binding only when all are present. If one is missing,
 * the first missing id is reported by resource name and the lookups after it are skipped.
 */
package com.norbelia.total.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbelia.total.R;

import unnamed.NullPointerThrower;

public final class DialogAnnouncementBinding implements ViewBinding {
  /**
   * Root handed back by getRoot. bind casts it, so the layout's top element must be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAnnouncementClose;

  @NonNull
  public final ImageView ivAnnouncementImage;

  @NonNull
  public final TextView tvAnnouncementAction;

  @NonNull
  public final TextView tvAnnouncementContent;

  @NonNull
  public final TextView tvAnnouncementTitle;

  /**
   * Parameter order matches the lookup order in bind. All instances come from bind, since the
   * constructor is private.
   */
  private DialogAnnouncementBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAnnouncementClose, @NonNull ImageView ivAnnouncementImage,
      @NonNull TextView tvAnnouncementAction, @NonNull TextView tvAnnouncementContent,
      @NonNull TextView tvAnnouncementTitle) {
    this.rootView = rootView;
    this.ivAnnouncementClose = ivAnnouncementClose;
    this.ivAnnouncementImage = ivAnnouncementImage;
    this.tvAnnouncementAction = tvAnnouncementAction;
    this.tvAnnouncementContent = tvAnnouncementContent;
    this.tvAnnouncementTitle = tvAnnouncementTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAnnouncementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params are not generated from any container
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params. The addView below attaches when asked and needs a
    // non-null parent then.
    View root = inflater.inflate(R.layout.dialog_announcement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAnnouncementBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Each lookup sets id first, so a later break reports exactly the id that returned null.
      id = R.id.iv_announcement_close;
      ImageView ivAnnouncementClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAnnouncementClose == null) {
        break missingId;
      }

      id = R.id.iv_announcement_image;
      ImageView ivAnnouncementImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAnnouncementImage == null) {
        break missingId;
      }

      id = R.id.tv_announcement_action;
      // The three TextView ids need views of type TextView, and the two ImageView ids need
      // ImageViews. A different type fails at the cast.
      TextView tvAnnouncementAction = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAnnouncementAction == null) {
        break missingId;
      }

      id = R.id.tv_announcement_content;
      TextView tvAnnouncementContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAnnouncementContent == null) {
        break missingId;
      }

      id = R.id.tv_announcement_title;
      TextView tvAnnouncementTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAnnouncementTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups found views.
      return new DialogAnnouncementBinding((LinearLayout) rootView, ivAnnouncementClose,
          ivAnnouncementImage, tvAnnouncementAction, tvAnnouncementContent, tvAnnouncementTitle);
    }
    // If tv_announcement_content is missing, the close, image and action lookups have passed, id
    // holds R.id.tv_announcement_content, and the title is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    NullPointerThrower.throwNullPointerException("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
