/*
 * Stand-in for XXPermissions' result callback (com.hjq.permissions.OnPermissionCallback), which no
 * registry here serves: it gets the asked permissions split into granted and denied; an empty
 * denied list means everything was granted.
 */
package com.hjq.permissions

import com.hjq.permissions.permission.base.IPermission

fun interface OnPermissionCallback {
    fun onResult(grantedList: List<IPermission>, deniedList: List<IPermission>)
}
