/*
 * Stand-in for XXPermissions' permission type (com.hjq.permissions.permission.base.IPermission),
 * which no registry here serves: one permission, asked for either through the runtime permission
 * dialog or, for a special permission that no dialog grants, through its settings screen.
 */
package com.hjq.permissions.permission.base

import android.content.Context
import android.content.Intent

interface IPermission {
    /** The manifest name, e.g. android.permission.POST_NOTIFICATIONS. */
    val permissionName: String

    fun isGranted(context: Context): Boolean

    /** The settings screen where the user grants a special permission; null for runtime ones. */
    fun settingsIntent(context: Context): Intent? = null
}
