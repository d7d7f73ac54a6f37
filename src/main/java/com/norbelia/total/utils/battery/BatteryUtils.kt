/*
 * Asks the user to exempt the app from battery optimization. Each entry point first asks
 * PowerManager whether the app is already exempt and returns at once if so. Otherwise it shows a
 * MessageDialog whose OK button opens the system request screen for this package. That screen is
 * started either as a plain activity or with startActivityForResult, so the caller's
 * onActivityResult receives the given request code.
 */
package com.norbelia.total.utils.battery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import com.norbelia.total.R
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener

class BatteryUtils {
    companion object {
        /**
         * requestCode is passed unchanged to startActivityForResult, so the calling activity must
         * match it in onActivityResult to learn the outcome.
         */
        fun requestIgnoreBatteryOptimizations(activity: Activity, requestCode: Int) {
            if (isIgnoringBatteryOptimizations(activity)) {
                return
            }
            val agDialog = MessageDialog.show(
                activity.getString(R.string.reqiest_necessary_background_runing),
                activity.getString(R.string.permission_background_runing),
                activity.getString(android.R.string.ok)
            )
            agDialog.setOkButton(OnDialogButtonClickListener<MessageDialog> { dialog, v ->
                openBatterySettingForResult(
                    activity,
                    requestCode,
                    dialog,
                    v
                )
            })
        }

        fun requestIgnoreBatteryOptimizations(activity: Activity) {
            if (isIgnoringBatteryOptimizations(activity)) {
                return
            }
            val agDialog = MessageDialog.show(
                activity.getString(R.string.reqiest_necessary_background_runing),
                activity.getString(R.string.permission_background_runing),
                activity.getString(android.R.string.ok)
            )
            agDialog.setOkButton(OnDialogButtonClickListener<MessageDialog> { dialog, v ->
                openBatterySetting(activity, dialog, v)
            })
        }

        /**
         * A missing PowerManager counts as not exempt, so the request dialog is still shown in
         * that case.
         */
        fun isIgnoringBatteryOptimizations(activity: Activity): Boolean {
            val powerManager: PowerManager? =
                activity.getSystemService(Context.POWER_SERVICE) as PowerManager?
            return if (powerManager != null) {
                powerManager.isIgnoringBatteryOptimizations(activity.packageName)
            } else false
        }

        fun openBatterySetting(activity: Activity, agDialog: MessageDialog, v: View): Boolean {
            try {
                // The intent data must name this app's package as a package: URI. Failures to
                // start the screen, such as no activity handling the action, are caught and only
                // printed.
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:" + activity.packageName)
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // This false is the value the OK button listener hands back to the dialog.
            return false
        }

        fun openBatterySettingForResult(
            activity: Activity,
            requestCode: Int,
            agDialog: MessageDialog,
            v: View
        ): Boolean {

            try {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:" + activity.packageName)
                activity.startActivityForResult(intent, requestCode)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
    }
}
