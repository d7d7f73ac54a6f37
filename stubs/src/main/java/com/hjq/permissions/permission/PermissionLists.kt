/*
 * Stand-in for XXPermissions' permission catalogue (com.hjq.permissions.permission.PermissionLists),
 * which no registry here serves: the three permissions the app asks for, under the names it calls
 * (b and j are minified). Runtime permissions are checked with checkSelfPermission; the
 * notification permission, which is granted at install below Android 13, follows whether
 * notifications are enabled there; installing packages is a special permission granted on its
 * settings screen.
 */
package com.hjq.permissions.permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.hjq.permissions.permission.base.IPermission

object PermissionLists {
    private open class Runtime(override val permissionName: String) : IPermission {
        override fun isGranted(context: Context) =
            context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED
    }

    private val fineLocation = Runtime(Manifest.permission.ACCESS_FINE_LOCATION)

    private val postNotifications = object : Runtime(Manifest.permission.POST_NOTIFICATIONS) {
        override fun isGranted(context: Context) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) super.isGranted(context)
            else NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    private val requestInstallPackages = object : IPermission {
        override val permissionName = Manifest.permission.REQUEST_INSTALL_PACKAGES
        override fun isGranted(context: Context) = context.packageManager.canRequestPackageInstalls()
        override fun settingsIntent(context: Context) = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.packageName)
        )
    }

    /** The precise location permission. */
    @JvmStatic
    fun b(): IPermission = fineLocation

    /** The permission to post notifications. */
    @JvmStatic
    fun j(): IPermission = postNotifications

    @JvmStatic
    fun getRequestInstallPackagesPermission(): IPermission = requestInstallPackages
}
