/*
 * Runs the QR-code login flow: it asks the login view model to create a WeChat scan session, then
 * polls that session until it is authorized, expired or fails. The caller's MutableState values
 * are shared between run, the companion callbacks and the UI. They carry the status string, scene
 * id and bitmap, and the status also decides whether polling continues. When the session is
 * created, a callback stores the scene id, builds the QR bitmap and moves the status to waiting.
 * An authorized result then either binds WeChat to the logged-in account, logs in with the
 * returned token, or opens the bind page.
 */
package com.norbelia.total.bottomsheet

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.norbelia.total.R
import com.norbelia.total.bean.ThirdParty
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.bean.V2LoginData
import com.norbelia.total.bean.WeChatScanCheckData
import com.norbelia.total.bean.WeChatScanCreateData
import com.norbelia.total.utils.AGBottomDialogUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.PackageMappingUtils
import com.norbelia.total.utils.QRCodeUtils
import com.hjq.toast.Toaster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 登录页 QR 码模式：创建微信扫码会话并轮询扫码状态。
 */
class WeChatScanPoller(
    private val loginMode: LoginMode,
    private val isAgree: MutableState<Boolean>,
    private val dialog: AGLoginBottomSheetDialog,
    private val qrStatus: MutableState<String>,
    private val qrBitmap: MutableState<Bitmap?>,
    private val coroutineScope: CoroutineScope,
    private val qrSceneId: MutableState<String>,
) {
    /**
     * Does nothing unless the mode is QR code and the user has agreed, or the dialog only binds
     * WeChat. The scope argument only stops the loop; callbacks launch into the constructor's
     * coroutineScope.
     */
    suspend fun run(scope: CoroutineScope) {
        if (
        (loginMode == LoginMode.QR_CODE &&
                (isAgree.value || dialog.isBindWechatOnly()))
        ) {
            // Loading keeps the loop running until a callback sets waiting or error. Error is not
            // a polling status, so it ends the loop.
            qrStatus.value = "loading"
            qrBitmap.value = null

            val appKey = PackageMappingUtils.appKey

            dialog.agLoginViewModel.createWechatScanSession(
                appKey,
                { data ->
                    onScanSessionCreated(
                        appKey,
                        coroutineScope,
                        qrSceneId,
                        qrBitmap,
                        qrStatus,
                        data
                    )
                },
                { errorCode, errorMsg ->
                    onWechatScanError(
                        qrStatus,
                        errorCode,
                        errorMsg
                    )
                }
            )

            // 每 1.5 秒查询一次扫码状态，直到授权、过期或出错
            while (scope.isActive &&
                (qrStatus.value == "loading" ||
                        qrStatus.value == "waiting" ||
                        qrStatus.value == "scanned")
            ) {
                delay(1500)
                val sceneId = qrSceneId.value
                // With an empty scene id there is no session to check yet, so the tick is skipped.
                if (sceneId.isEmpty()) continue
                val checkData =
                    dialog.agLoginViewModel.checkWechatScanSession(sceneId)
                        ?: continue
                // Any other status leaves qrStatus unchanged, so the loop keeps polling.
                when (checkData.status) {
                    "scanned" -> {
                        qrStatus.value = "scanned"
                    }

                    "authorized" -> {
                        handleAuthorized(checkData)
                        // handleAuthorized already sets a non-polling status; break skips one more
                        // delay.
                        break
                    }

                    "expired" -> {
                        qrStatus.value = "expired"
                        break
                    }

                    else -> {}
                }
            }
        }
    }


    /**
     * 处理扫码授权成功。
     * - 仅绑定微信且已登录：用 third_party 的 openid 绑定，或处理已绑定场景
     * - 已绑定且有 token：同步用户信息并登录
     * - 否则：跳转绑定页
     */
    private suspend fun handleAuthorized(data: WeChatScanCheckData) {
        qrStatus.value = "authorized"

        if (dialog.isBindWechatOnly() && AGV2UserUtils.isLogin()) {
            // 绑定模式：从 third_party 取 openid，若无则用顶层兜底
            val tp = data.third_party ?: ThirdParty(
                data.avatar,
                nickname = data.nickname,
                openid = data.openid,
                unionid = data.unionid,
            )
            // A blank loginType defaults to wechat.
            if (tp.loginType.isBlank()) tp.loginType = "wechat"
            val openid = tp.openid
            if (openid.isNotEmpty()) {
                // Prefers qiniuUrl and falls back to headimgurl when it is empty.
                val avatar = tp.qiniuUrl.ifEmpty { tp.headimgurl }
                dialog.mWechatViewModel.bind(
                    "wechat", avatar, tp.nickname, openid, tp.unionid
                ) { data ->
                    launchBindSuccess(coroutineScope, dialog, data)
                }
            } else if (data.is_bound) {
                // Only a match with the current user's id counts as a successful bind.
                if (data.user_id == AGV2UserUtils.getLoginParams()?.user_id) {
                    // 已绑定到当前账号，直接同步用户信息
                    dialog.agLoginViewModel.syncUserInfoAfterToken(TokenManager.token)
                    Toaster.i(R.string.bind_success)
                    dialog.handleLoginSuccessWithPasswordCheck()
                } else {
                    Toaster.i(R.string.wechat_already_bound_other_account)
                    // Failure is reported through the same expired status a timed-out code uses.
                    qrStatus.value = "expired"
                }
            } else {
                Toaster.i(R.string.wechat_already_bound_other_account)
                qrStatus.value = "expired"
            }
        } else {
            // Login needs both is_bound and a non-empty token; otherwise the bind page is used.
            if (data.is_bound && data.token.isNotEmpty()) {
                dialog.agLoginViewModel.syncUserInfoAfterToken(data.token)
                dialog.agLoginViewModel.updateLoginState(true)
                Toaster.i(R.string.login_success)
                dialog.handleLoginSuccessWithPasswordCheck()
            } else {
                val tp = data.third_party ?: ThirdParty(
                    data.avatar,
                    nickname = data.nickname,
                    openid = data.openid,
                    unionid = data.unionid,
                )
                if (tp.loginType.isBlank()) tp.loginType = "wechat"
                // If the dialog has no activity, nothing is dismissed or opened and the status
                // stays authorized.
                dialog.activity?.let {
                    dialog.dismiss()
                    AGBottomDialogUtils.startBindWechat(
                        it,
                        tp
                    ) { _ ->
                        // 绑定成功后检查密码引导
                        dialog.handleLoginSuccessWithPasswordCheck()
                    }
                }
            }
        }
    }

    /**
     * These helpers take every state as a parameter and hold no reference to a poller instance.
     */
    companion object {
        /**
         * 绑定微信成功后的回调：同步用户信息，弹窗仍在时提示并检查密码引导。
         */
        fun launchBindSuccess(
            coroutineScope: CoroutineScope,
            dialog: AGLoginBottomSheetDialog,
            data: V2LoginData
        ) {
            coroutineScope.launch {
                dialog.agLoginViewModel.syncUserInfoAfterToken(data.token)
                // If the dialog was removed while the sync ran, the toast and password check are
                // skipped.
                if (!dialog.isAdded) return@launch
                Toaster.i(R.string.bind_success)
                dialog.handleLoginSuccessWithPasswordCheck()
            }
        }

        /**
         * 微信扫码 Session 请求失败回调。
         */
        fun onWechatScanError(qrStatus: MutableState<String>, errorCode: Int, errorMsg: String) {
            // Error is outside the polling statuses, so the run loop stops on its next check.
            qrStatus.value = "error"
        }

        /**
         * 微信扫码 Session 创建成功回调。
         */
        fun onScanSessionCreated(
            appKey: String,
            coroutineScope: CoroutineScope,
            qrSceneId: MutableState<String>,
            qrBitmap: MutableState<Bitmap?>,
            qrStatus: MutableState<String>,
            data: WeChatScanCreateData
        ) {
            // Storing the scene id lets the poll loop start querying on its next tick.
            qrSceneId.value = data.scene_id
            // The app_key is appended only when the URL lacks it and appKey is non-empty. For
            // example, "…/qr?id=1" with key k becomes "…/qr?id=1&app_key=k", and "…/qr" becomes
            // "…/qr?app_key=k".
            val qrUrl = data.qr_url.let { url ->
                if (!url.contains("app_key") && appKey.isNotEmpty()) {
                    val sep = if (url.contains("?")) "&" else "?"
                    "$url${sep}app_key=$appKey"
                } else {
                    url
                }
            }
            coroutineScope.launch {
                val bitmap = QRCodeUtils.generateQRCodeAsync(qrUrl, 220, 220)
                qrBitmap.value = bitmap
                // Waiting is set only after the 220×220 bitmap is stored, so the image is present
                // once the status is waiting.
                qrStatus.value = "waiting"
            }
        }
    }
}
