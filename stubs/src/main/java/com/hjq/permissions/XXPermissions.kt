/*
 * Stand-in for XXPermissions (com.hjq.permissions.XXPermissions), which no registry here serves. It
 * keeps the members the app calls, under the names it calls them (m = with, j = permission,
 * a = description, k = request, i = isGrantedPermission, l = setCheckMode are the minified ones).
 * A request asks for the permissions not yet granted through the activity behind the context:
 * runtime ones with the system permission dialog, special ones on their settings screens, one
 * after another. Then the callback gets every asked permission as granted or denied, checked anew.
 * With nothing missing, or with no activity to ask through, it reports the current state at once.
 */
package com.hjq.permissions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.hjq.permissions.permission.base.IPermission
import java.util.concurrent.atomic.AtomicInteger

class XXPermissions private constructor(private val context: Context) {
    private val permissions = ArrayList<IPermission>()
    private var description: OnPermissionDescription? = null

    /** Adds [permission] to those asked for. */
    fun j(permission: IPermission): XXPermissions = apply {
        if (permissions.none { it.permissionName == permission.permissionName }) permissions.add(permission)
    }

    fun permission(permission: IPermission): XXPermissions = j(permission)

    /** Sets what explains the request to the user while it runs. */
    fun a(description: OnPermissionDescription): XXPermissions = apply { this.description = description }

    fun description(description: OnPermissionDescription): XXPermissions = a(description)

    /** Asks for the permissions that are not granted yet, then reports to [callback]. */
    fun k(callback: OnPermissionCallback) {
        val asked = permissions.toList()
        val missing = asked.filterNot { it.isGranted(context) }
        val activity = context.findActivity()
        if (missing.isEmpty() || activity !is ComponentActivity) return report(asked, callback)
        if (checkMode) warnUndeclared(activity, missing)
        description?.onRequestStart(activity, missing)
        val runtime = missing.filter { it.settingsIntent(activity) == null }
        val settings = missing.mapNotNull { it.settingsIntent(activity) }
        askRuntime(activity, runtime) {
            askSpecial(activity, settings.iterator()) {
                description?.onRequestEnd(activity, missing)
                report(asked, callback)
            }
        }
    }

    private fun report(asked: List<IPermission>, callback: OnPermissionCallback) {
        val (granted, denied) = asked.partition { it.isGranted(context) }
        callback.onResult(granted, denied)
    }

    private fun askRuntime(activity: ComponentActivity, list: List<IPermission>, then: () -> Unit) {
        if (list.isEmpty()) return then()
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            nextKey(), ActivityResultContracts.RequestMultiplePermissions()
        ) {
            launcher.unregister()
            then()
        }
        launcher.launch(list.map { it.permissionName }.toTypedArray())
    }

    private fun askSpecial(activity: ComponentActivity, rest: Iterator<Intent>, then: () -> Unit) {
        if (!rest.hasNext()) return then()
        val intent = rest.next()
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = activity.activityResultRegistry.register(
            nextKey(), ActivityResultContracts.StartActivityForResult()
        ) {
            launcher.unregister()
            askSpecial(activity, rest, then)
        }
        launcher.launch(intent)
    }

    private fun warnUndeclared(activity: Activity, list: List<IPermission>) {
        val declared = activity.packageManager
            .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions.orEmpty()
        list.filter { it.permissionName !in declared }
            .forEach { Log.w(TAG, "${it.permissionName} is asked for but not declared in the manifest") }
    }

    companion object {
        private const val TAG = "XXPermissions"
        private val keys = AtomicInteger()
        private var checkMode = false

        private fun nextKey() = "XXPermissions#" + keys.incrementAndGet()

        private tailrec fun Context.findActivity(): Activity? = when (this) {
            is Activity -> this
            is ContextWrapper -> baseContext?.findActivity()
            else -> null
        }

        @JvmStatic
        fun m(context: Context): XXPermissions = XXPermissions(context)

        @JvmStatic
        fun with(context: Context): XXPermissions = m(context)

        /** Whether [permission] is granted now. */
        @JvmStatic
        fun i(context: Context, permission: IPermission): Boolean = permission.isGranted(context)

        /** Check mode: a request then warns about permissions missing from the manifest. */
        @JvmStatic
        fun l(checkMode: Boolean) {
            this.checkMode = checkMode
        }
    }
}
