/*
 * Fills a DialogX custom dialog with an announcement. The root and the action button get rounded
 * backgrounds and colours from the app theme palette, and the title and content are filled in. The
 * image and the action button are shown only when their URLs are present. Close only dismisses,
 * while the action starts the VIP flow when the host is a FragmentActivity and then dismisses
 * either way.
 */
package com.norbelia.total.dialog

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.norbelia.total.R
import com.norbelia.total.bean.AnnouncementBean
import com.norbelia.total.ui.getAGViewThemePalette
import com.norbelia.total.utils.AGVipUtils
import com.norbelia.total.utils.ScreenUtil
import com.bumptech.glide.Glide
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.OnBindView

class AnnouncementDialogShowBinder(
    private val activity: Activity,
    private val announcement: AnnouncementBean,
    contentLayoutId: Int,
) : OnBindView<CustomDialog>(contentLayoutId) {
    private fun onDismissClick(dialog: CustomDialog, view: View) {
        dialog.dismiss()
    }

    private fun onUpgradeClick(
        activity: Activity,
        dialog: CustomDialog,
        view: View,
    ) {
        // The smart cast lets vipFunction receive a FragmentActivity; other activities skip it and
        // only dismiss.
        if (activity is FragmentActivity) {
            AGVipUtils.vipFunction(activity) {}
        }
        dialog.dismiss()
    }

    override fun onBind(dialog: CustomDialog, v: View) {
        val palette = getAGViewThemePalette(activity)
        v.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Corner radius and stroke width are converted from dp so they scale with screen
            // density.
            cornerRadius = ScreenUtil.dp2px(activity, 14).toFloat()
            setColor(palette.cardBgArgb)
            setStroke(ScreenUtil.dp2px(activity, 1), palette.borderArgb)
        }

        val tvTitle = v.findViewById<TextView>(R.id.tv_announcement_title)
        val tvContent = v.findViewById<TextView>(R.id.tv_announcement_content)
        val ivImage = v.findViewById<ImageView>(R.id.iv_announcement_image)
        val ivClose = v.findViewById<ImageView>(R.id.iv_announcement_close)
        val tvAction = v.findViewById<TextView>(R.id.tv_announcement_action)
        tvTitle.setTextColor(palette.textPrimaryArgb)
        tvContent.setTextColor(palette.textSecondaryArgb)
        ivClose.imageTintList = ColorStateList.valueOf(palette.textSecondaryArgb)
        tvAction.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = ScreenUtil.dp2px(activity, 10).toFloat()
            setColor(palette.confirmBtnBgArgb)
        }
        tvAction.setTextColor(palette.confirmBtnTextArgb)

        tvTitle.text = announcement.title
        tvContent.text = announcement.content

        if (announcement.imageUrl.isNullOrEmpty()) {
            // GONE rather than INVISIBLE, so the missing image takes no layout space.
            ivImage.visibility = View.GONE
        } else {
            Glide.with(activity).load(announcement.imageUrl).into(ivImage)
            ivImage.visibility = View.VISIBLE
        }

        ivClose.setOnClickListener { onDismissClick(dialog, it) }

        if (announcement.linkUrl.isNullOrEmpty()) {
            // Without a link the action button is hidden and gets no click listener.
            tvAction.visibility = View.GONE
        } else {
            tvAction.visibility = View.VISIBLE
            // linkUrl only decides visibility; the click goes to the VIP flow, not to the URL.
            tvAction.setOnClickListener { onUpgradeClick(activity, dialog, it) }
        }
    }
}
