/*
 * Turns the activity_ag_scan layout into typed view references. inflate() inflates the layout and
 * passes its root to bind(). bind() looks up sixteen child IDs in a fixed order and, only when
 * every lookup is non-null, passes them with the root to the private constructor. The first null
 * lookup ends the search; its resource name is joined to a message passed to NullPointerThrower,
 * and bind() then returns null.
 */
package com.norbelia.total.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbelia.total.R;
import com.norbelia.total.view.AGScanBoxView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import unnamed.NullPointerThrower;

public final class ActivityAgScanBinding implements ViewBinding {
    /**
     * The layout root, which bind() casts to FrameLayout. It is private and reached only through
     * getRoot().
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Each public view field is final and set once in the constructor, so a binding always points
     * at the view tree it was built from. Field names follow the IDs, e.g. R.id.barcode_scanner
     * becomes barcodeScanner.
     */
    @NonNull
    public final DecoratedBarcodeView barcodeScanner;

    @NonNull
    public final ConstraintLayout clScanOverlay;

    @NonNull
    public final FrameLayout flScanTopBar;

    @NonNull
    public final ImageView ivScanBack;

    @NonNull
    public final ImageView ivTorchIcon;

    @NonNull
    public final LinearLayout llMyQrCode;

    @NonNull
    public final LinearLayout llScanAlbum;

    @NonNull
    public final LinearLayout llScanBottomBar;

    @NonNull
    public final LinearLayout llTopBarContainer;

    @NonNull
    public final LinearLayout llTorchToggle;

    @NonNull
    public final AGScanBoxView scanBoxView;

    @NonNull
    public final TextView tvScanTip;

    @NonNull
    public final TextView tvScanTitle;

    @NonNull
    public final TextView tvTorchText;

    @NonNull
    public final View vScanFrameAnchor;

    @NonNull
    public final View vStatusBarPlaceholder;

    /**
     * Private, so instances come only from bind(), which has already checked every argument for
     * null.
     */
    private ActivityAgScanBinding(@NonNull FrameLayout rootView,
            @NonNull DecoratedBarcodeView barcodeScanner,
            @NonNull ConstraintLayout clScanOverlay, @NonNull FrameLayout flScanTopBar,
            @NonNull ImageView ivScanBack, @NonNull ImageView ivTorchIcon,
            @NonNull LinearLayout llMyQrCode, @NonNull LinearLayout llScanAlbum,
            @NonNull LinearLayout llScanBottomBar, @NonNull LinearLayout llTopBarContainer,
            @NonNull LinearLayout llTorchToggle, @NonNull AGScanBoxView scanBoxView,
            @NonNull TextView tvScanTip, @NonNull TextView tvScanTitle,
            @NonNull TextView tvTorchText, @NonNull View vScanFrameAnchor,
            @NonNull View vStatusBarPlaceholder) {
        this.rootView = rootView;
        this.barcodeScanner = barcodeScanner;
        this.clScanOverlay = clScanOverlay;
        this.flScanTopBar = flScanTopBar;
        this.ivScanBack = ivScanBack;
        this.ivTorchIcon = ivTorchIcon;
        this.llMyQrCode = llMyQrCode;
        this.llScanAlbum = llScanAlbum;
        this.llScanBottomBar = llScanBottomBar;
        this.llTopBarContainer = llTopBarContainer;
        this.llTorchToggle = llTorchToggle;
        this.scanBoxView = scanBoxView;
        this.tvScanTip = tvScanTip;
        this.tvScanTitle = tvScanTitle;
        this.tvTorchText = tvTorchText;
        this.vScanFrameAnchor = vScanFrameAnchor;
        this.vStatusBarPlaceholder = vStatusBarPlaceholder;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the same object bind() received, typed as FrameLayout so callers need no cast.
        return rootView;
    }

    @NonNull
    public static ActivityAgScanBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and attachToParent false, the returned root is detached. The caller must
        // attach it, for example through setContentView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAgScanBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach false. With true, LayoutInflater would return the parent
        // instead of the layout root, and bind() would search the wrong view. The parent still
        // supplies layout params, and attaching is done by hand just below.
        View root = inflater.inflate(R.layout.activity_ag_scan, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null; otherwise this line throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAgScanBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress. After a break, it therefore names the first view
        // that was absent.
        int id;
        // The successful path returns from inside this labeled block. Leaving the block through a
        // break is the only way to reach the error lines after it.
        missingId: {
            id = R.id.barcode_scanner;
            DecoratedBarcodeView barcodeScanner = ViewBindings.findChildViewById(rootView, id);
            // Lookups stop at the first null. If barcode_scanner and scan_box_view are both
            // absent, only barcode_scanner is reported.
            if (barcodeScanner == null) {
                break missingId;
            }

            id = R.id.cl_scan_overlay;
            ConstraintLayout clScanOverlay = ViewBindings.findChildViewById(rootView, id);
            if (clScanOverlay == null) {
                break missingId;
            }

            id = R.id.fl_scan_top_bar;
            FrameLayout flScanTopBar = ViewBindings.findChildViewById(rootView, id);
            if (flScanTopBar == null) {
                break missingId;
            }

            id = R.id.iv_scan_back;
            ImageView ivScanBack = ViewBindings.findChildViewById(rootView, id);
            if (ivScanBack == null) {
                break missingId;
            }

            id = R.id.iv_torch_icon;
            ImageView ivTorchIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivTorchIcon == null) {
                break missingId;
            }

            id = R.id.ll_my_qr_code;
            LinearLayout llMyQrCode = ViewBindings.findChildViewById(rootView, id);
            if (llMyQrCode == null) {
                break missingId;
            }

            id = R.id.ll_scan_album;
            LinearLayout llScanAlbum = ViewBindings.findChildViewById(rootView, id);
            if (llScanAlbum == null) {
                break missingId;
            }

            id = R.id.ll_scan_bottom_bar;
            LinearLayout llScanBottomBar = ViewBindings.findChildViewById(rootView, id);
            if (llScanBottomBar == null) {
                break missingId;
            }

            id = R.id.ll_top_bar_container;
            LinearLayout llTopBarContainer = ViewBindings.findChildViewById(rootView, id);
            if (llTopBarContainer == null) {
                break missingId;
            }

            id = R.id.ll_torch_toggle;
            LinearLayout llTorchToggle = ViewBindings.findChildViewById(rootView, id);
            if (llTorchToggle == null) {
                break missingId;
            }

            id = R.id.scan_box_view;
            AGScanBoxView scanBoxView = ViewBindings.findChildViewById(rootView, id);
            if (scanBoxView == null) {
                break missingId;
            }

            id = R.id.tv_scan_tip;
            TextView tvScanTip = ViewBindings.findChildViewById(rootView, id);
            if (tvScanTip == null) {
                break missingId;
            }

            id = R.id.tv_scan_title;
            TextView tvScanTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvScanTitle == null) {
                break missingId;
            }

            id = R.id.tv_torch_text;
            TextView tvTorchText = ViewBindings.findChildViewById(rootView, id);
            if (tvTorchText == null) {
                break missingId;
            }

            id = R.id.v_scan_frame_anchor;
            View vScanFrameAnchor = ViewBindings.findChildViewById(rootView, id);
            if (vScanFrameAnchor == null) {
                break missingId;
            }

            id = R.id.v_status_bar_placeholder;
            View vStatusBarPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (vStatusBarPlaceholder == null) {
                break missingId;
            }

            // The cast requires the layout root to be a FrameLayout; any other root type throws
            // ClassCastException here.
            return new ActivityAgScanBinding((FrameLayout) rootView, barcodeScanner, clScanOverlay,
                    flScanTopBar, ivScanBack, ivTorchIcon, llMyQrCode, llScanAlbum, llScanBottomBar,
                    llTopBarContainer, llTorchToggle, scanBoxView, tvScanTip, tvScanTitle,
                    tvTorchText, vScanFrameAnchor, vStatusBarPlaceholder);
        }
        // Reached only via a break. getResourceName turns the numeric ID into its
        // package:type/entry name, and it throws Resources.NotFoundException if the ID is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix followed directly by that resource name.
        NullPointerThrower.throwNullPointerException("Missing required view with ID: ".concat(missingId));
        // Only reached if NullPointerThrower returns normally, in which case the caller gets null
        // instead of a binding.
        return null;
    }
}
