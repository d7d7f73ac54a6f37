package com.norbelia.total.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbelia.total.R;
import com.norbelia.total.view.round.RoundLinearLayout;
import com.norbelia.total.view.round.RoundTextView;

import unnamed.NullPointerThrower;

/**
 * Maps the activity_agcontact layout onto typed references for a toolbar, cards, copy and email
 * buttons, and paired title/content text views. Both inflate() overloads inflate the layout
 * detached and hand its root to bind(). bind() resolves nineteen IDs in declaration order and
 * builds an instance through the private constructor only when all are found. On the first missing
 * ID, bind() passes a message naming that ID to NullPointerThrower and returns null.
 */
public final class ActivityAgcontactBinding implements ViewBinding {
    /**
     * The layout root; bind() casts it to LinearLayout, and getRoot() is its only accessor.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Field names come from the IDs, e.g. R.id.ag_toolbar becomes agToolbar and R.id.copyQQBtn
     * stays copyQQBtn. Unusual spellings such as tvEmilaContext match their IDs exactly.
     */
    @NonNull
    public final Toolbar agToolbar;

    @NonNull
    public final CardView cardViewOnlineChat;

    @NonNull
    public final RoundTextView copyDesc;

    @NonNull
    public final RoundTextView copyEmail;

    @NonNull
    public final RoundTextView copyQQBtn;

    @NonNull
    public final RoundTextView copyWechatBtn;

    @NonNull
    public final CardView cvAG1;

    @NonNull
    public final CardView cvAG2;

    /**
     * llMain is looked up as a child by ID, so it is a different view from the rootView
     * LinearLayout.
     */
    @NonNull
    public final LinearLayout llMain;

    @NonNull
    public final RoundLinearLayout onlineChat;

    @NonNull
    public final RoundTextView sendEmailBtn;

    @NonNull
    public final ScrollView slMain;

    @NonNull
    public final TextView tvEmailTitle;

    @NonNull
    public final TextView tvEmilaContext;

    @NonNull
    public final TextView tvQQContext;

    @NonNull
    public final TextView tvQQTitle;

    @NonNull
    public final TextView tvTips;

    @NonNull
    public final TextView tvWechatContext;

    @NonNull
    public final TextView tvWechatTitle;

    /**
     * Only bind() calls this, and it does so after every argument has passed its null check, so
     * all public fields are non-null.
     */
    private ActivityAgcontactBinding(@NonNull LinearLayout rootView, @NonNull Toolbar agToolbar,
            @NonNull CardView cardViewOnlineChat, @NonNull RoundTextView copyDesc,
            @NonNull RoundTextView copyEmail, @NonNull RoundTextView copyQQBtn,
            @NonNull RoundTextView copyWechatBtn, @NonNull CardView cvAG1, @NonNull CardView cvAG2,
            @NonNull LinearLayout llMain, @NonNull RoundLinearLayout onlineChat,
            @NonNull RoundTextView sendEmailBtn, @NonNull ScrollView slMain,
            @NonNull TextView tvEmailTitle, @NonNull TextView tvEmilaContext,
            @NonNull TextView tvQQContext, @NonNull TextView tvQQTitle, @NonNull TextView tvTips,
            @NonNull TextView tvWechatContext, @NonNull TextView tvWechatTitle) {
        this.rootView = rootView;
        this.agToolbar = agToolbar;
        this.cardViewOnlineChat = cardViewOnlineChat;
        this.copyDesc = copyDesc;
        this.copyEmail = copyEmail;
        this.copyQQBtn = copyQQBtn;
        this.copyWechatBtn = copyWechatBtn;
        this.cvAG1 = cvAG1;
        this.cvAG2 = cvAG2;
        this.llMain = llMain;
        this.onlineChat = onlineChat;
        this.sendEmailBtn = sendEmailBtn;
        this.slMain = slMain;
        this.tvEmailTitle = tvEmailTitle;
        this.tvEmilaContext = tvEmilaContext;
        this.tvQQContext = tvQQContext;
        this.tvQQTitle = tvQQTitle;
        this.tvTips = tvTips;
        this.tvWechatContext = tvWechatContext;
        this.tvWechatTitle = tvWechatTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the root passed to bind(), typed as LinearLayout.
        return rootView;
    }

    @NonNull
    public static ActivityAgcontactBinding inflate(@NonNull LayoutInflater inflater) {
        // The result is not attached to any parent; the caller is responsible for placing
        // getRoot() in a window or container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAgcontactBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflated root as the return value. With true, LayoutInflater
        // would return the parent, and bind() would look for IDs from the wrong view. The parent
        // is still used for layout params.
        View root = inflater.inflate(R.layout.activity_agcontact, parent, false);
        if (attachToParent) {
            // Dereferences parent, so attachToParent true with a null parent throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAgcontactBinding bind(@NonNull View rootView) {
        // Updated before each lookup so that, after a break, it still holds the ID that failed.
        int id;
        // Leaving this block by break is the only way to reach the error handling below, because
        // success returns from inside it.
        missingId: {
            id = R.id.ag_toolbar;
            Toolbar agToolbar = ViewBindings.findChildViewById(rootView, id);
            if (agToolbar == null) {
                // Order matters for reporting: if the toolbar and a later view are both absent,
                // only ag_toolbar is named.
                break missingId;
            }

            id = R.id.cardViewOnlineChat;
            CardView cardViewOnlineChat = ViewBindings.findChildViewById(rootView, id);
            if (cardViewOnlineChat == null) {
                break missingId;
            }

            id = R.id.copyDesc;
            RoundTextView copyDesc = ViewBindings.findChildViewById(rootView, id);
            if (copyDesc == null) {
                break missingId;
            }

            id = R.id.copyEmail;
            RoundTextView copyEmail = ViewBindings.findChildViewById(rootView, id);
            if (copyEmail == null) {
                break missingId;
            }

            id = R.id.copyQQBtn;
            RoundTextView copyQQBtn = ViewBindings.findChildViewById(rootView, id);
            if (copyQQBtn == null) {
                break missingId;
            }

            id = R.id.copyWechatBtn;
            RoundTextView copyWechatBtn = ViewBindings.findChildViewById(rootView, id);
            if (copyWechatBtn == null) {
                break missingId;
            }

            id = R.id.cvAG1;
            CardView cvAG1 = ViewBindings.findChildViewById(rootView, id);
            if (cvAG1 == null) {
                break missingId;
            }

            id = R.id.cvAG2;
            CardView cvAG2 = ViewBindings.findChildViewById(rootView, id);
            if (cvAG2 == null) {
                break missingId;
            }

            id = R.id.llMain;
            LinearLayout llMain = ViewBindings.findChildViewById(rootView, id);
            if (llMain == null) {
                break missingId;
            }

            id = R.id.onlineChat;
            RoundLinearLayout onlineChat = ViewBindings.findChildViewById(rootView, id);
            if (onlineChat == null) {
                break missingId;
            }

            id = R.id.sendEmailBtn;
            RoundTextView sendEmailBtn = ViewBindings.findChildViewById(rootView, id);
            if (sendEmailBtn == null) {
                break missingId;
            }

            id = R.id.slMain;
            // slMain is typed as ScrollView, so the view with this ID must be a ScrollView or a
            // subclass.
            ScrollView slMain = ViewBindings.findChildViewById(rootView, id);
            if (slMain == null) {
                break missingId;
            }

            id = R.id.tvEmailTitle;
            TextView tvEmailTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvEmailTitle == null) {
                break missingId;
            }

            id = R.id.tvEmilaContext;
            TextView tvEmilaContext = ViewBindings.findChildViewById(rootView, id);
            if (tvEmilaContext == null) {
                break missingId;
            }

            id = R.id.tvQQContext;
            TextView tvQQContext = ViewBindings.findChildViewById(rootView, id);
            if (tvQQContext == null) {
                break missingId;
            }

            id = R.id.tvQQTitle;
            TextView tvQQTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvQQTitle == null) {
                break missingId;
            }

            id = R.id.tvTips;
            TextView tvTips = ViewBindings.findChildViewById(rootView, id);
            if (tvTips == null) {
                break missingId;
            }

            id = R.id.tvWechatContext;
            TextView tvWechatContext = ViewBindings.findChildViewById(rootView, id);
            if (tvWechatContext == null) {
                break missingId;
            }

            id = R.id.tvWechatTitle;
            TextView tvWechatTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvWechatTitle == null) {
                break missingId;
            }

            // The root must be a LinearLayout for this cast; otherwise ClassCastException is
            // thrown after all nineteen lookups have succeeded.
            return new ActivityAgcontactBinding((LinearLayout) rootView, agToolbar,
                    cardViewOnlineChat, copyDesc, copyEmail, copyQQBtn, copyWechatBtn,
                    cvAG1, cvAG2, llMain, onlineChat, sendEmailBtn, slMain, tvEmailTitle,
                    tvEmilaContext, tvQQContext, tvQQTitle, tvTips, tvWechatContext,
                    tvWechatTitle);
        }
        // getResourceName yields the package:type/entry form of the failed ID. It throws
        // Resources.NotFoundException if the ID is not defined.
        String missingId = rootView.getResources().getResourceName(id);
        // The text passed on is the fixed prefix concatenated with that name, with no separator
        // beyond the prefix's own trailing space.
        NullPointerThrower.throwNullPointerException("Missing required view with ID: ".concat(missingId));
        // Callers only see this null if NullPointerThrower returns instead of throwing.
        return null;
    }
}
