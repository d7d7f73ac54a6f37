/*
 * Slot composables for VIP screens: two 13sp RowScope text labels and two empty slots that draw
 * nothing.
 */
package com.norbelia.total.ui.compose

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabIndicatorScope
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import coil.compose.rememberAsyncImagePainter
import com.hjq.toast.Toaster
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.VipTableBean
import com.norbelia.total.bean.VipType
import com.norbelia.total.dialog.AGWeChatMPBindDialog
import com.norbelia.total.dialog.IDismissibleDialog
import com.norbelia.total.interfacee.OpenVipTipsDialogListener
import com.norbelia.total.net.JustOneNet
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.ui.getAGViewThemePalette
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.utils.AGPageUtils
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AGVipUtils
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.AppIconUtils
import com.norbelia.total.utils.UmUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun vipPlaceholderContent() {
}

@Composable
fun RowScope.vipWechatBindText() {
    // The gift emoji is added here in code rather than stored in the string resource.
    Text(
        text = "🎁 ${stringResource(R.string.wechat_mp_bind_and_free_unlock)}",
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium
    )
}

@Composable
fun RowScope.vipPaywallCtaText() {
    // This label is bold, unlike the medium-weight bind label.
    Text(
        text = stringResource(R.string.ag_vip_omni_paywall_cta),
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * This composable is empty, so no tab indicator is drawn.
 */
@Composable
fun TabIndicatorScope.vipTabIndicatorContent() {
}

/*
 * Builds the Compose body of a VIP unlock sheet or dialog. A tab row picks one VipTableBean, and
 * that bean's type decides whether the body offers buying or trying VIP, watching an ad, or
 * spending integral points. Below that, a WeChat MP free-unlock entry reads the stored login info
 * and either consumes a free unlock directly or first runs login and MP binding. Both of those
 * routes end in consumeFreeUnlockAndProceed, and they share the MutableState flags created in
 * VipPopupContent. State comes down as MutableState, actions go back up as caller lambdas, and
 * dialog.dismiss closes the host.
 */

// ─────────────────────────────────────────────────────────────────────────────
//  Gradient Button
// ─────────────────────────────────────────────────────────────────────────────

private val DefaultGradientBrush = Brush.horizontalGradient(
    colors = listOf(Color(0xFFFFCA28), Color(0xFFFFA000))
)

/**
 * These brushes are top-level values built once and shared by every button. GradientButton
 * compares its brush to DefaultGradientBrush by equality to pick its default text color, so any of
 * these other brushes gets white text unless contentColor is passed.
 */
private val PurpleGradientBrush = Brush.horizontalGradient(
    colors = listOf(Color(0xFF8E24AA), Color(0xFFAB47BC))
)

private val AdGradientBrush = Brush.horizontalGradient(
    colors = listOf(Color(0xFF00BCD4), Color(0xFF4DD0E1))
)

private val WeChatGreenGradientBrush = Brush.horizontalGradient(
    colors = listOf(Color(0xFF07C160), Color(0xFF2AAE67))
)

/**
 * A pill-shaped button whose face is painted by an arbitrary Brush. The Material container is made
 * transparent and its padding removed, so an inner Box can paint the brush edge to edge across the
 * full 50dp height. When disabled, the shadow drops to zero and only the text is faded. The brush
 * itself keeps its full color, so a disabled button differs only by its dimmer label and missing
 * shadow.
 */
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    brush: Brush = DefaultGradientBrush,
    contentColor: Color = if (brush == DefaultGradientBrush) Color(0xFF1E293B) else Color.White,
    enabled: Boolean = true,
) {
    // Both container colors are transparent, so the Material fill never covers the gradient in
    // either state. RoundedCornerShape(50) is in percent, which gives a full pill that matches the
    // CircleShape used for the shadow.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .shadow(
                elevation = if (enabled) 6.dp else 0.dp,
                shape = CircleShape
            ),
        enabled = enabled,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
        ),
        contentPadding = PaddingValues(),
    ) {
        // Because contentPadding is empty, this Box fills the whole button, so the gradient
        // reaches the rounded edges instead of sitting inset by the default button padding.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(brush),
            contentAlignment = Alignment.Center,
        ) {
            // Disabled text keeps the same hue at 0.6 alpha. For example, the default dark content
            // color becomes a translucent dark, while white becomes translucent white.
            Text(
                text = text,
                color = if (enabled) contentColor else contentColor.copy(alpha = 0.6f),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  Ad Unlock
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun AdComposeUi(onWatchAd: () -> Unit) {
    // The ad body is only an emoji and one button. Clicking forwards straight to onWatchAd, so
    // loading and showing the ad, and any dismissal, belong to the caller.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(8.dp))
        Text("🎬", fontSize = 48.sp)
        Spacer(modifier = Modifier.height(16.dp))
        // Because AdGradientBrush is not the default brush, the label is drawn in white.
        GradientButton(
            text = "🎬 ${stringResource(R.string.watch_ad_unlock)}",
            onClick = onWatchAd,
            brush = AdGradientBrush,
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  Integral Exchange
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun IntegralComposeUi(
    integral: Int,
    costIntegral: Int,
    onExchange: (Int) -> Unit,
) {
    // The context is captured here for two uses: the theme palette and the integral-page
    // navigation inside onClick.
    val context = LocalContext.current
    val viewPalette = getAGViewThemePalette(context)

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "${stringResource(R.string.integral_current)}: $integral",
            color = viewPalette.accent,
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
        )
        Spacer(modifier = Modifier.height(24.dp))
        // The label and the click action both come from the same comparison, so they always agree.
        // Example: with integral 120 and cost 100, the label shows the cost and a click calls
        // onExchange(100). With integral 80, the label invites earning points and a click opens
        // the integral page. An equal balance counts as enough.
        val buttonText = if (integral >= costIntegral) {
            "${stringResource(R.string.cost_integral)} $costIntegral"
        } else {
            stringResource(R.string.go_to_get_integral)
        }
        GradientButton(
            text = buttonText,
            onClick = {
                if (integral >= costIntegral) {
                    // onExchange receives the cost, not the balance. Deducting points and
                    // refreshing the displayed balance is left to the caller.
                    onExchange(costIntegral)
                } else {
                    AGPageUtils.enterIntegralActivity(context)
                }
            },
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  VIP Compose UI
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun VIPComposeUi(
    isTryOutVisible: MutableState<Boolean>,
    onOpenVip: () -> Unit,
    onOpenOmniVip: () -> Unit,
    onTryOut: () -> Unit,
) {
    // The privileges come from the shared network params. If those params are null, a null list is
    // handed to formatVipPrivileges, and this body shows whatever that returns.
    val context = LocalContext.current
    val netWorkParams = AnGuoParams.netWorkParams
    val vipMembershipPrivileges = netWorkParams?.vip_membership_privileges
    val vipPrivilegesText = AGVipUtils.formatVipPrivileges(context, vipMembershipPrivileges)
    val viewPalette = getAGViewThemePalette(context)

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Privileges display
        if (vipPrivilegesText.isNotEmpty()) {
            // The heading and the privileges text appear only together, and only when the
            // formatted text is non-empty, so an empty list leaves no orphaned heading.
            Text(
                text = stringResource(R.string.vip_membershop_privileges),
                color = viewPalette.accent,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = vipPrivilegesText,
                color = viewPalette.textSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(24.dp))
        }

        // Try out button
        if (isTryOutVisible.value) {
            // The try-out button is purple and shown only while isTryOutVisible holds true. Since
            // this is a MutableState read, flipping it recomposes this body without rebuilding its
            // parent.
            GradientButton(
                text = stringResource(R.string.try_out),
                onClick = onTryOut,
                brush = PurpleGradientBrush,
            )
            Spacer(modifier = Modifier.height(16.dp))
        }

        // Open VIP button
        GradientButton(
            text = stringResource(R.string.open_vip_text),
            onClick = onOpenVip,
        )

        // Omni VIP button
        if (AnGuo.isShowVip()) {
            // The omni entry is shown only when AnGuo.isShowVip() returns true.
            Spacer(modifier = Modifier.height(10.dp))
            // The omni button is an outlined 44dp pill, lower and lighter than the gradient
            // buttons above it. Its border is the accent color at 0.7 alpha.
            OutlinedButton(
                onClick = onOpenOmniVip,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = viewPalette.accent,
                ),
                border = BorderStroke(1.dp, viewPalette.accent.copy(alpha = 0.7f)),
            ) {
                Text("")
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  VIP Popup Content
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun VipPopupContent(
    vipList: List<VipTableBean>,
    showTryOut: MutableState<Boolean>,
    selectVipType: Int,
    onSelectVipType: (Int) -> Unit,
    openVipTipsDialogListener: OpenVipTipsDialogListener,
    dialog: IDismissibleDialog,
    integral: MutableState<Long>,
    isLogin: MutableState<Boolean>,
    onIntegralExchange: (Int) -> Unit,
    onTryOut: () -> Unit,
    onWatchAd: () -> Unit,
    onLogin: () -> Unit,
    isDialog: Boolean = false,
    onConsumeAndProceed: (() -> Unit)? = null,
) {
    // This is a local copy of showTryOut, seeded once by remember. The LaunchedEffect keyed on the
    // caller's value copies later changes in after each change is composed, so the caller can hide
    // or show try-out while this popup stays open.
    val internalShowTryOut = remember { mutableStateOf(showTryOut.value) }
    LaunchedEffect(showTryOut.value) {
        internalShowTryOut.value = showTryOut.value
    }
    // With a Unit key, dialog_enter is logged once each time this content enters composition.
    // Ordinary recompositions do not repeat it.
    LaunchedEffect(Unit) {
        AppTracker.trackVipEvent("dialog_enter", extraParams = mapOf("from" to "vip_popup_content"))
    }

    val context = LocalContext.current
    val viewPalette = getAGViewThemePalette(context)
    val bgGradientColors = listOf(viewPalette.bgSecondary, viewPalette.cardBg)
    // In dialog mode all four corners are rounded. As a sheet, only the top corners are rounded,
    // because the bottom sits against the screen edge.
    val surfaceShape = if (isDialog) {
        RoundedCornerShape(24.dp)
    } else {
        RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = surfaceShape,
        color = viewPalette.cardBg,
        shadowElevation = if (isDialog) 16.dp else 12.dp,
    ) {
        val scrollState = rememberScrollState()
        // Sheet mode adds the navigation-bar insets before its 16dp, so the last row is not drawn
        // under the system bar. Dialog mode uses a fixed 20dp.
        val bottomPadding = if (isDialog) {
            Modifier.padding(bottom = 20.dp)
        } else {
            Modifier
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(bottom = 16.dp)
        }
        // Modifier order matters here. The gradient is applied before the padding, so it also
        // fills the padded area. verticalScroll comes last, so the content scrolls inside the
        // padded region when it is taller than the screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(colors = bgGradientColors))
                .then(bottomPadding)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Close button
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp, end = 8.dp)
            ) {
                // The close button logs dialog_cancel and then dismisses. This is the only close
                // path handled in this file.
                IconButton(
                    onClick = {
                        AppTracker.trackVipEvent("dialog_cancel", extraParams = mapOf("from" to "vip_popup_content"))
                        dialog.dismiss()
                    },
                    modifier = Modifier.align(Alignment.TopEnd),
                ) {
                    Icon(Icons.Default.Close, contentDescription = "Close", tint = viewPalette.textSecondary)
                }
            }

            // Title
            Text(
                text = "✨ ${stringResource(R.string.unlock_premium_features)} ✨",
                modifier = Modifier.padding(horizontal = 16.dp),
                color = viewPalette.accent,
                fontSize = if (isDialog) 22.sp else 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(if (isDialog) 16.dp else 20.dp))

            // Tab row
            if (vipList.isNotEmpty()) {
                // selectVipType is clamped into the valid tab range. With 3 tabs, 5 becomes 2 and
                // -1 becomes 0. The isNotEmpty check above is required, because the upper bound
                // would be -1 on an empty list and coerceIn would throw.
                val currentVipType = selectVipType.coerceIn(0, vipList.size - 1)
                // VipTabs gets the clamped index, so the highlighted tab and the body below always
                // match. A tap passes the raw index to onSelectVipType. The caller must feed it
                // back in as selectVipType before the selection visibly changes.
                VipTabs(
                    vipList = vipList,
                    currentVipType = currentVipType,
                    onSelectVipType = onSelectVipType,
                )

                Spacer(modifier = Modifier.height(24.dp))

                // The body uses the same clamped index as the tabs, so a bad caller value never
                // reads out of bounds.
                val bean = vipList[currentVipType]

                // Content area
                Column(
                    modifier = Modifier.padding(horizontal = 24.dp),
                ) {
                    // bean.frequency is a string resource id, while bean.desc below is used as
                    // plain text.
                    Text(
                        text = stringResource(bean.frequency),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = viewPalette.textPrimary,
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = bean.desc,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = viewPalette.textSecondary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.height(24.dp))

                    // The bean's type alone chooses which body is composed beneath the shared
                    // title and description.
                    when (bean.type) {
                        VipType.VIP -> {
                            // Both VIP actions log their event, act, and then dismiss.
                            // onOpenVipClick runs before dismiss, so the listener is notified
                            // while the dialog is still showing.
                            VIPComposeUi(
                                isTryOutVisible = internalShowTryOut,
                                onOpenVip = {
                                    AppTracker.trackVipEvent(
                                        "dialog_click_open",
                                        extraParams = mapOf("from" to "vip_popup_content")
                                    )
                                    openVipTipsDialogListener.onOpenVipClick()
                                    dialog.dismiss()
                                },
                                onOpenOmniVip = {
                                    AppTracker.trackVipEvent(
                                        "dialog_click_omni_open",
                                        extraParams = mapOf("from" to "vip_popup_content")
                                    )
                                    AGPageUtils.openVip(context, "omni")
                                    dialog.dismiss()
                                },
                                onTryOut = onTryOut,
                            )
                        }

                        VipType.AD -> {
                            // The ad callback is passed through unchanged. Nothing here dismisses
                            // the popup after an ad.
                            AdComposeUi(onWatchAd)
                        }

                        VipType.INTEGRAL -> {
                            // The integral body needs a logged-in user. Since isLogin is a
                            // MutableState, setting it to true (as the login callback further down
                            // does) swaps the login prompt for the balance view in place.
                            if (isLogin.value) {
                                // The Long balance is narrowed with toInt for the comparison. The
                                // cost is asked of the listener on every recomposition, not
                                // cached.
                                IntegralComposeUi(
                                    integral.value.toInt(),
                                    openVipTipsDialogListener.costIntegral(),
                                    onIntegralExchange,
                                )
                            } else {
                                Column(
                                    modifier = Modifier.padding(20.dp),
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    val iconContext = LocalContext.current
                                    // The icon is loaded once per context. If getAppIcon returns
                                    // null, the painter falls back to R.mipmap.app.
                                    val appIcon = remember(iconContext) { AppIconUtils.getAppIcon(iconContext) }
                                    Image(
                                        painter = rememberAsyncImagePainter(appIcon ?: R.mipmap.app),
                                        contentDescription = "App Icon",
                                        modifier = Modifier
                                            .size(80.dp)
                                            .clip(CircleShape),
                                    )
                                    Spacer(modifier = Modifier.height(16.dp))
                                    Text(
                                        text = stringResource(R.string.please_login),
                                        color = viewPalette.textPrimary,
                                        fontSize = 20.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                    Spacer(modifier = Modifier.height(16.dp))
                                    GradientButton(
                                        text = stringResource(R.string.login),
                                        onClick = onLogin,
                                    )
                                }
                            }
                        }
                    }

                    // Free unlock via WeChat MP (not offered on OPPO)
                    val showWeChatEntry = remember { !UmUtils.isOppo() }
                    // The login flag is read once into loggedIn and used as the key for the
                    // remembers below, so they are rebuilt whenever the user logs in or out.
                    val loggedIn = isLogin.value
                    // The stored login params are re-read only when loggedIn changes, not on every
                    // recomposition.
                    val loginInfo: AGV2UserInfo? = remember(loggedIn) { AGV2UserUtils.getLoginParams() }
                    // A free unlock is offered only when logged in, params exist and the server
                    // flag is set. This is a MutableState so consumeFreeUnlockAndProceed can clear
                    // it after use, and a login change resets it.
                    val canFreeUnlock = remember(loggedIn) {
                        mutableStateOf(loggedIn && loginInfo != null && loginInfo.can_wechat_mp_free_unlock)
                    }
                    // The bound flag follows the same rule as canFreeUnlock. It is set to true
                    // after a successful consume, which hides the bind button.
                    val isWechatMPBound = remember(loggedIn) {
                        mutableStateOf(loggedIn && loginInfo != null && loginInfo.isWechatMPBound())
                    }
                    // Not keyed on login, so an in-flight request keeps its guard across a login
                    // change. It blocks repeat requests and disables the green button.
                    val isConsumingFreeUnlock = remember { mutableStateOf(false) }
                    // The scope belongs to this composition. If the popup leaves composition,
                    // coroutines launched from it are cancelled, and their finally blocks still
                    // run.
                    val scope = rememberCoroutineScope()
                    // When the caller supplies onConsumeAndProceed, that call fully replaces the
                    // default finish. Otherwise the listener's onDoSomething runs and the popup is
                    // dismissed.
                    val completeUnlock: () -> Unit = {
                        if (onConsumeAndProceed != null) {
                            onConsumeAndProceed()
                        } else {
                            openVipTipsDialogListener.onDoSomething()
                            dialog.dismiss()
                        }
                    }
                    // After a login change, this effect re-reads the params and overwrites both
                    // flags. That picks up info stored after the remember above ran. If the params
                    // are null, it returns early and keeps the remembered values.
                    LaunchedEffect(loggedIn, showWeChatEntry) {
                        // Sync the free unlock state with the current login info
                        if (showWeChatEntry && loggedIn) {
                            val info = AGV2UserUtils.getLoginParams() ?: return@LaunchedEffect
                            canFreeUnlock.value = info.can_wechat_mp_free_unlock
                            isWechatMPBound.value = info.isWechatMPBound()
                        }
                    }

                    // There are three outcomes. A free unlock available shows the green card. No
                    // free unlock and not bound, including when logged out, shows the bind button.
                    // Bound with no free unlock left shows nothing.
                    if (showWeChatEntry && canFreeUnlock.value) {
                        Spacer(modifier = Modifier.height(16.dp))
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = Color(0xFF07C160).copy(alpha = 0.12f),
                            ),
                        ) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(14.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Text(
                                    text = stringResource(R.string.wechat_mp_free_unlock_banner),
                                    color = Color(0xFF07C160),
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                Spacer(modifier = Modifier.height(10.dp))
                                // The green button consumes directly with justBound false, so
                                // success shows the plain unlock toast. It stays disabled while a
                                // consume is in flight.
                                GradientButton(
                                    text = stringResource(R.string.wechat_mp_free_unlock_btn),
                                    onClick = {
                                        consumeFreeUnlockAndProceed(
                                            scope = scope,
                                            isConsumingFreeUnlock = isConsumingFreeUnlock,
                                            context = context,
                                            canFreeUnlock = canFreeUnlock,
                                            isWechatMPBound = isWechatMPBound,
                                            completeUnlock = completeUnlock,
                                            justBound = false,
                                        )
                                    },
                                    brush = WeChatGreenGradientBrush,
                                    enabled = !isConsumingFreeUnlock.value,
                                )
                            }
                        }
                    } else if (showWeChatEntry && !isWechatMPBound.value) {
                        Spacer(modifier = Modifier.height(14.dp))
                        // The click does nothing unless the context is a FragmentActivity, which
                        // both the login manager and the bind dialog need.
                        OutlinedButton(
                            onClick = {
                                val activity = context as? FragmentActivity
                                if (activity != null) {
                                    // This checks the stored login state, not isLogin. If logged
                                    // out, the user is asked to log in first. On success, isLogin
                                    // is set to true, which re-keys the remembered flags, and then
                                    // the bind flow opens.
                                    if (!AGV2UserUtils.isLogin()) {
                                        Toaster.i(R.string.wechat_mp_please_login_first)
                                        AGLoginManager.with(activity)
                                            .callback(object : AGLoginManager.LoginCallback {
                                                override fun onLoginSuccess(user: com.norbelia.total.bean.AGV2UserInfo?) {
                                                    isLogin.value = true
                                                    openWeChatMPBindFlow(
                                                        scope = scope,
                                                        isConsumingFreeUnlock = isConsumingFreeUnlock,
                                                        context = context,
                                                        canFreeUnlock = canFreeUnlock,
                                                        isWechatMPBound = isWechatMPBound,
                                                        completeUnlock = completeUnlock,
                                                        activity = activity,
                                                    )
                                                }
                                            })
                                            .execute()
                                    } else {
                                        // Already logged in, so the bind dialog opens immediately
                                        // with the same shared state.
                                        openWeChatMPBindFlow(
                                            scope = scope,
                                            isConsumingFreeUnlock = isConsumingFreeUnlock,
                                            context = context,
                                            canFreeUnlock = canFreeUnlock,
                                            isWechatMPBound = isWechatMPBound,
                                            completeUnlock = completeUnlock,
                                            activity = activity,
                                        )
                                    }
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(44.dp),
                            shape = RoundedCornerShape(50),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = Color(0xFF07C160),
                            ),
                            border = BorderStroke(1.dp, Color(0xFF07C160).copy(alpha = 0.6f)),
                        ) {
                            Text(stringResource(R.string.wechat_mp_free_unlock_btn))
                        }
                    }
                }
            }

            // The support link sits outside the vipList check, so it is shown even when there are
            // no tabs.
            Spacer(modifier = Modifier.height(10.dp))

            // Contact support
            TextButton(
                onClick = { AGSettingPageUtils.openContact(context) },
                modifier = Modifier.padding(horizontal = 16.dp),
            ) {
                // The support text is smaller and in the secondary color, so it stays less
                // prominent than the unlock actions.
                Text(
                    text = stringResource(R.string.ag_vip_need_help_contact),
                    color = viewPalette.textSecondary,
                    fontSize = 12.sp,
                )
            }
            // This trailing spacer keeps the support link off the bottom edge, which already has
            // the bottom padding set above.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}

/**
 * Draws one tab per bean with a filled highlight in place of the usual underline. It returns
 * without drawing anything on an empty list, and clamps the index itself, so it can be used
 * outside VipPopupContent. Selection is not stored here; a tap only reports its index to
 * onSelectVipType.
 */
@Composable
fun VipTabs(
    vipList: List<VipTableBean>,
    currentVipType: Int,
    onSelectVipType: (Int) -> Unit,
) {
    if (vipList.isEmpty()) return
    val vipIndex = currentVipType.coerceIn(0, vipList.size - 1)
    val ctx = LocalContext.current
    val viewPalette = getAGViewThemePalette(ctx)

    // The highlight fades from the accent color to the accent at 0.85 alpha. It is painted only
    // behind the selected tab.
    val tabGradientBrush = Brush.verticalGradient(
        colors = listOf(viewPalette.accent, viewPalette.accent.copy(alpha = 0.85f)),
    )

    // The empty indicator and divider lambdas remove the default underline and separator, so the
    // gradient background is the only sign of selection. The 12dp clip rounds the whole row.
    TabRow(
        selectedTabIndex = vipIndex,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(12.dp)),
        containerColor = viewPalette.bgSecondary,
        indicator = {},
        divider = {},
    ) {
        vipList.forEachIndexed { index, item ->
            val isSelected = vipIndex == index
            Tab(
                selected = isSelected,
                onClick = { onSelectVipType(index) },
                modifier = if (isSelected) {
                    // Padding comes before clip and background, so the highlight is inset 4dp and
                    // rounded inside each tab. Unselected tabs keep the same 4dp, so labels do not
                    // shift when the selection changes.
                    Modifier
                        .padding(4.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(tabGradientBrush)
                } else {
                    Modifier.padding(4.dp)
                },
                text = {
                    Text(
                        text = stringResource(item.title),
                        fontSize = 16.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                        color = if (isSelected) {
                            // The selected label uses the palette's confirm-button text color so
                            // it reads on the accent gradient. Other labels use the secondary
                            // color.
                            viewPalette.confirmBtnText
                        } else {
                            viewPalette.textSecondary
                        },
                    )
                },
            )
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Free Unlock with WeChat MP Binding
// ─────────────────────────────────────────────────────────────────────────────

/**
 * 消费免费解锁及处理解锁成功后逻辑
 *
 * @param justBound true = 刚绑定成功, false = 已绑定直接解锁
 */
internal fun consumeFreeUnlockAndProceed(
    scope: kotlinx.coroutines.CoroutineScope,
    isConsumingFreeUnlock: MutableState<Boolean>,
    context: Context,
    canFreeUnlock: MutableState<Boolean>,
    isWechatMPBound: MutableState<Boolean>,
    completeUnlock: () -> Unit,
    justBound: Boolean,
) {
    // This is a re-entry guard. The flag is set synchronously before launching, so a second tap in
    // the same frame returns here instead of starting a second request.
    if (isConsumingFreeUnlock.value) return
    isConsumingFreeUnlock.value = true
    scope.launch {
        try {
            // Only the network call runs on the IO dispatcher. Everything after it, including the
            // state writes and toasts, resumes on the scope's own dispatcher.
            val result = withContext(Dispatchers.IO) {
                JustOneNet.consumeFreeUnlock()
            }
            // On success, the toast depends on justBound. Clearing canFreeUnlock hides the green
            // card, and setting isWechatMPBound hides the bind button, so neither entry is offered
            // again.
            if (result.isSuccess) {
                if (justBound) {
                    Toaster.i(R.string.wechat_mp_bind_success_toast)
                } else {
                    Toaster.i(R.string.vip_unlock_free_success)
                }
                canFreeUnlock.value = false
                isWechatMPBound.value = true
                // completeUnlock is passed as the callback to initUserInfo, so the unlock finishes
                // only when that refresh calls back, not right after the consume.
                JustOneNet.initUserInfo {
                    completeUnlock()
                }
            } else {
                // A failed result shows the server message, or the network error text when that
                // message is blank.
                val msg = result.message
                Toaster.k(msg.ifBlank { context.getString(R.string.network_error_tip) })
            }
        } catch (e: Exception) {
            // A thrown error shows its message, or the network error text when the message is
            // null.
            Toaster.k(e.message ?: context.getString(R.string.network_error_tip))
        } finally {
            // The guard is cleared on every outcome, which re-enables the button. This can happen
            // before completeUnlock runs, since that waits on initUserInfo.
            isConsumingFreeUnlock.value = false
        }
    }
}

/**
 * 打开微信公众号绑定流程
 */
internal fun openWeChatMPBindFlow(
    scope: kotlinx.coroutines.CoroutineScope,
    isConsumingFreeUnlock: MutableState<Boolean>,
    context: Context,
    canFreeUnlock: MutableState<Boolean>,
    isWechatMPBound: MutableState<Boolean>,
    completeUnlock: () -> Unit,
    activity: androidx.fragment.app.FragmentActivity,
) {
    // The lambda given to the bind dialog runs consumeFreeUnlockAndProceed with justBound true
    // when the dialog invokes it, so a success then shows the bind-success toast and reuses the
    // same shared guard and flags.
    AGWeChatMPBindDialog.show(activity, false) {
        consumeFreeUnlockAndProceed(
            scope = scope,
            isConsumingFreeUnlock = isConsumingFreeUnlock,
            context = context,
            canFreeUnlock = canFreeUnlock,
            isWechatMPBound = isWechatMPBound,
            completeUnlock = completeUnlock,
            justBound = true,
        )
    }
}
