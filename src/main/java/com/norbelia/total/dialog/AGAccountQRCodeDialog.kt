/*
 * Shows a bottom sheet with a QR code that lets someone else scan in as the currently logged-in
 * user, together with that user's avatar, nickname and masked phone number. The dialog class only
 * supplies the Compose content, which reads the user and app name once and then runs a coroutine
 * that builds the auth URI from the token, renders it as a bitmap and counts down from 300
 * seconds. The coroutine, the Crossfade panel and the countdown line all share one set of state:
 * loading, expired, bitmap and seconds left. Tapping the expired panel bumps a trigger that
 * restarts the whole generate-and-count cycle.
 */
package com.norbelia.total.dialog

import android.graphics.Bitmap
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Security
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentManager
import com.norbelia.total.R
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.compose.weight.NetworkImage
import com.norbelia.total.ui.COLOR_333333
import com.norbelia.total.ui.COLOR_579647
import com.norbelia.total.ui.COLOR_WHITE
import com.norbelia.total.utils.AGScanSecurityUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AppUtils
import com.norbelia.total.utils.PackageMappingUtils
import com.norbelia.total.utils.QRCodeUtils
import kotlinx.coroutines.delay

/**
 * 账号二维码弹窗（Compose 版本）
 *
 * 生成包含当前用户信息和 authUri 的二维码供他人扫码。
 *
 * 使用示例：
 * ```
 * AGAccountQRCodeDialog.show(supportFragmentManager)
 * ```
 */
class AGAccountQRCodeDialog : AGComposeBottomRightCloseSheetDialog() {

    companion object {
        /**
         * Opens the sheet under the fixed tag "AGAccountQRCodeDialog" through showSafely rather
         * than a direct show call.
         */
        fun show(fragmentManager: FragmentManager) {
            AGAccountQRCodeDialog().showSafely(fragmentManager, "AGAccountQRCodeDialog")
        }
    }

    /**
     * Each read of the getter builds a new lambda that hands this dialog instance to the content,
     * so the Cancel button can dismiss the same sheet that hosts it.
     */
    override val bottomContent: @Composable ColumnScope.() -> Unit
        get() = { composeBottomContent(this@AGAccountQRCodeDialog) }
}

/**
 * Builds the whole sheet body and owns the QR generation coroutine. It relies on
 * AGV2UserUtils.loginParams for the user and on TokenManager for the token.
 */
@Composable
private fun ColumnScope.composeBottomContent(dialog: AGAccountQRCodeDialog) {
    val context = LocalContext.current
    val defaultName = stringResource(R.string.ag_app_default_name)
    val defaultUserName = stringResource(R.string.ag_user)

    // Keyed on the default name so a changed resource string recomputes it. An empty app name
    // falls back to the default, otherwise the CharSequence is turned into a String.
    val currentAppName = remember(defaultName) {
        AppUtils.getAppName(context)
            .takeIf { it.isNotEmpty() }
            ?.toString()
            ?: defaultName
    }

    // Remembered without keys, so the login params are read only on first composition and the
    // sheet keeps showing that snapshot until it leaves the composition.
    val user = remember { AGV2UserUtils.loginParams }
    // A null or empty nickname shows the localized default user label instead.
    val nickname = remember(defaultUserName) {
        user?.nickname
            ?.takeIf { it.isNotEmpty() }
            ?: defaultUserName
    }
    // Masks the middle of the phone number by keeping the first three and last four characters,
    // e.g. "13812345678" becomes "138****5678". A number shorter than seven characters, including
    // a missing one, is shown unchanged.
    val userPhone = remember {
        val phone = user?.phone_number ?: ""
        if (phone.length >= 7) "${phone.substring(0, 3)}****${phone.substring(phone.length - 4)}" else phone
    }
    val userAvatar = remember { user?.avatar ?: "" }

    var qrBitmap by remember { mutableStateOf<Bitmap?>(null) }
    // The QR code is valid for 300 seconds, i.e. five minutes. The coroutine below resets this to
    // 300 after every successful generation.
    var remainingSeconds by remember { mutableStateOf(300) }
    var isExpired by remember { mutableStateOf(false) }
    var isQrLoading by remember { mutableStateOf(true) }
    // Only ever incremented. Each change relaunches the effect below, which cancels the running
    // countdown and starts a fresh generation.
    var refreshTrigger by remember { mutableStateOf(0) }

    // Restarts whenever refreshTrigger changes and is cancelled when the sheet leaves composition.
    // Cancellation stops the countdown at its next delay, so an old loop never keeps decrementing
    // alongside a new one.
    LaunchedEffect(refreshTrigger) {
        isQrLoading = true
        val token = TokenManager.getToken()
        val appKey = PackageMappingUtils.getAppKey()
        val userId = user?.user_id ?: ""
        // With no token there is nothing to encode, so the panel goes straight to the expired
        // state. The user can then tap to retry once a token exists.
        if (token.isEmpty()) {
            isQrLoading = false
            isExpired = true
            return@LaunchedEffect
        }
        // The URI combines the app key, app name, token, user id, nickname and the unmasked phone
        // number, so the QR carries the full phone even though the UI shows it masked.
        val authUri = AGScanSecurityUtils.generateEncryptedAuthUri(
            appKey,
            currentAppName,
            token,
            userId,
            nickname,
            user?.phone_number ?: ""
        )
        // Renders a 220 by 220 bitmap. isQrLoading stays true until this suspending call returns,
        // so the spinner covers the whole generation.
        qrBitmap = QRCodeUtils.generateQRCodeAsync(authUri, 220, 220)
        isQrLoading = false
        isExpired = false
        remainingSeconds = 300
        // Ticks once per second. For example, after 28 ticks remainingSeconds is 272, and after
        // 300 ticks the loop exits and the code is marked expired.
        while (remainingSeconds > 0) {
            delay(1000)
            remainingSeconds--
        }
        isExpired = true
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.ag_scan_my_qrcode),
            color = MaterialTheme.colors.onSurface,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.ag_scan_login_desc_app, currentAppName),
            color = Color.Gray,
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(16.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.05f),
                    shape = RoundedCornerShape(14.dp)
                )
                .padding(horizontal = 14.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (userAvatar.isNotEmpty()) {
                    NetworkImage(
                        userAvatar,
                        null,
                        Modifier
                            .size(42.dp)
                            .clip(CircleShape)
                    )
                } else {
                    Box(
                        modifier = Modifier
                            .size(42.dp)
                            .clip(CircleShape)
                            .background(COLOR_579647.copy(alpha = 0.2f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Person,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = COLOR_579647
                        )
                    }
                }

                Spacer(modifier = Modifier.width(12.dp))

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = nickname,
                        color = MaterialTheme.colors.onSurface,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    if (userPhone.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = userPhone,
                            color = Color.Gray,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(18.dp))

        // 230dp minus 10dp padding on each side leaves exactly 210dp, the size of the QR image
        // below.
        Box(
            modifier = Modifier
                .size(230.dp)
                .background(
                    color = COLOR_WHITE,
                    shape = RoundedCornerShape(18.dp)
                )
                .padding(10.dp),
            contentAlignment = Alignment.Center
        ) {
            // The state key is chosen in priority order: loading wins over everything, and then a
            // set expired flag or a missing bitmap gives "expired". For example, an empty token
            // leaves isQrLoading false and isExpired true, so the key is "expired".
            Crossfade(
                targetState = when {
                    isQrLoading -> "loading"
                    isExpired || qrBitmap == null -> "expired"
                    else -> "content"
                }
            ) { qrState ->
                when (qrState) {
                    "loading" -> {
                        Column(
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier.fillMaxSize()
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(36.dp),
                                color = COLOR_579647,
                                strokeWidth = 3.dp
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = stringResource(R.string.loading_qrcode),
                                color = COLOR_333333,
                                fontSize = 12.sp
                            )
                        }
                    }

                    "expired" -> {
                        // clickable comes before padding, so the whole 210dp area, padding
                        // included, responds to the tap that bumps refreshTrigger.
                        Column(
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable { refreshTrigger++ }
                                .padding(16.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Refresh,
                                contentDescription = null,
                                modifier = Modifier.size(40.dp),
                                tint = Color.Gray
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = stringResource(R.string.qrcode_expired_click_retry),
                                color = COLOR_333333,
                                fontSize = 13.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }

                    "content" -> {
                        // Crossfade may still draw this branch while it fades out, so the bitmap
                        // is checked again here rather than assumed present.
                        if (qrBitmap != null) {
                            Image(
                                bitmap = qrBitmap!!.asImageBitmap(),
                                contentDescription = stringResource(R.string.ag_scan_my_qrcode),
                                modifier = Modifier.size(210.dp)
                            )
                        }
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Filled.Security,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = COLOR_579647
            )
            Spacer(modifier = Modifier.width(4.dp))
            // Shows minutes and seconds left while valid, e.g. 272 seconds gives 4 and 32 as the
            // format arguments. Once the code expires it shows the same retry text as the panel.
            Text(
                text = if (!isExpired) {
                    val minutes = remainingSeconds / 60
                    val seconds = remainingSeconds % 60
                    stringResource(R.string.ag_scan_valid_remaining, minutes, seconds)
                } else {
                    stringResource(R.string.qrcode_expired_click_retry)
                },
                color = if (!isExpired) COLOR_579647 else Color.Gray,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = stringResource(R.string.ag_scan_my_qrcode_app_tip, currentAppName),
            color = Color.Gray,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 8.dp),
            lineHeight = 16.sp
        )

        Spacer(modifier = Modifier.height(20.dp))

        // Closes the sheet through the dialog reference passed in from bottomContent. Leaving
        // composition also cancels the countdown coroutine.
        Button(
            onClick = { dialog.dismiss() },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Gray.copy(alpha = 0.3f),
                contentColor = MaterialTheme.colors.onSurface
            ),
            elevation = ButtonDefaults.elevation(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp
            )
        ) {
            Text(text = stringResource(android.R.string.cancel))
        }

        Spacer(modifier = Modifier.height(16.dp))
    }
}
