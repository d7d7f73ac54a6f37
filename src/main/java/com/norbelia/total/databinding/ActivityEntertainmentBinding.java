package com.norbelia.total.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbelia.total.R;

import unnamed.NullPointerThrower;

/**
 * Binds the activity_entertainment layout: a toolbar plus five CardView entries, all children of a
 * LinearLayout root. inflate() inflates detached and calls bind(). bind() resolves the six IDs in
 * order and constructs the binding only when none is null. If one is missing, its resource name
 * goes into a message for NullPointerThrower and bind() returns null.
 */
public final class ActivityEntertainmentBinding implements ViewBinding {
    /**
     * bind() casts this root to LinearLayout; getRoot() is the only way to read it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Toolbar mTLBAe;

    /**
     * All five cards, including rvPlayAppgetMoney, are typed CardView despite the rv prefix, so
     * each ID must refer to a CardView.
     */
    @NonNull
    public final CardView rvAEBook;

    @NonNull
    public final CardView rvAEComic;

    @NonNull
    public final CardView rvAEGetMoney;

    @NonNull
    public final CardView rvAEVideo;

    @NonNull
    public final CardView rvPlayAppgetMoney;

    /**
     * Reached only from bind() after every lookup has returned non-null.
     */
    private ActivityEntertainmentBinding(@NonNull LinearLayout rootView,
            @NonNull Toolbar mTLBAe, @NonNull CardView rvAEBook, @NonNull CardView rvAEComic,
            @NonNull CardView rvAEGetMoney, @NonNull CardView rvAEVideo,
            @NonNull CardView rvPlayAppgetMoney) {
        this.rootView = rootView;
        this.mTLBAe = mTLBAe;
        this.rvAEBook = rvAEBook;
        this.rvAEComic = rvAEComic;
        this.rvAEGetMoney = rvAEGetMoney;
        this.rvAEVideo = rvAEVideo;
        this.rvPlayAppgetMoney = rvPlayAppgetMoney;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEntertainmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached hierarchy; the caller attaches getRoot() itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEntertainmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false so that the returned view is the layout root rather than
        // parent. Attaching happens explicitly below when requested.
        View root = inflater.inflate(R.layout.activity_entertainment, parent, false);
        if (attachToParent) {
            // Requires parent to be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityEntertainmentBinding bind(@NonNull View rootView) {
        // Tracks the current lookup's ID so that, after a break, the error message names the first
        // missing view.
        int id;
        missingId: {
            id = R.id.mTLBAe;
            Toolbar mTLBAe = ViewBindings.findChildViewById(rootView, id);
            if (mTLBAe == null) {
                // Lookups stop at the first null, so if mTLBAe and rvAEVideo are both missing,
                // only mTLBAe is reported.
                break missingId;
            }

            id = R.id.rvAEBook;
            CardView rvAEBook = ViewBindings.findChildViewById(rootView, id);
            if (rvAEBook == null) {
                break missingId;
            }

            id = R.id.rvAEComic;
            CardView rvAEComic = ViewBindings.findChildViewById(rootView, id);
            if (rvAEComic == null) {
                break missingId;
            }

            id = R.id.rvAEGetMoney;
            CardView rvAEGetMoney = ViewBindings.findChildViewById(rootView, id);
            if (rvAEGetMoney == null) {
                break missingId;
            }

            id = R.id.rvAEVideo;
            CardView rvAEVideo = ViewBindings.findChildViewById(rootView, id);
            if (rvAEVideo == null) {
                break missingId;
            }

            id = R.id.rvPlayAppgetMoney;
            CardView rvPlayAppgetMoney = ViewBindings.findChildViewById(rootView, id);
            if (rvPlayAppgetMoney == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is not a LinearLayout.
            return new ActivityEntertainmentBinding((LinearLayout) rootView, mTLBAe, rvAEBook,
                    rvAEComic, rvAEGetMoney, rvAEVideo, rvPlayAppgetMoney);
        }
        // Reached only through a break. getResourceName gives the package:type/entry name for the
        // failed ID.
        String missingId = rootView.getResources().getResourceName(id);
        NullPointerThrower.throwNullPointerException("Missing required view with ID: ".concat(missingId));
        // Returned only when NullPointerThrower completes normally, leaving the caller with null.
        return null;
    }
}
