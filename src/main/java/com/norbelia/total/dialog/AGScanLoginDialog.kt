/*
 * Shows a bottom-sheet dialog that logs the user in by QR code. Opening the sheet asks the
 * repository for a scan session, then renders the returned QR URL as a bitmap. It polls the
 * session every 1.5 seconds until the code is authorized, expired or canceled. Compose state flags
 * (loading, scanned, expired) drive which view the sheet shows. A retry counter restarts the whole
 * cycle, and on authorization the token and user are saved and broadcast before the sheet closes.
 */
package com.norbelia.total.dialog

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.repository.AGBottomRepository
import com.norbelia.total.ui.COLOR_333333
import com.norbelia.total.ui.COLOR_579647
import com.norbelia.total.ui.COLOR_WHITE
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AppUtils
import com.norbelia.total.utils.PackageMappingUtils
import com.norbelia.total.utils.QRCodeUtils
import com.norbelia.total.bean.TokenManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.greenrobot.eventbus.EventBus

/**
 * 业务级别的扫码登录弹窗
 */
class AGScanLoginDialog(
    private val onLoginSuccess: (() -> Unit)? = null,
    private val clientType: String = "app"
) : AGComposeBottomRightCloseSheetDialog() {

    /**
     * One repository per dialog instance; it both creates the scan session and answers every
     * status check for that session's ticket.
     */
    private val repository = AGBottomRepository()

    // 预存本轮生成的 ticket
    private var activeTicket: String? = null

    /**
     * Entry point for callers, so they never construct the dialog directly; it forwards the client
     * type and success callback into the constructor.
     */
    companion object {
        fun show(
            fragmentManager: FragmentManager,
            clientType: String = "app",
            onLoginSuccess: (() -> Unit)? = null
        ) {
            // Each call builds a fresh instance, so sheets shown separately never share ticket or
            // polling state; the fixed tag string identifies the sheet within the fragment
            // manager.
            AGScanLoginDialog(
                onLoginSuccess = onLoginSuccess,
                clientType = clientType
            ).showSafely(fragmentManager, "AGScanLoginDialog")
        }
    }

    /**
     * The getter returns a new lambda on every read, so all per-session state lives in remember
     * blocks inside the composition rather than in fields; only the repository and activeTicket
     * survive outside it.
     */
    override val bottomContent: @Composable ColumnScope.() -> Unit
        get() = {
            val context = LocalContext.current
            val appName = stringResource(R.string.ag_app_default_name)
                .let { param -> remember(param) { AppUtils.getAppName(context).ifEmpty { param } } }
            val appKey = remember { PackageMappingUtils.getAppKey() }

            var qrBitmap by remember { mutableStateOf<Bitmap?>(null) }
            var ticket by remember { mutableStateOf<String?>(null) }
            var qrLoading by remember { mutableStateOf(true) }
            var isScanned by remember { mutableStateOf(false) }
            var isExpired by remember { mutableStateOf(false) }
            var retryCount by remember { mutableStateOf(0) }

            // retryCount 变化时重新生成二维码并开始轮询
            LaunchedEffect(retryCount) {
                // Resets every flag before each attempt, so a retry always starts from the loading
                // view; the flags from the failed attempt do not leak through.
                qrLoading = true
                isScanned = false
                isExpired = false
                qrBitmap = null
                ticket = null

                try {
                    // The session is created with the client type, the package-derived app key and
                    // the display app name; the app name falls back to the default string resource
                    // when AppUtils returns an empty name.
                    val result = repository.createAppScanSession(clientType, appKey, appName)
                    // 200 与 20000 均视为成功
                    val isCreateSuccess = result.code == 200 ||
                            result.code == 20000
                    // A non-success code, missing data or an empty ticket all end the attempt the
                    // same way: the expired view, which the user can tap to retry.
                    if (!isCreateSuccess ||
                        result.data == null ||
                        result.data.ticket.isEmpty()
                    ) {
                        isExpired = true
                        qrLoading = false
                        return@LaunchedEffect
                    }

                    val data = result.data
                    // The ticket is kept twice: once as Compose state that the polling guards
                    // read, and once in the activeTicket field that outlives this lambda until
                    // disposal clears it.
                    ticket = data.ticket
                    activeTicket = data.ticket

                    // The bitmap is 220 by 220 pixels; it is drawn in a 210.dp Image inside a
                    // 230.dp box with 10.dp padding, which leaves exactly 210.dp of room.
                    val bmp = QRCodeUtils.generateQRCodeAsync(data.qrUrl, 220, 220)
                    qrBitmap = bmp
                    qrLoading = false

                    // Stops here if the effect was cancelled during QR generation, for example by
                    // a retry or by the sheet closing, so no polling starts for a stale ticket.
                    if (!isActive || ticket == null) return@LaunchedEffect

                    // 每 1.5 秒轮询一次扫码状态
                    delay(1500)
                    // Each pass makes one status check. A non-success response, null data or an
                    // unknown status falls through to the delay and is simply retried. For
                    // example, "scanned" sets the flag and keeps polling until "authorized" or
                    // "expired" arrives.
                    while (true) {
                        val checkResult = repository.checkAppScanSession(data.ticket)
                        val isCheckSuccess = checkResult.code == 200 ||
                                checkResult.code == 20000
                        if (isCheckSuccess && checkResult.data != null) {
                            val statusResult = checkResult.data
                            when (statusResult.status) {
                                "authorized" -> {
                                    // The token is stored before the user data is saved and
                                    // posted, so listeners reacting to the EventBus post or the
                                    // login notification already have the token.
                                    statusResult.token?.let { tokenStr ->
                                        TokenManager.setToken(tokenStr)
                                    }
                                    statusResult.user?.let { userInfo ->
                                        AGV2UserUtils.saveLoginParams(userInfo)
                                        EventBus.getDefault()
                                            .post(userInfo)
                                        AGLoginManager
                                            .notifyLoginSuccess(userInfo)
                                    }
                                    // The success callback runs before dismiss, while the dialog
                                    // is still attached; returning ends the effect so no further
                                    // check is sent.
                                    onLoginSuccess?.invoke()
                                    dismiss()
                                    return@LaunchedEffect
                                }

                                "scanned" -> {
                                    // Only flips the status text through AnimatedContent below;
                                    // the QR code stays visible while polling continues.
                                    isScanned = true
                                }

                                "expired", "canceled" -> {
                                    // Both terminal statuses end polling and switch the box to the
                                    // tap-to-retry view; qrLoading is already false at this point.
                                    isExpired = true
                                    return@LaunchedEffect
                                }
                            }
                        }

                        // Waits 1.5 seconds between checks, so roughly 40 checks are made per
                        // minute. The loop breaks if the coroutine is no longer active or the
                        // ticket was cleared.
                        if (isActive && ticket != null) {
                            delay(1500)
                        } else {
                            break
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, whether in creating the session, generating the bitmap or
                    // checking status, falls back to the expired view so the user can retry.
                    isExpired = true
                    qrLoading = false
                }
            }

            DisposableEffect(Unit) {
                // Runs when this content leaves composition, for example after dismiss, so the
                // field does not keep the last ticket.
                onDispose { activeTicket = null }
            }

            // ---- 内置内容视图 ----
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 440.dp)
                    .padding(horizontal = 24.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = stringResource(R.string.ag_scan_login_title),
                    color = MaterialTheme.colors.primary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(6.dp))

                Text(
                    text = stringResource(R.string.scan_login_unified_tip),
                    color = Color.Black,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(20.dp))

                Box(
                    modifier = Modifier
                        .size(230.dp)
                        .background(COLOR_WHITE, RoundedCornerShape(18.dp))
                        .padding(10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Order matters: loading wins over everything. A finished load with no bitmap
                    // counts as expired even when isExpired is false, so the box never shows empty
                    // content.
                    val qrContentState = when {
                        qrLoading -> "loading"
                        isExpired || qrBitmap == null -> "expired"
                        else -> "content"
                    }

                    // The string tag is what Crossfade compares, so the fade runs only when the
                    // view type changes, not on every bitmap update.
                    Crossfade(targetState = qrContentState) { contentTag ->
                        when (contentTag) {
                            "loading" -> {
                                Column(
                                    modifier = Modifier.fillMaxSize(),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(36.dp),
                                        color = COLOR_579647,
                                        strokeWidth = 3.dp
                                    )
                                    Spacer(modifier = Modifier.height(10.dp))
                                    Text(
                                        text = stringResource(R.string.loading_qrcode),
                                        color = COLOR_333333,
                                        fontSize = 12.sp
                                    )
                                }
                            }

                            "expired" -> {
                                // Tapping increments retryCount; the change cancels the running
                                // LaunchedEffect and starts a new one keyed on the new value,
                                // which resets state and creates a new session.
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clickable { retryCount++ }
                                        .padding(16.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.Refresh,
                                        contentDescription = null,
                                        modifier = Modifier.size(40.dp),
                                        tint = Color.Black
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
                                // The let skips drawing while qrBitmap is null, such as while the
                                // outgoing content view is still fading after a retry has cleared
                                // the bitmap.
                                qrBitmap?.let { bmp ->
                                    Image(
                                        bitmap = bmp.asImageBitmap(),
                                        contentDescription = stringResource(
                                            R.string.ag_scan_login_title
                                        ),
                                        modifier = Modifier.size(210.dp)
                                    )
                                }
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                Box(
                    modifier = Modifier
                        .height(36.dp)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // Animates between the two status texts whenever polling reports the code as
                    // scanned, and back again when a retry resets the flag.
                    AnimatedContent(
                        targetState = isScanned,
                        label = "ScanStatusAnim"
                    ) { scanned ->
                        scanLoginStatusContent(this, scanned)
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Cancelling dismisses the sheet; the composition then leaves, which cancels the
                // polling effect and triggers the disposal that clears activeTicket.
                Button(
                    onClick = { dismiss() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.White.copy(alpha = 0.3f),
                        contentColor = MaterialTheme.colors.primary
                    ),
                    elevation = ButtonDefaults.elevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 0.dp
                    ),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    scanLoginCancelButtonText(this)
                }

                // Bottom spacing keeps the button clear of the sheet edge; the column itself is
                // capped at 440.dp tall.
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
}
