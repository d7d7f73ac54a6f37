/*
 * Shows a bottom sheet that asks the signed-in user to approve a sign-in request identified by a
 * scan ticket, and reports the result through two optional callbacks. The companion show builds
 * and displays the dialog, or invokes onDismissAction and returns null when it cannot. The
 * composable body reads the stored login parameters once, renders the request source and an
 * account card, and sends the ticket to the repository's confirmAppScan or cancelAppScan. The
 * isConfirmed flag is set only after a successful confirm and before dismiss, and onDismiss reads
 * it, so a confirmed request does not also trigger onDismissAction.
 */
package com.norbelia.total.bottomsheet

import android.content.DialogInterface
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentManager

import com.norbelia.total.R
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.compose.weight.NetworkImage
import com.norbelia.total.repository.AGBottomRepository
import com.norbelia.total.ui.COLOR_579647
import com.norbelia.total.ui.COLOR_WHITE
import com.norbelia.total.utils.AGV2UserUtils
import com.hjq.toast.Toaster
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 应用扫码授权底部弹窗
 *
 * 通过回调 (onConfirmSuccess) 传出扫码授权结果。
 *
 * @param ticket 扫码 ticket
 * @param clientType web 端类型
 * @param clientIp web 端请求 IP（用于展示授权来源提示）
 * @param targetAppName 目标应用名称（用于展示）
 * @param onConfirmSuccess 授权确认成功后的回调
 * @param onDismissAction 弹窗关闭且未确认授权时的回调
 */
class AGScanAuthBottomSheetDialog(
    private val ticket: String = "",
    private val clientType: String = "web_cms",
    private val clientIp: String = "",
    private val targetAppName: String = "",
    private val onConfirmSuccess: (() -> Unit)? = null,
    private val onDismissAction: (() -> Unit)? = null
) : AGComposeBottomRightCloseSheetDialog() {

    /**
     * One repository per dialog instance serves both the confirm and the cancel request for this
     * ticket.
     */
    private val repository = AGBottomRepository()
    /**
     * Starts false, so every way of closing the dialog counts as unconfirmed until the server
     * accepts the ticket. It must be set before dismiss() is called, because onDismiss reads it
     * during dismissal.
     */
    private var isConfirmed = false

    /**
     * The getter builds the sheet body; the submitting flag and the login snapshot are held in
     * remember slots, so they survive recomposition without being read again.
     */
    override val bottomContent: @Composable ColumnScope.() -> Unit
        get() = {
            val coroutineScope = rememberCoroutineScope()
            val isSubmitting = remember { mutableStateOf(false) }

            // 从 AGV2UserUtils 获取登录用户信息
            val loginParams = remember { AGV2UserUtils.getLoginParams() }
            val userLabel = stringResource(R.string.ag_user)
            val userName = remember(userLabel) {
                // fallback: 昵称为空时使用通用用户标签
                loginParams?.nickname.orEmpty().ifEmpty { userLabel }
            }
            val userAvatar = remember {
                // Empty when there are no login params or no avatar, which selects the placeholder
                // icon further down.
                loginParams?.avatar.orEmpty()
            }
            val userPhone = remember {
                // Keeps the first 3 and last 4 characters. For example, "12345678901" becomes
                // "123****8901", and a number shorter than 7 characters is shown unchanged. The
                // result is remembered without a key, so it is computed once per composition. An
                // empty result hides the phone row.
                val phone = loginParams?.phone_number.orEmpty()
                // 脱敏展示：保留前3后4位
                if (phone.length >= 7) "${phone.substring(0, 3)}****${phone.substring(phone.length - 4)}"
                else phone
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // 电脑/Web 端图标
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .background(
                            color = COLOR_579647.copy(alpha = 0.12f),
                            shape = RoundedCornerShape(20.dp)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.Computer,
                        contentDescription = null,
                        modifier = Modifier.size(34.dp),
                        tint = COLOR_579647
                    )
                }

                Spacer(Modifier.height(14.dp))

                // 主标题
                Text(
                    text = stringResource(R.string.ag_scan_auth_title),
                    color = MaterialTheme.colors.onSurface,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(Modifier.height(6.dp))

                // 扫码来源说明
                val sourceText = if (targetAppName.isNotEmpty()) {
                    // With a target app name, the source line is the formatted app string with
                    // that name inserted. Otherwise it falls back to the generic web-client
                    // string.
                    stringResource(R.string.ag_scan_auth_target_app, targetAppName)
                } else {
                    stringResource(R.string.ag_scan_auth_client_web)
                }
                // A non-empty clientIp is appended as a space plus the IP in parentheses after the
                // source text. An empty IP appends nothing.
                val ipSuffix = if (clientIp.isNotEmpty()) {
                    " ($clientIp)"
                } else ""
                Text(
                    text = sourceText + ipSuffix,
                    color = Color.Gray,
                    fontSize = 14.sp
                )

                Spacer(Modifier.height(20.dp))

                // 授权账号信息
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = MaterialTheme.colors.onSurface.copy(alpha = 0.05f),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .padding(14.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // 头像
                        if (userAvatar.isNotEmpty()) {
                            NetworkImage(
                                userAvatar,
                                null,
                                Modifier
                                    .size(44.dp)
                                    .clip(CircleShape)
                            )
                        } else {
                            // Placeholder circle shown when the avatar string is empty. It has the
                            // same 44dp size as the image, so the name column stays in the same
                            // position either way.
                            Box(
                                modifier = Modifier
                                    .size(44.dp)
                                    .clip(CircleShape)
                                    .background(COLOR_579647.copy(alpha = 0.2f)),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Person,
                                    contentDescription = null,
                                    modifier = Modifier.size(26.dp),
                                    tint = COLOR_579647
                                )
                            }
                        }
                        Spacer(Modifier.width(12.dp))

                        Column(horizontalAlignment = Alignment.Start) {
                            Text(
                                text = userName,
                                color = MaterialTheme.colors.onSurface,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // The 2dp spacer and the phone line are both left out when the masked
                            // phone is empty.
                            if (userPhone.isNotEmpty()) {
                                Spacer(Modifier.height(2.dp))
                                Text(
                                    text = userPhone,
                                    color = Color.Gray,
                                    fontSize = 13.sp
                                )
                            }
                        }
                    }
                }

                Spacer(Modifier.height(14.dp))

                // 提示说明
                Text(
                    text = stringResource(R.string.ag_scan_auth_notice),
                    color = Color.Gray,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp
                )

                Spacer(Modifier.height(24.dp))

                // 确认登录按钮
                Button(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    onClick = {
                        if (isSubmitting.value) return@Button
                        isSubmitting.value = true
                        coroutineScope.launch {
                            // Before this coroutine starts, onClick checks and sets isSubmitting
                            // synchronously, so taps made while a request is in flight are
                            // ignored.
                            try {
                                // confirmAppScan suspends on the composition's coroutine scope.
                                // Any exception it throws is handled by the catch below, which
                                // turns it into a failure message.
                                val response = repository.confirmAppScan(ticket)
                                val code = response.code
                                // Both 200 and 20000 are treated as success. Every other code
                                // takes the failure branch.
                                if (code == 200 || code == 20000) {
                                    // Set before dismiss() so onDismiss sees the confirmation and
                                    // skips onDismissAction.
                                    isConfirmed = true
                                    TipDialog.show(
                                        getString(R.string.ag_scan_auth_success),
                                        WaitDialog.TYPE.SUCCESS
                                    )
                                    // The success callback runs before the dialog is dismissed.
                                    // isSubmitting is left true, so the spinner stays in place
                                    // until the sheet closes and the button cannot be pressed
                                    // again.
                                    onConfirmSuccess?.invoke()
                                    dismiss()
                                } else {
                                    val msg = response.message
                                    // The server's message is preferred, with the localized
                                    // failure text used when the message is null. isSubmitting is
                                    // reset right after, which re-enables the button so the user
                                    // can retry.
                                    Toaster.k(msg ?: getString(R.string.ag_scan_auth_failed))
                                    isSubmitting.value = false
                                }
                            } catch (e: Exception) {
                                // Any exception, such as a network error, shows the failure string
                                // resource and clears the submitting flag, leaving the button
                                // usable for another attempt.
                                Toaster.i(R.string.ag_scan_auth_failed)
                                isSubmitting.value = false
                            }
                        }
                    },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = COLOR_579647,
                        contentColor = COLOR_WHITE
                    ),
                    elevation = ButtonDefaults.elevation(defaultElevation = 0.dp, pressedElevation = 0.dp)
                ) {
                    // While a request runs, a 20dp white spinner replaces the confirm label.
                    // Because the button keeps its fixed 48dp height, its size does not change.
                    if (isSubmitting.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = COLOR_WHITE,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text(
                            text = stringResource(R.string.ag_scan_auth_confirm),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                Spacer(Modifier.height(12.dp))

                // 取消按钮
                Button(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    onClick = {
                        CoroutineScope(Dispatchers.Main).launch {
                            try {
                                // The cancel request runs in the background, and the dismiss()
                                // call below does not wait for it. isConfirmed is still false at
                                // that point, so this dismissal triggers onDismissAction.
                                repository.cancelAppScan(ticket)
                            } catch (_: Exception) {
                                // 取消失败不影响本地关闭
                            }
                        }
                        dismiss()
                    },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.Black.copy(alpha = 0.3f),
                        contentColor = MaterialTheme.colors.onSurface
                    ),
                    elevation = ButtonDefaults.elevation(defaultElevation = 0.dp, pressedElevation = 0.dp)
                ) {
                    Text(
                        text = stringResource(android.R.string.cancel),
                        fontSize = 16.sp
                    )
                }

                Spacer(Modifier.height(16.dp))
            }
        }

    /**
     * Runs for every dismissal. The base handling runs first, then onDismissAction fires only when
     * no confirmation succeeded.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!isConfirmed) {
            onDismissAction?.invoke()
        }
    }

    /**
     * The entry point callers use instead of the constructor. It guarantees onDismissAction is
     * invoked whenever the dialog cannot be shown.
     */
    companion object {
        /**
         * 显示应用扫码授权底部弹窗
         *
         * @return 弹窗实例，无法显示时返回 null
         */
        fun show(
            fragmentManager: FragmentManager,
            ticket: String,
            clientType: String = "web_cms",
            clientIp: String = "",
            targetAppName: String = "",
            onConfirmSuccess: (() -> Unit)? = null,
            onDismissAction: (() -> Unit)? = null
        ): AGScanAuthBottomSheetDialog? {
            // When either check on the fragment manager returns true, no dialog is created.
            // onDismissAction still runs, so the caller gets a closing signal, and null is
            // returned.
            if (fragmentManager.isDestroyed || fragmentManager.isStateSaved) {
                onDismissAction?.invoke()
                return null
            }
            // The arguments pass straight through to the constructor. clientType defaults to the
            // same "web_cms" value here as in the constructor.
            val dialog = AGScanAuthBottomSheetDialog(
                ticket = ticket,
                clientType = clientType,
                clientIp = clientIp,
                targetAppName = targetAppName,
                onConfirmSuccess = onConfirmSuccess,
                onDismissAction = onDismissAction
            )
            // Displays the dialog under the fixed tag "AGScanAuthBottomSheetDialog" and returns
            // the instance.
            return try {
                dialog.show(fragmentManager, "AGScanAuthBottomSheetDialog")
                dialog
            } catch (e: Exception) {
                // If show throws, the exception is swallowed and onDismissAction runs. Callers
                // should therefore treat a null return as "not shown", with the dismiss callback
                // already delivered.
                onDismissAction?.invoke()
                null
            }
        }
    }
}

/*
 * Defines a plain 15sp cancel caption for the scan authorisation sheet, leaving colour and weight
 * to the surrounding theme.
 */

@Composable
private fun RowScope.cancelLabel() {
    Text(
        text = stringResource(R.string.cancel),
        fontSize = 15.sp
    )
}
