/*
 * Launches another installed app by its package name. getAppOpenIntentByPackageName queries the
 * launcher activities and builds an explicit intent for the first one owned by that package.
 * getPackageContext obtains a Context for the package, and openPackage needs both before it starts
 * the activity from that context, returning whether it did.
 */
package com.norbelia.total.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

object PackageUtils {
    fun getAppOpenIntentByPackageName(
        context: Context,
        packageName: String
    ): Intent? {
        //Activity完整名
        var mainAct: String? = null
        //根据包名寻找
        val pkgMag = context.packageManager
        // The same MAIN/LAUNCHER intent used for the query becomes the returned intent, so its
        // flags carry over.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // NEW_TASK is required because openPackage starts the intent from a package context, not
        // an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        val list = pkgMag.queryIntentActivities(
            intent,
            PackageManager.GET_ACTIVITIES
        )
        for (i in list.indices) {
            val info = list[i]
            // The first match wins when a package has several launcher activities.
            if (info.activityInfo.packageName == packageName) {
                mainAct = info.activityInfo.name
                break
            }
        }
        // Null when the package is not installed or has no launcher activity.
        return if (mainAct.isNullOrEmpty()) {
            null
        } else {
            intent.component =
                ComponentName(packageName, mainAct)
            intent
        }
    }

    fun getPackageContext(context: Context, packageName: String): Context? {
        // The app's own package returns the given context unchanged.
        return if (context.packageName == packageName) {
            context
        } else {
            return try {
                // CONTEXT_INCLUDE_CODE loads the package's code along with its resources.
                // NameNotFoundException gives null.
                context.createPackageContext(
                    packageName,
                    Context.CONTEXT_IGNORE_SECURITY or Context.CONTEXT_INCLUDE_CODE
                )
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }
        }
    }

    fun openPackage(context: Context, packageName: String): Boolean {
        var result = false
        val targetContext: Context? = getPackageContext(context, packageName)
        val intent: Intent? = getAppOpenIntentByPackageName(context, packageName)
        // Returns false without starting anything when either lookup fails.
        if (targetContext != null && intent != null) {
            targetContext.startActivity(intent)
            result = true
        }
        return result
    }
}
