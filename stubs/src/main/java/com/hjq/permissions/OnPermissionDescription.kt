/*
 * Stand-in for XXPermissions' description hook (com.hjq.permissions.OnPermissionDescription), which
 * no registry here serves: what tells the user why permissions are asked for while they are asked
 * (the app's XXPermissionDescription(title, desc) implements it).
 */
package com.hjq.permissions

import android.app.Activity
import com.hjq.permissions.permission.base.IPermission

interface OnPermissionDescription {
    /** Called just before [permissions] are asked for: shows why they are needed. */
    fun onRequestStart(activity: Activity, permissions: List<IPermission>)

    /** Called once the answer is in: hides what onRequestStart showed. */
    fun onRequestEnd(activity: Activity, permissions: List<IPermission>)
}
