/*
 * Decides whether another app (or this app itself) needs downloading or updating, using
 * server-supplied AdminParams, and walks the user through it. downLoadApk and checkAndUpdateApp
 * compare the server's version against what PackageManager reports for the installed package, then
 * show a DialogX confirmation whose OK button starts XUpdateServiceImpl.downApp. installApk then
 * hands a downloaded APK to the system installer, first sending the user to the unknown-sources
 * settings screen when the app lacks install permission on Android O and later.
 * openOrDownPackageName fetches the params through AGViewModel before running the check.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View

import androidx.core.content.FileProvider

import com.norbelia.total.R
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.channel.XUpdateServiceImpl
import com.norbelia.total.viewmodel.AGViewModel
import com.norbelia.total.xxpermission.XXPermissionDescription
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.toast.Toaster
import com.kongzue.dialogx.dialogs.MessageDialog

import java.io.File
import java.util.Objects

object AGMarketUtils {

    private const val TAG = "AGMarketUtils"

    /**
     * Has the shape of the OK-button callback so downLoadApk can delegate to it. It closes the
     * dialog before starting the download with an empty completion block, ignores the button
     * argument, and returns false as the callback result.
     */
    fun confirmDownload(context: Context,
                        downAppUrl: String,
                        apkFileSize: Long,
                        dialog: MessageDialog,
                        button: View): Boolean {
        dialog.dismiss()
        XUpdateServiceImpl.downApp(context, downAppUrl, apkFileSize){
        }
        return false
    }

    /**
     * The authority is the package name plus ".fileprovider", which must match a provider declared
     * in the manifest or FileProvider.getUriForFile throws. The read grant lets the installer open
     * the content Uri. It is reached only through installApk once install permission is known to
     * be held.
     */
    private fun installApkByPermission(
        context: Context,
        downloadApk: File
    ) {
        val intent = Intent(Intent.ACTION_VIEW)
        var uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider", downloadApk
        )
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    /**
     * Exits early with a toast when there is no download URL, or when the installed copy is
     * already current. Otherwise it shows a confirmation dialog worded as an update or a download.
     */
    fun downLoadApk(context: Context, data: AdminParams) {
        val hasAppDown = data.down_app_url.isNotEmpty()
        if (!hasAppDown) {
            Toaster.i(R.string.app_wait_publish)
            return
        }
        // An empty package_name means the check runs against the host app's own package.
        var packageName = data.package_name
        if (packageName.isEmpty()) {
            packageName = context.packageName
        }
        val versionName = data.version_name
        val versionCode = data.version_code

        // The app counts as current if the version names match, or if its installed code is
        // positive and at least the server's. For example, an installed code of 12 against a
        // server code of 12 shows "latest version". An installed code of 0 (unreadable) falls back
        // to the name comparison alone.
        if (isApplicationAvailable(context, packageName)) {
            val amarketVersionName = getVersionNameByOtherAPP(context, packageName)
            val amarketVersionCode = getVersionCodeByOtherAPP(context, packageName)
            val isNoNeedUpdate = (versionName == amarketVersionName)
                    || (amarketVersionCode > 0 && amarketVersionCode >= versionCode)
            if (isNoNeedUpdate) {
                Toaster.i(R.string.latest_version)
                return
            }
        }
        val downAppUrl = data.down_app_url
        val apkFileSize = data.apk_file_size

        // This is checked again after the early return, because it only selects update versus
        // download wording for the title and message.
        val hasApk = isApplicationAvailable(context, packageName)

        val title =
            context.getString(
                if (hasApk) R.string.app_update_title else R.string.app_download_title
            )
        val msg1 =
            if (hasApk) context.resources.getString(R.string.sure_update_app)
            else context.resources.getString(R.string.sure_down_app)

        val downAppInfo = "${data.name}\n${data.app_desc}\n"
        // The stored size is multiplied by 1024 before formatBytes, so a value of 2048 is
        // formatted from 2097152.
        val apkSize = AGFileUtils.formatBytes(data.apk_file_size * 1024L)

        val msg =
            downAppInfo +
                    "$apkSize\n" +
                    "${context.resources.getString(R.string.version)}:${data.version_name}(${data.version_code})\n" +
                    "${context.resources.getString(R.string.update_content)}:${data.update_str}\n" +
                    msg1

        val hintText =
            context.getString(android.R.string.ok)
        // The dialog has only an OK button, and pressing it runs confirmDownload with the URL and
        // size captured above.
        MessageDialog.show(
            title,
            msg,
            hintText
        ).setOkButton { baseDialog, v ->
            confirmDownload(context, downAppUrl, apkFileSize, baseDialog, v)
        }

    }

    /**
     * On API 28 and later, longVersionCode.toInt() keeps only the low 32 bits, which drops any
     * versionCodeMajor. A package that is not installed yields 0, and downLoadApk treats 0 as "no
     * usable code".
     */
    private fun getVersionCodeByOtherAPP(
        context: Context,
        packageName: String,
    ): Int {
        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                packageInfo.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }


    /**
     * Returns an empty string both when the package is missing and when its versionName is null,
     * so callers cannot tell those cases apart.
     */
    fun getVersionNameByOtherAPP(context: Context, packageName: String): String {
        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            packageInfo.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * Below Android O, install rights are not checked and the APK is handed over directly. The
     * request code is forwarded to the settings screen so the caller's onActivityResult can
     * recognise the return.
     */
    fun installApk(
        context: Activity,
        downloadApk: File,
        INSTALL_ACTIVITY_REQUEST_CODE: Int = 10086
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val hasInstallPermission = context.packageManager.canRequestPackageInstalls()
            // Without the right, the user is asked to grant it first, and the APK is not opened in
            // this call.
            if (!hasInstallPermission) {
                val title = context.getString(R.string.tips)
                val msg = context.getString(R.string.need_install_permission)
                val hintText = context.getString(android.R.string.ok)
                MessageDialog.show(
                    title,
                    msg,
                    hintText
                ).setOkButton { baseDialog, v ->
                    requestInstallPermission(context, INSTALL_ACTIVITY_REQUEST_CODE, baseDialog, v)
                }
                // Installation is not resumed automatically, so the caller must call installApk
                // again after the user comes back from settings.
                return
            }
        }
        installApkByPermission(context, downloadApk)

    }


    /**
     * The package: Uri opens the unknown-sources toggle for this app specifically rather than the
     * general list. The result comes back to the activity under requestCode.
     */
    private fun requestInstallPermission(
        activity: Activity,
        requestCode: Int,
        dialog: MessageDialog,
        button: View
    ): Boolean {

        // 跳转到安装未知应用来源的设置界面
        val packageURI = Uri.parse("package:" + activity.packageName)
        val intent =
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
        activity.startActivityForResult(intent, requestCode)

        // Configures an XXPermissions builder for the install-packages permission with a title and
        // description. Objects.requireNonNull throws if either string lookup yields null.
        XXPermissions.with(activity)
            .permission(PermissionLists.getRequestInstallPackagesPermission())
            .description(
                XXPermissionDescription(
                    Objects.requireNonNull(
                        activity.getString(
                            R.string.permission_install_unknown_apps_title
                        )
                    ),
                    Objects.requireNonNull(
                        activity.getString(R.string.permission_install_unknown_apps_desc)
                    ),
                )
            )
        // False is the value returned to the dialog's OK-button callback.
        return false
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, so reaching the next line
     * means the package is installed.
     */
    fun isApplicationAvailable(
        context: Context,
        appPackageName: String,
    ): Boolean {
        return try {
            context.packageManager.getPackageInfo(appPackageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun showToast(message: String) {
        Toaster.k(message)
    }


    /**
     * Loads the remote params for packageName. On success it runs checkAndUpdateApp; on failure it
     * shows the error message as a toast.
     */
    private fun getNetAndDown(
        viewModel: AGViewModel,
        packageName: String,
        context: Activity
    ) {
        viewModel.getNetworkOtherParams(packageName, { data ->
            checkAndUpdateApp(context, packageName, data)
        }, { msg ->
            showToast(msg)
        })
    }


    fun downAppByXUpdate(activity: Context, downAppUrl: String) {
    }


    /**
     * Runs on the params that getNetAndDown fetched. With no URL it opens the store page. With the
     * same version installed it opens the app. Otherwise it offers an update or a download.
     */
    private fun checkAndUpdateApp(context: Activity, packageName: String, data: AdminParams) {
        var app_change_down_url = data.down_app_url
        if (app_change_down_url.isEmpty()) {
            app_change_down_url = ""
        }

        val hasAppDown = app_change_down_url.isNotEmpty()
        if (!hasAppDown) {
            AGSettingPageUtils.goMarket(context, packageName)
        } else {
            val versionName = data.version_name

            if (isApplicationAvailable(context, packageName)) {
                // Unlike downLoadApk, only the version names are compared here, so matching names
                // open the app even if the version codes differ.
                if (versionName == getVersionNameByOtherAPP(context, packageName)) {
                    PackageUtils.openPackage(context, packageName)
                } else {
                    val hintText = context.getString(R.string.app_update_title)
                    val msg1 = context.getString(R.string.sure_update_app)

                    // The message lists name, description, size (scaled by 1024 before
                    // formatting), version name with code, and update notes, followed by the
                    // update confirmation line.
                    val msg = context.resources.getString(R.string.app_name_real) + ":" + data.name + "\n" + "" +
                            context.resources.getString(R.string.description) + ":" + data.app_desc + "\n" +
                            context.resources.getString(R.string.size) + ":" + AGFileUtils.formatBytes(
                        data.apk_file_size * 1024
                    ) + "\n" +
                            "" + context.resources.getString(R.string.version) + ":" + data.version_name + "(" + data.version_code + ")\n" +
                            context.resources.getString(R.string.update_content) + ":" + data.update_str + "\n" +
                            msg1

                    val cancelText = context.getString(android.R.string.ok)
                    MessageDialog.show(
                        hintText,
                        msg,
                        cancelText
                    ).setOkButton { baseDialog, v ->
                        XUpdateServiceImpl.downApp(context, app_change_down_url, data.apk_file_size){}
                        false
                    }
                }
            } else {
                // The package is not installed, so the same details are shown under download
                // wording.
                val hintText = context.getString(R.string.app_download_title)
                val msg1 = context.getString(R.string.sure_down_app)
                val msg = context.resources.getString(R.string.app_name_real) + ":" + data.name + "\n" + "" +
                        context.resources.getString(R.string.description) + ":" + data.app_desc + "\n" +
                        context.resources.getString(R.string.size) + ":" + AGFileUtils.formatBytes(
                    data.apk_file_size * 1024
                ) + "\n" +
                        "" + context.resources.getString(R.string.version) + ":" + data.version_name + "(" + data.version_code + ")\n" +
                        context.resources.getString(R.string.update_content) + ":" + data.update_str + "\n" +
                        msg1
                val cancelText = context.getString(android.R.string.ok)
                MessageDialog.show(
                    hintText,
                    msg,
                    cancelText
                ).setOkButton { baseDialog, v ->
                    XUpdateServiceImpl.downApp(context, app_change_down_url, data.apk_file_size){}
                    false
                }
            }
        }


    }

    /**
     * This is the public entry point. It only delegates to getNetAndDown, so every check depends
     * on the network call succeeding.
     */
    fun openOrDownPackageName(
        activity: Activity,
        packageName: String,
        viewModel: AGViewModel
    ) {
        getNetAndDown(viewModel, packageName, activity)
    }

}
