/*
 * Routes scanned barcode and QR text to one of three flows. A signed account credential logs this
 * device in directly. A cloud ticket is reported to the backend and then confirmed in an
 * authorization sheet. Any other content goes to a caller callback or, after a VIP check, to a
 * generic result sheet. The shared state is the last accepted content and its timestamp, which
 * block a repeat of the same scan for 1500 ms; dismiss, cancel and failure paths clear the content
 * so the same code can be scanned again at once. The object also starts the capture activity,
 * shows login and account QR dialogs, saves QR bitmaps to Pictures/QRCode, and caches whether the
 * manifest requests the camera permission.
 */
package com.norbelia.total.utils

import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.norbelia.total.R
import com.norbelia.total.activity.AGLoginActivity
import com.norbelia.total.activity.AGScanActivity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.bean.UnLockFunctionMode
import com.norbelia.total.bottomsheet.AGScanAuthBottomSheetDialog
import com.norbelia.total.dialog.AGAccountQRCodeDialog
import com.norbelia.total.dialog.AGScanLoginDialog
import com.norbelia.total.repository.AGBottomRepository
import com.norbelia.total.repository.AGUserRepository
import com.norbelia.total.scan.dialog.AGScanResultBottomSheetDialog
import com.norbelia.total.scan.model.AGScanType
import com.norbelia.total.scan.parser.AGScanParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.integration.android.IntentIntegrator
import com.hjq.toast.Toaster
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

object AGScanUtils {

    /**
     * Created once because the object is a singleton, so every ticket report and profile fetch
     * below reuses these instances.
     */
    private val repository = AGBottomRepository()
    private val userRepository = AGUserRepository()

    // 上次扫描的内容和时间，用于防止重复扫描
    private var lastScannedContent: String? = null
    /**
     * Both fields are written only when a scan passes the duplicate check, so rapid repeats do not
     * extend the window. Setting lastScannedContent to null is enough to lift the block.
     */
    private var lastScannedTime: Long = 0

    /**
     * 处理扫描结果。
     * @param onAuthSuccess 授权成功回调（当结果是授权登录时触发）
     * @param onDismiss 扫描结果弹窗关闭后回调
     * @param onCustomResult 自定义处理函数。当扫描结果为普通文本或者非授权类型时触发（例如跳转到某个业务页面）
     */
    fun handleScanResult(
        activity: FragmentActivity,
        rawContent: String,
        barcodeFormat: BarcodeFormat? = null,
        onAuthSuccess: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null,
        onCustomResult: ((String) -> Unit)? = null
    ): Boolean {
        // Trimming makes padded copies of the same code compare equal. Blank input is the only
        // case that returns false, meaning nothing was handled.
        val content = rawContent.trim()
        if (content.isEmpty()) return false

        // 循环防重逻辑：在短时间内（例如 1500 毫秒）防止相同内容的重复扫描/弹窗
        val currentTime = System.currentTimeMillis()
        // Example: a code accepted at t=1000 and scanned again at t=2200 gives 1200 < 1500, so it
        // is swallowed and still reports true. The same code at t=2600 gives 1600, so it goes
        // through again.
        if (content == lastScannedContent && currentTime - lastScannedTime < 1500) {
            return true
        }
        lastScannedContent = content
        lastScannedTime = currentTime

        // 1. 交由 AGScanParser 解析结构化类型
        val parsedResult = AGScanParser.parse(content, barcodeFormat)
        
        // Dispatch uses the parser's classification, while the trimmed text itself is what the
        // handlers receive.
        when (parsedResult.type) {
            // 2. 账号授权登录
            AGScanType.ACCOUNT_AUTH -> {
                handleAccountAuthScan(activity, content, onAuthSuccess, onDismiss)
            }
            // 3. 云端票据授权登录
            AGScanType.CLOUD_TICKET -> {
                // If the parser extracted no ticket, the whole trimmed content is sent as the
                // ticket.
                handleAnGuoAuthScan(activity, parsedResult.authTicket ?: content, onAuthSuccess, onDismiss)
            }
            // 4. 其他类型扫描结果：一律视为VIP或自定义特殊处理
            else -> {
                // A custom handler takes priority and skips the VIP check. It does not clear the
                // duplicate lock, which then expires after 1500 ms.
                if (onCustomResult != null) {
                    onCustomResult(content)
                } else {
                    // 检查 VIP 权限
                    val title = activity.getString(R.string.ag_scan_vip_feature_subject)
                    // The first lambda only forwards onDismiss and leaves the lock to expire. The
                    // second lambda opens the result sheet, and closing that sheet clears the
                    // lock.
                    AGVipUtils.vipFunction(
                        activity,
                        100,
                        title,
                        UnLockFunctionMode.All,
                        {
                            onDismiss?.invoke()
                        },
                        {
                            // 展示通用二维码/条码解析后的结果弹窗
                            AGScanResultBottomSheetDialog.show(
                                fragmentManager = activity.supportFragmentManager,
                                parsedResult = parsedResult,
                                onDismissAction = {
                                    lastScannedContent = null
                                    onDismiss?.invoke()
                                }
                            )
                        }
                    )
                }
            }
        }
        // True also covers the swallowed duplicate, so callers cannot tell a repeat from a handled
        // scan.
        return true
    }

    /**
     * Reports the ticket together with this device's model and app identity, then lets the user
     * confirm the sign-in in a bottom sheet. Login is required first.
     */
    private fun handleAnGuoAuthScan(
        activity: FragmentActivity,
        ticket: String,
        onAuthSuccess: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ) {
        // 1. 安全检查：Activity 是否可用
        if (activity.isFinishing || activity.isDestroyed) {
            // Returns before any dialog work, because a finishing activity cannot host the wait
            // dialog or the sheet.
            onDismiss?.invoke()
            return
        }

        // 2. 登录检查：如果未登录，拉起登录页，登录成功后递归调用自身
        if (!AGV2UserUtils.isLogin()) {
            Toaster.i(R.string.ag_scan_please_login_first)
            // On success the method re-enters with the same arguments, so the activity and login
            // checks run again. On failure the lock is cleared so the code can be rescanned.
            AGLoginManager.with(activity)
                .callback(object : LoginCallback {
                    override fun onSuccess(userInfo: AGV2UserInfo) {
                        handleAnGuoAuthScan(activity, ticket, onAuthSuccess, onDismiss)
                    }

                    override fun onFailure(status: LoginFailedStatus) {
                        lastScannedContent = null
                        onDismiss?.invoke()
                    }
                })
                .execute()
            return
        }

        // Shown before the coroutine starts and dismissed in both its success and exception
        // branches.
        WaitDialog.show(activity.getString(R.string.loading_dialog_loading_text))

        // 获取设备信息
        val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
        // Device model, app key and app name are the three identifying values sent with the scan
        // report.
        val currentAppKey = PackageMappingUtils.getAppKey().trim()
        // 获取当前 App 名称，为空时使用 app_name
        val currentAppName = AppUtils.getAppName(activity)
            .ifEmpty { activity.getString(R.string.app_name) }

        activity.lifecycleScope.launch {
            try {
                // 上报已扫码
                val reportResponse = repository.reportAppScanned(
                    ticket = ticket,
                    deviceName = deviceName,
                    appKey = currentAppKey,
                    appName = currentAppName
                )

                WaitDialog.dismiss()

                // 二次安全检查
                if (activity.isFinishing || activity.isDestroyed) {
                    onDismiss?.invoke()
                    return@launch
                }

                // Either 200 or 20000 counts as success. A missing body falls back to client type
                // "web_cms" with an empty IP and an empty app name.
                if (reportResponse.code == 200 || reportResponse.code == 20000) {
                    val resBody = reportResponse.data
                    val apiAppDesc = resBody?.appName?.trim() ?: ""

                    val clientType = resBody?.clientType ?: "web_cms"
                    val clientIp = resBody?.clientIp ?: ""

                    // 展示授权确认 BottomSheet
                    AGScanAuthBottomSheetDialog.show(
                        fragmentManager = activity.supportFragmentManager,
                        ticket = ticket,
                        clientType = clientType,
                        clientIp = clientIp,
                        targetAppName = apiAppDesc,
                        onConfirmSuccess = {
                            Toaster.i(R.string.ag_scan_auth_success)
                            onAuthSuccess?.invoke()
                        },
                        onDismissAction = {
                            lastScannedContent = null
                            onDismiss?.invoke()
                        }
                    )
                } else {
                    // Any other code shows the server message, or the expired-code text when the
                    // message is null. The lock is cleared so the user can retry the same code.
                    lastScannedContent = null
                    val msg = reportResponse.message ?: activity.getString(R.string.qrcode_expired_click_retry)
                    Toaster.k(msg)
                    onDismiss?.invoke()
                }
            } catch (e: CancellationException) {
                lastScannedContent = null
                WaitDialog.dismiss()
                throw e
            } catch (e: Exception) {
                // Any other exception from the report call takes this path: the wait dialog
                // closes, a network toast appears and the lock is cleared.
                lastScannedContent = null
                WaitDialog.dismiss()
                Toaster.i(R.string.network_error_tip)
                onDismiss?.invoke()
            }
        }
    }

    suspend fun decodeQRCodeFromBitmap(bitmap: Bitmap): Result<String> {
        // Delegates to AGQRCodeDecoder; the outcome is wrapped in a Result rather than a nullable
        // string.
        return AGQRCodeDecoder.decodeFromBitmap(bitmap)
    }

    suspend fun decodeQRCodeFromUri(context: Context, uri: Uri): Result<String> {
        return AGQRCodeDecoder.decodeFromUri(context, uri)
    }

    /**
     * 从二维码内容中提取 ticket 标识
     */
    fun extractTicket(content: String): String {
        if (content.isEmpty()) return ""

        // 尝试从URL中提取 ticket 参数或 scene_id 参数
        try {
            // URL-like content is checked first, and the ticket parameter wins over scene_id. For
            // example, a URL carrying both ticket=cd and scene_id=ab returns cd.
            if (content.startsWith("http://") || content.startsWith("https://") || content.startsWith("anguo://")) {
                val uri = Uri.parse(content)
                val ticket = uri.getQueryParameter("ticket")
                if (!ticket.isNullOrEmpty()) return ticket
                val sceneId = uri.getQueryParameter("scene_id")
                if (!sceneId.isNullOrEmpty()) return sceneId
            }
            // Strings with these prefixes are already identifiers and are returned whole.
            if (content.startsWith("agscan_") || content.startsWith("ws_")) return content
            if (content.contains("ticket=")) {
                // Regex fallback for strings that are not URLs. The capture stops at the first
                // character outside letters, digits, underscore and hyphen, so
                // "a=1&ticket=Ab_9-x.y" yields "Ab_9-x".
                Regex("ticket=([a-zA-Z0-9_-]+)").find(content)?.let { return it.groupValues[1] }
            }
            if (content.contains("scene_id=")) {
                Regex("scene_id=([a-zA-Z0-9_-]+)").find(content)?.let { return it.groupValues[1] }
            }
        } catch (e: Exception) {}
        // An empty string is the only way this method signals that no identifier was found.
        return ""
    }

    /**
     * Decrypts and verifies a scanned account credential, then asks the user to confirm logging in
     * as the masked account. Confirming logs this device in.
     */
    private fun handleAccountAuthScan(
        activity: FragmentActivity,
        content: String,
        onAuthSuccess: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ) {
        if (activity.isFinishing || activity.isDestroyed) {
            onDismiss?.invoke()
            return
        }

        // The result is a Result. A failure whose exception is an IllegalStateException with the
        // exact message "credential_expired" gets the expiry toast; every other failure gets the
        // generic one.
        val decryptResult = AGScanSecurityUtils.decryptAndVerify(content)
        if (decryptResult.isFailure) {
            val exception = decryptResult.exceptionOrNull()
            if (exception is IllegalStateException &&
                exception.message == "credential_expired"
            ) {
                Toaster.i(R.string.ag_scan_auth_account_expired)
            } else {
                Toaster.i(R.string.ag_scan_auth_account_failed)
            }
            lastScannedContent = null
            onDismiss?.invoke()
            return
        }

        // A success that carries no payload ends quietly, with the lock cleared and onDismiss
        // called.
        val payload = decryptResult.getOrNull() ?: run {
            lastScannedContent = null
            onDismiss?.invoke()
            return
        }

        // Nickname wins. Otherwise a phone of 7 or more characters keeps its first 3 and last 4:
        // "1234567890" becomes "123****7890". A shorter phone is shown whole, and with no phone
        // the generic user label is used.
        val maskedName = when {
            payload.nickname.isNotEmpty() -> payload.nickname
            payload.phone.length >= 7 -> {
                payload.phone.substring(0, 3) + "****" + payload.phone.substring(payload.phone.length - 4)
            }
            payload.phone.isNotEmpty() -> payload.phone
            else -> activity.getString(R.string.ag_user)
        }

        // Shared by both buttons and the lifecycle hook. It keeps a button-driven close from
        // firing onDismiss a second time, and lets back-press or outside-tap closes still clear
        // the lock.
        var isHandled = false

        MessageDialog.build()
            .setTitle(activity.getString(R.string.ag_scan_auth_account_title))
            .setMessage(String.format(activity.getString(R.string.ag_scan_auth_account_confirm), maskedName))
            .setOkButton(activity.getString(R.string.ag_scan_confirm_login)) { dialog, _ ->
                // 标记为已通过按钮主动处理
                isHandled = true
                // onAuthSuccess fires as soon as login starts, before the profile fetch finishes.
                // The lock is not cleared on this path.
                executeDirectLogin(activity, payload)
                onAuthSuccess?.invoke()
                false
            }
            .setCancelButton(activity.getString(R.string.cancel)) { dialog, _ ->
                isHandled = true
                lastScannedContent = null
                onDismiss?.invoke()
                false
            }
            .setDialogLifecycleCallback(object : DialogLifecycleCallback<MessageDialog>() {
                override fun onDismiss(dialog: MessageDialog?) {
                    super.onDismiss(dialog)
                    // 如果不是通过按钮主动关闭的（例如：手机返回键、点击空白处），清空防重锁并回调 onDismiss
                    if (!isHandled) {
                        lastScannedContent = null
                        onDismiss?.invoke()
                    }
                }
            })
            .show()
    }

    /**
     * 根据授权载荷中的字段组装本地登录数据，并拉取后端完整资料
     */
    private fun executeDirectLogin(
        activity: FragmentActivity,
        payload: AGScanSecurityUtils.AccountAuthPayload
    ) {
        WaitDialog.show(activity.getString(R.string.ag_scan_authorizing))

        // The token and the basic profile are saved before the network call, so the device counts
        // as logged in even if the profile fetch fails.
        TokenManager.setToken(payload.token)

        // 根据传递的字段组装初步的用户信息
        val basicUser = AGV2UserInfo(
            account = payload.user_id,
            nick_name = payload.nickname,
            phone = payload.phone
        )
        // 存入本地登录缓存
        AGV2UserUtils.saveLoginParams(basicUser)

        // 拉取后端用户详情以补全资料，失败时使用初步的用户信息
        activity.lifecycleScope.launch {
            try {
                val userInfoResponse = userRepository.userInfo()

                WaitDialog.dismiss()

                // A null body keeps the basic profile. The chosen profile is saved again, posted
                // on EventBus and passed to login listeners.
                val finalInfo = userInfoResponse.data ?: basicUser
                AGV2UserUtils.saveLoginParams(finalInfo)
                EventBus.getDefault().post(finalInfo)

                AGLoginManager.notifyLoginSuccess(finalInfo)
                Toaster.i(R.string.login_success)

                // Only when the host is the login activity is it finished with the resulting user.
                if (activity is AGLoginActivity) {
                    activity.loginAndFinishActivity(finalInfo)
                }
            } catch (e: Exception) {
                // The failure path skips re-saving, because the basic profile was already stored
                // before the request.
                WaitDialog.dismiss()
                EventBus.getDefault().post(basicUser)
                AGLoginManager.notifyLoginSuccess(basicUser)
                Toaster.i(R.string.login_success)
                if (activity is AGLoginActivity) {
                    activity.loginAndFinishActivity(basicUser)
                }
            }
        }
    }

    /**
     * Volatile so a cached answer written on one thread is seen on others. A race only repeats the
     * lookup.
     */
    @Volatile
    private var cachedCameraPermissionDeclared: Boolean? = null

    private fun saveBitmapToGalleryCompat(context: Context, bitmap: Bitmap): Boolean {
        // From Android Q the image goes through MediaStore with a relative path, so no direct file
        // access is needed. A null insert result returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return try {
                val values = ContentValues().apply {
                    // The timestamp in the name keeps repeated saves from overwriting each other.
                    put(MediaStore.Images.Media.DISPLAY_NAME, "WeChat_Login_${System.currentTimeMillis()}.png")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/QRCode")
                }
                val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return false
                context.contentResolver.openOutputStream(uri)?.use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                }
                true
            } catch (e: Exception) {
                false
            }
        } else {
            return try {
                // Before Q the PNG is written straight into the public Pictures/QRCode folder. It
                // is then passed to the media scanner so it appears in galleries.
                val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val qrDir = File(picturesDir, "QRCode")
                if (!qrDir.exists()) qrDir.mkdirs()
                val file = File(qrDir, "WeChat_Login_${System.currentTimeMillis()}.png")
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                }
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(file.absolutePath),
                    arrayOf("image/png"),
                    null
                )
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * 检查清单中是否声明了相机权限，结果会被缓存；无法判断时视为已声明
     */
    fun isCameraPermissionDeclared(context: Context?): Boolean {
        // Once the first lookup with a context has run, later calls return the cached value
        // without touching PackageManager.
        cachedCameraPermissionDeclared?.let { return it }

        if (context == null) {
            // A null context answers true without caching, so a later call that has a context
            // still performs the real check.
            return true
        }

        // Any lookup error yields true, and that fallback is cached like a real answer.
        val permissionDeclared = runCatching {
            val appContext = context.applicationContext ?: context
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.packageManager.getPackageInfo(
                    appContext.packageName,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong())
                )
            } else {
                @Suppress("DEPRECATION")
                appContext.packageManager.getPackageInfo(
                    appContext.packageName,
                    PackageManager.GET_PERMISSIONS
                )
            }

            // A package that requests no permissions has a null array, which compares unequal to
            // true and gives false.
            packageInfo.requestedPermissions?.contains(android.Manifest.permission.CAMERA) == true
        }.getOrDefault(true)

        cachedCameraPermissionDeclared = permissionDeclared
        return permissionDeclared
    }

    fun saveQRCodeAndOpenWeChat(context: Context, bitmap: Bitmap) {
        // 保存二维码到相册
        val saved = saveBitmapToGalleryCompat(context, bitmap)
        // The toast tells the user whether saving worked and whether openWeChatApp managed to
        // launch anything.
        if (saved) {
            if (AGLoginUtils.openWeChatApp(context)) {
                // 微信启动成功
                Toaster.i(R.string.qr_saved_opening_wechat)
            } else {
                // 微信未安装
                Toaster.i(R.string.qr_saved_wechat_not_found)
            }
        } else {
            Toaster.i(R.string.save_failed)
        }
    }

    fun saveQRCodeToGallery(
        context: Context,
        bitmap: Bitmap
    ): Boolean {
        // Public entry to the version-aware save; false means no image was written or inserted.
        return saveBitmapToGalleryCompat(context, bitmap)
    }

    fun showAccountQRCode(activity: FragmentActivity) {
        // 未登录时提示用户登录
        if (!AGV2UserUtils.isLogin()) {
            Toaster.i(R.string.ag_scan_please_login_first)
            // After a successful login the method calls itself again, so the login check runs a
            // second time before the dialog opens.
            AGBottomDialogUtils.showLogin(activity, {
                // 登录成功后再次展示账号二维码
                showAccountQRCode(activity)
            })
            return
        }

        AGAccountQRCodeDialog.show(activity.supportFragmentManager)
    }

    /**
     * 启动扫码 Activity
     */
    fun startScan(activity: FragmentActivity, promptText: String? = null) {
        // The ZXing integrator starts AGScanActivity for a result, so the decoded text returns
        // through the calling activity's result callback.
        val integrator = IntentIntegrator(activity)
        integrator.setCaptureActivity(AGScanActivity::class.java)
        integrator.setPrompt(promptText ?: activity.getString(R.string.ag_scan_camera_prompt)) // 底部提示词
        integrator.setBeepEnabled(true) // 启用扫码成功提示音
        integrator.setOrientationLocked(true) // 锁定屏幕方向
        integrator.initiateScan()
    }

    fun showLoginQRCode(
        activity: FragmentActivity,
        clientType: String = "app",
        onLoginSuccess: (() -> Unit)? = null
    ) {
        // clientType defaults to "app" and is passed to the dialog unchanged with the optional
        // success callback.
        AGScanLoginDialog.show(
            activity.supportFragmentManager,
            clientType,
            onLoginSuccess
        )
    }

    /**
     * A Java-friendly form with no auth or dismiss callbacks; JvmOverloads also generates Java
     * overloads that drop the trailing defaults.
     */
    @JvmOverloads
    fun handleScanResult(
        activity: FragmentActivity,
        rawContent: String,
        barcodeFormat: BarcodeFormat? = null,
        onCustomResult: ((String) -> Unit)? = null
    ): Boolean {
        return handleScanResult(activity, rawContent, barcodeFormat, null, null, onCustomResult)
    }
}
