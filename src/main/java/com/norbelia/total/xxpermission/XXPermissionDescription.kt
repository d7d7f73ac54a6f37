/*
 * Tells the user why a permission is asked for while the system asks it: a card with the given
 * title and message pinned to the top of the screen from the request's start to its answer.
 */
package com.norbelia.total.xxpermission

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import com.hjq.permissions.OnPermissionDescription
import com.hjq.permissions.permission.base.IPermission
import com.norbelia.total.databinding.PermissionDescriptionPopupBinding

class XXPermissionDescription(
    private val title: String,
    private val message: String
) : OnPermissionDescription {
    private var popup: PopupWindow? = null

    override fun onRequestStart(activity: Activity, permissions: List<IPermission>) {
        if (activity.isFinishing || activity.isDestroyed) return
        val binding = PermissionDescriptionPopupBinding.inflate(activity.layoutInflater)
        binding.tvPermissionDescriptionTitle.text = title
        binding.tvPermissionDescriptionMessage.text = message
        popup = PopupWindow(binding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            isOutsideTouchable = false
            showAtLocation(activity.window.decorView, Gravity.TOP, 0, 0)
        }
    }

    override fun onRequestEnd(activity: Activity, permissions: List<IPermission>) {
        popup?.dismiss()
        popup = null
    }
}
