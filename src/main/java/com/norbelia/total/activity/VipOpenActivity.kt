/*
 * Hosts the VIP purchase screen: the activity holds Compose state (purchase scope, selected level,
 * payment mode, pay type, terms consent, QR bitmap, error and detail, admin params), and
 * composables read it while handlers write it. After an app-pay login succeeds, the SKU and its
 * admin params are worked out from that state. The activity then either refreshes the user and
 * closes, as a renewal, or commits the VIP order through checkout (payForAgreeReal). A QR-pay login
 * records analytics and loads the current user. The QR result handlers turn a pay URL into a
 * 300-pixel bitmap, or set an error string.
 *
 * A VIP-purchase screen built from private Compose pieces: a two-way scope switcher, a card that
 * explains which features are free for VIPs and which cost points, and a two-way payment-mode
 * selector. The switcher and the selector are stateless: each takes the current value as a string
 * and reports a new choice through a callback, so the caller must store the choice and pass it
 * back in. The chosen payment mode lives in paymentModeState. onUserInfoUpdated reads that mode
 * after a user-info update to decide whether to go on paying. The card's agreement link leads to
 * openFullAgreement.
 *
 * Holds Compose building blocks for a VIP purchase screen inside a Hilt-injected activity.
 * UserInfoCard2 draws a header row from an AGV2UserInfo and, in omni mode, an optional
 * OmniVipInfoResponse whose fields win over the user info's when present and non-blank. When no
 * user info is supplied, the header shows an outlined action button instead of name and status.
 * The remaining members wrap policy labels, the protocol web page and two cards. Each card hands
 * its body to helper composables that receive the accent color, the response or the activity.
 *
 * Builds the Compose pieces of a VIP purchase screen: a two-column grid of plan cards, a clickable
 * upgrade callout card, and a row pairing a channel icon with its label. OmniPackageSelector sorts
 * the plans and passes each one to PackageCard, which styles itself from a selected flag. A tap
 * reports only the plan's level through onSelect, so the caller owns the selected level and must
 * pass the new value back in before the highlight moves. Both card composables derive an accent
 * color from the theme's primary color and its dark flag, so their colors follow the theme on
 * recomposition.
 *
 * Builds Compose pieces for a membership purchase screen inside a Hilt-injected activity: a row of
 * payment channel cards, a two-button payment mode switch, and a card telling the user they
 * already hold permanent membership. The selectors keep no state of their own. The caller passes
 * the current channel number or mode string, receives the user's choice through a callback, and
 * recomposes with the new value.
 *
 * Builds the scrollable Compose body of the VIP purchase screen from state holders that the
 * activity passes in. Two flags decide the layout. isOmniMode takes plans and privileges from
 * omniVipInfoState instead of the regular packages in AdminParams, and isPermanentVip replaces the
 * whole purchase block with a single notice. Clicks and selections are not handled here: each one
 * is forwarded to an on… method of the activity, and the next recomposition reflects whatever
 * those methods write into the MutableState holders.
 *
 * Renders the VIP purchase screen as Compose UI driven by MutableState fields held on the activity
 * rather than remembered in composition. VipOpenScreen reads those fields plus user and omni VIP
 * data, then works out scope, VIP status, theme colors and which payment methods are available. It
 * hands all of this to the top bar and body composables. The smaller composables wrap shared
 * content in surface-colored cards or draw the terms checkbox, and they keep no state of their
 * own. Every change flows back through callbacks to the activity's fields, which triggers
 * recomposition.
 *
 * Holds the state of the VIP purchase page in Compose MutableState fields: the scope ("standard"
 * or "omni"), a level for each scope, the payment mode, the pay type, terms agreement, and the QR
 * bitmap and error. Each event handler writes its state first, then calls updateQRCodeIfNeeded or
 * updateQRPaymentUI, then reports the choice through AppTracker. Composables read these states and
 * getMoney to build the top bar and button labels. Changing the scope always clears the old QR
 * bitmap and error.
 *
 * Builds the Compose pieces of a VIP purchase screen: a two-by-two grid of priced packages, a card
 * showing a privileges message, and a switch between an "app" scope and an "omni" scope. None of
 * these functions keeps its own selection state. Each one draws from the key or scope string it is
 * given and reports taps through a callback, so the caller must store the new value and recompose
 * before the highlight moves. Package prices come from the AdminParams passed in, and the tip line
 * above the grid changes with the selected key.
 *
 * Supplies the purchase-confirmation text, the list of plans, order-failure handling and two
 * Compose widgets for a VIP purchase screen. The confirmation text takes one of two formatted
 * strings depending on isOmniMode, and the plan list uses server plans when there are any. On a
 * failed order, loading is dismissed, QR error state is set when in "qr" mode, an event goes to
 * AppTracker and the message goes to Toaster. The two MutableState fields are shared between the
 * Compose UI and the failure handler, so they must be assigned before a failure is handled. The
 * scope switcher holds no state of its own and reports "app" or "group" through its callback.
 *
 * Runs the VIP purchase screen, holding Compose state for payment mode, chosen pay type, terms
 * agreement and the QR bitmap or error. The UI is drawn from that state as a login prompt, a QR
 * code, a retry panel or a spinner. A checkout tap goes through onCommitClick, which forces login
 * first, logs a tracking event, then calls payForAgreeReal. That method checks youth mode, a
 * disabled omni plan and terms agreement before calling payForReal. A successful login re-enters
 * checkout through refreshUserAndCommit, so the user does not tap again.
 *
 * Drives a Compose VIP purchase screen whose selection state lives in MutableState fields that the
 * UI reads and the payment methods consume. onCreate picks the VIP scope and default pay type,
 * starts loading admin parameters and omni plan info, then sets the content; onResume refreshes
 * user info and, after the first resume, reloads data and the QR payment. A purchase flows
 * payForReal → payForApi → createVipOrder, whose success callback either hands the order to
 * AGPayUtils.pay or routes it to the QR path, which first requires terms agreement. level and
 * money are derived from the scope and selected tier, with fallbacks when plan or parameter data
 * is missing.
 */
package com.norbelia.total.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

import com.norbelia.total.R
import com.norbelia.total.activity.integral.ExchangeVipActivity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.bean.OmniFeaturePolicyView
import com.norbelia.total.bean.OmniPlanItem
import com.norbelia.total.bean.OmniVipInfoResponse
import com.norbelia.total.dialog.AGDialogPack
import com.norbelia.total.dialog.common.ViewEntente
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.ui.getAccessibleAccentColor
import com.norbelia.total.ui.getContrastingTextColor
import com.norbelia.total.utils.AGLogUtils
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AGStringUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.QRCodeUtils
import com.norbelia.total.utils.AGVipUtils
import com.norbelia.total.utils.AGWebPageUtils
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.AppIconUtils
import com.norbelia.total.utils.BitmapUtil
import com.norbelia.total.utils.DeviceUtils
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.utils.pay.AGPayUtils
import com.norbelia.total.viewmodel.AGUserViewModel
import com.norbelia.total.viewmodel.AGVIpViewModel
import com.norbelia.total.viewmodel.AGViewModel

import com.hjq.toast.Toaster

import com.tencent.mmkv.MMKV

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.launch

/**
 * VIP开通界面 / 开通VIP页面
 *
 * Hilt injection lets the three view models below come from `viewModels()`; each is scoped to this
 * activity. Hilt injects this activity's dependencies, which requires it to extend the
 * Hilt_VipOpenActivity base class; its real base is the compose base named in the annotation.
 */
// VIP purchase screen: payment flow, order creation, QR-code payment and price lookup.
@AndroidEntryPoint(AGBaseComposeActionBarWhiteActivity::class)
class VipOpenActivity : Hilt_VipOpenActivity() {

    /**
     * These strings are both what onPaymentModeChange emits and what paymentMode is compared
     * against, so callers must store exactly these values.
     */
    companion object {
        const val APP_PAY = "app"
        const val QR_PAY = "qr"
        /**
         * The only payment mode this code sets; it is written to paymentModeState at start and on
         * switchToAppPayment.
         */
        private const val PAYMENT_MODE_APP = "app"
    }

    /**
     * The screen draws its own header, so the base activity shows no action bar.
     */
    override val actionBarAndStatusBar: ActionBarAndStatusBar = ActionBarAndStatusBar.NoActionBar

    private val TAG = "VipOpenActivity"
    val mAGViewModel: AGViewModel by viewModels()
    val mAGVipViewModel: AGVIpViewModel by viewModels()
    val mAGUserViewModel: AGUserViewModel by viewModels()

    /**
     * True only until the first onResume finishes, so the initial resume skips the refresh that
     * onCreate has already started.
     */
    private var isRunOnResume = true
    /**
     * Holds "app" or "omni". "omni" switches refreshUserAndCommit to the global admin params and
     * is also the scope reported to analytics.
     * Either "app" or "omni"; "omni" makes level and money read the omni tier and omni plan data.
     */
    private val vipScopeState: MutableState<String> = mutableStateOf("app")

    // Compose 层分级选择索引
    /**
     * Tier for app scope; money maps 1..4 to the one-month, three-month, twelve-month and
     * permanent prices, defaulting to 3.
     */
    private val selectedLevelState: MutableState<Int> = mutableStateOf(3)

    // omni 模式：Compose 层分级选择索引
    /**
     * Tier for omni scope, 11..14 in the same order as the app tiers, defaulting to 13.
     * Internal visibility lets other code in the module write the selected omni tier and the QR
     * bitmap or error.
     */
    internal val selectedOmniLevelState: MutableState<Int> = mutableStateOf(13)

    // 支付模式："app" 或 "qr"
    /**
     * Either "app" for in-app payment or "qr"; payForApi passes it to the server as paymentMode.
     * PaymentModeSelector only emits "app" or "qr". Because this is Compose state, composables
     * that read it recompose when it changes.
     */
    private val paymentModeState: MutableState<String> = mutableStateOf(PAYMENT_MODE_APP)

    // 支付类型
    /**
     * 1 means Alipay and 2 means WeChat, as payForReal and payForApi read it.
     */
    private val payTypeState: MutableState<Int> = mutableStateOf(1)

    // 是否同意条款
    /**
     * QR codes are only stored once this is true; until then showAndRefreshQRCodePay asks for
     * agreement first. The Google channel shows no terms row, so there it starts as agreed.
     */
    private val agreeTermsState: MutableState<Boolean> = mutableStateOf(UmUtils.isGoogle())

    // 二维码相关状态
    /**
     * Holds the QR image to show; it is read together with qrErrorState by QRCodePaymentContent,
     * where a non-null bitmap takes priority over any error text.
     */
    internal val qrBitmapState: MutableState<Bitmap?> = mutableStateOf(null)
    /**
     * Null means no error. A successful QR result clears it; a failed bitmap or a failed request
     * sets a localized message.
     */
    internal val qrErrorState: MutableState<String?> = mutableStateOf(null)
    /**
     * Set before the bitmap is built, so the SKU detail is present even when bitmap generation
     * fails.
     */
    private val qrCodeDetailState: MutableState<CourseSkuCodeDetail?> = mutableStateOf(null)
    
    // 保存最新的 AdminParams 供 Compose 使用
    private val adminParamsState: MutableState<AdminParams?> = mutableStateOf(null)

    /**
     * The login callback that VipOpenActivityComp hands to the screen; handleLogin passes logins
     * started from the screen to it.
     */
    private var screenLoginCallback: LoginCallback? = null

    /**
     * Built when the activity is constructed and passed the activity itself. Success leads to
     * refreshUserAndCommit; failure is only logged.
     */
    private val appPayLoginCallback: LoginCallback = AGLoginMigrationHelper.createLoginCallback(
        this,
        onSuccess = { info ->
            onSuccess(info)
        },
        onFailure = { loginFailedStatus ->
            onFinish(loginFailedStatus)
        }
    )

    /**
     * The QR-payment twin of the callback above. Success goes to onSuccess2 (analytics plus a user
     * fetch), not to the order commit.
     */
    private val qrPayLoginCallback: LoginCallback = AGLoginMigrationHelper.createLoginCallback(
        this,
        onSuccess = { info ->
            onSuccess2(info)
        },
        onFailure = { loginFailedStatus ->
            onFinish2(loginFailedStatus)
        }
    )

    /**
     * Hands only the app-pay callback to the Compose tree, so logins started from that tree follow
     * the commit or renewal path. A composable now: the compose base's onCreateContent calls it.
     */
    @Composable
    private fun afterSetContentView(savedInstanceState: Bundle?) {
        VipOpenActivityComp(loginCallback = appPayLoginCallback)
    }

    /**
     * The login payload's vip_level is logged but not trusted; the decision is made after a fresh
     * fetch.
     */
    private fun onSuccess(info: AGV2UserInfo) {
        AGLogUtils.e(TAG, "onSuccess: ${info.vip_level}")
        // 登录成功后重新获取完整用户信息，然后处理待执行的操作
        refreshUserAndCommit(info)
    }

    /**
     * 刷新用户信息后提交会员订单
     */
    private fun refreshUserAndCommit() {
        // In omni scope the params come from the global live data. QR mode takes pay_user;
        // otherwise omni_mode picks pay_wallet, then payType 0 picks pay_apple_iap_cn and any
        // other value picks pay_google_iap_cn. Missing global params or a null omni_mode count as
        // not omni. For example, scope "omni", mode "app", omni_mode null and payType 1 selects
        // pay_google_iap_cn.
        val adminParams = if (vipScopeState.value == "omni") {
            val paramsInfo = mAGVipViewModel.mAdminParamsGlobalLiveData.value
            when (paymentModeState.value) {
                "qr" -> paramsInfo?.pay_user
                else -> {
                    val omniMode = paramsInfo?.omni_mode ?: false
                    when {
                        omniMode -> paramsInfo?.pay_wallet
                        payTypeState.value == 0 -> paramsInfo?.pay_apple_iap_cn
                        else -> paramsInfo?.pay_google_iap_cn
                    }
                }
            }
        } else {
            adminParamsState.value ?: AnGuoParams.getNetWorkParams()
        }
        // Any null params from above are passed on as null to the SKU lookup.
        val skuCode = getSelectedSkuCode(adminParams)
        // Renewal path: omni scope, or a non-Google build, with a non-empty SKU whose price is not
        // permanent. It refreshes the user and closes the page without committing. App scope on a
        // Google build always commits; so does an empty SKU or a permanent price.
        if ((vipScopeState.value == "omni" || !UmUtils.isGoogle()) && skuCode.isNotEmpty() && !isPermanentSkuPrice(adminParams, skuCode)) {
            AGLogUtils.i(TAG, "onSuccess: 续费流程 refreshUser")
            mAGUserViewModel.getUserInfo()
            finish()
        } else {
            payForAgreeReal()
        }
    }


    /**
     * The pay-type string becomes the analytics source, tagged with the current scope, before the
     * full user record is fetched asynchronously and handed to onUserInfoLoaded.
     */
    private fun onSuccess2(info: AGV2UserInfo) {
        // 获取完整用户信息
        val loginSource = vipPayTypeStr(payTypeState.value)
        AppTracker.trackAuthEvent("login", loginSource, mapOf("scope" to vipScopeState.value), success = true)
        mAGUserViewModel.getUserInfo { userInfo ->
            onUserInfoLoaded(userInfo)
        }
    }

    /**
     * A failed login leaves every piece of state unchanged; it is only logged.
     */
    private fun onFinish(loginFailedStatus: LoginFailedStatus) {
        AGLogUtils.e(TAG, "onFinish: ${loginFailedStatus.msg}")
    }

    private fun onFinish2(loginFailedStatus: LoginFailedStatus) {
        AGLogUtils.e(TAG, "onFinish2: ${loginFailedStatus.msg}")
    }


    /**
     * The enabled card gets a 0.08-alpha primary tint and a 1.5dp primary border. A disabled card
     * keeps the surface color with a faint 1dp border. The height is fixed at 52dp.
     */
    @Composable
    private fun ChannelCard(modifier: Modifier = Modifier, label: String, iconRes: Int, selected: Boolean, onClick: () -> Unit) {
        Card(
            modifier = modifier
                .height(52.dp)
                .clickable { onClick() },
            shape = RoundedCornerShape(12.dp),
            backgroundColor = if (selected) {
                MaterialTheme.colors.primary.copy(alpha = 0.08f)
            } else {
                MaterialTheme.colors.surface
            },
            border = BorderStroke(
                width = if (selected) 1.5.dp else 1.dp,
                color = if (selected) {
                    MaterialTheme.colors.primary
                } else {
                    MaterialTheme.colors.onSurface.copy(alpha = 0.1f)
                }
            ),
            elevation = 0.dp
        ) {
            channelCardRow(iconRes, label, selected)
        }
    }

    /**
     * A static card for an already-permanent membership: an icon, the title from titleRes, and the
     * permanent-VIP caption at 60% opacity.
     */
    @Composable
    private fun PermanentVipCard(titleRes: Int) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = "\ud83d\udc51", fontSize = 42.sp)
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = stringResource(titleRes),
                    color = MaterialTheme.colors.primary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = stringResource(R.string.permanent_vip),
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f),
                    fontSize = 14.sp
                )
            }
        }
    }

    /**
     * Whole numbers drop the decimals, and other values keep two: 30.0 gives "30" and 29.9 gives
     * "29.90". String.format uses the default locale, so the separator may be a comma.
     */
    private fun formatPrice(price: Double): String {
        return if (price == price.toLong().toDouble()) {
            price.toLong().toString()
        } else {
            String.format("%.2f", price)
        }
    }

    /**
     * Compose 版本的 VIP 开通页面内容
     */
    @Composable
    fun VipOpenScreenContent(
        backgroundColor: Color,
        isOmniModeState: Boolean,
        contentColor: Color,
        activity: VipOpenActivity,
    ) {
        // Only adds the background color with no elevation; the layout lives in VipOpenTopBar.
        Surface(
            color = backgroundColor,
            elevation = 0.dp
        ) {
            activity.VipOpenTopBar(isOmniModeState, contentColor)
        }
    }

    // ===== QR code result handlers =====

    internal fun handleQrCodeSuccess(qrCodeUrl: String, skuCodeDetailBean: CourseSkuCodeDetail) {
        // The detail is stored and any earlier error cleared before the slow bitmap step, so the
        // UI never shows a stale error next to new data.
        qrCodeDetailState.value = skuCodeDetailBean
        qrErrorState.value = null
        AGLogUtils.i(TAG, "Pay contact created: $qrCodeUrl")
        val qrBitmap = QRCodeUtils.generateQRCode(qrCodeUrl, 300, 300)
        if (qrBitmap != null) {
            qrBitmapState.value = qrBitmap
        } else {
            qrErrorState.value = getString(R.string.qr_code_generate_failed)
        }
    }

    /**
     * Only the error is set; the bitmap and SKU detail from an earlier success stay as they are.
     */
    internal fun handleQrCodeFail() {
        val errorMsg = getString(R.string.qr_code_request_failed)
        qrErrorState.value = errorMsg
        AGLogUtils.e(TAG, "Pay contact failed")
    }

    /** 用户信息更新后刷新用户信息，扫码支付模式下继续支付 */
    private val onUserInfoUpdated: (AGV2UserInfo) -> Unit = { _ ->
        mAGUserViewModel.getUserInfo()
        if (paymentModeState.value == "qr") {
            // Payment resumes automatically only in "qr" mode. In "app" mode, or for any other
            // string, the update only refreshes the user info.
            payForReal()
        }
    }

    @Composable
    private fun OmniBoundaryAndPoliciesCard(
        response: OmniVipInfoResponse,
        accentColor: Color
    ) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(14.dp)) {
                Text(
                    text = "\uD83D\uDCCC " + stringResource(R.string.ag_vip_omni_notice_title),
                    color = accentColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // Each colour below is picked from two fixed ARGB values by the theme, with one
                // set for light and one for dark. The policy badges reuse warningColor and
                // freeColor.
                val isLight = MaterialTheme.colors.isLight
                val warningColor = Color(if (!isLight) 0xFFFFB74D else 0xFFB45309)
                val freeColor = Color(if (!isLight) 0xFF81C784 else 0xFF1B5E20)
                // isNotBlank hides both the notice and its spacer when the text is empty or only
                // whitespace.
                if (response.integral_only_notice.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = response.integral_only_notice,
                        color = warningColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 18.sp
                    )
                }
                // The spacer is added once before the whole list, not before each row. An empty
                // list adds no spacing at all.
                if (response.feature_policies.isNotEmpty()) {
                    Spacer(Modifier.height(10.dp))
                    for (policy in response.feature_policies) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 5.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // 标签底色：VIP 免费为绿色，否则为橙色
                            val badgeBackground = if (policy.vip_free) {
                                // Both badge backgrounds use the same alpha rule: 0.24 in dark
                                // theme and 0.12 in light theme. The tint is therefore twice as
                                // opaque on dark surfaces.
                                Color(0xFF2E7D32).copy(alpha = if (!isLight) 0.24f else 0.12f)
                            } else {
                                Color(0xFFD97706).copy(alpha = if (!isLight) 0.24f else 0.12f)
                            }
                            // The label colour follows the same vip_free split as the background,
                            // so a "VIP" badge always pairs the free colour with the green-based
                            // tint.
                            val badgeColor = if (policy.vip_free) freeColor else warningColor
                            // The fixed 72dp width lines up every badge in one column whatever its
                            // label. The weighted Column further down takes all the remaining row
                            // width.
                            Surface(
                                modifier = Modifier.width(72.dp),
                                shape = RoundedCornerShape(6.dp),
                                color = badgeBackground
                            ) {
                                Text(
                                    text = if (policy.vip_free) "VIP" else "积分",
                                    color = badgeColor,
                                    fontSize = 11.sp,
                                    modifier = Modifier.padding(vertical = 3.dp)
                                )
                            }
                            Spacer(Modifier.width(8.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = policy.name,
                                    color = MaterialTheme.colors.onSurface,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    lineHeight = 17.sp
                                )
                                // The description is optional. A row with a blank desc shows only
                                // the policy name.
                                if (policy.desc.isNotBlank()) {
                                    Text(
                                        text = policy.desc,
                                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.72f),
                                        fontSize = 11.sp,
                                        lineHeight = 16.sp
                                    )
                                }
                            }
                        }
                    }
                }
                // The whole protocol section depends on the summary. A non-blank url with a blank
                // summary shows no link at all.
                if (response.protocol.summary.isNotBlank()) {
                    Spacer(Modifier.height(10.dp))
                    Divider(color = MaterialTheme.colors.onSurface.copy(alpha = 0.08f))
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = response.protocol.summary,
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.68f),
                        fontSize = 11.sp,
                        lineHeight = 16.sp
                    )
                    if (response.protocol.url.isNotBlank()) {
                        Spacer(Modifier.height(6.dp))
                        Text(
                            text = stringResource(R.string.ag_vip_omni_read_full_agreement),
                            modifier = Modifier.clickable { openFullAgreement(response) },
                            color = accentColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
    }

    /**
     * Opens the full agreement from the protocol's url.
     */
    private fun openFullAgreement(response: OmniVipInfoResponse) {
        // This repeats the UI's blank check, so a direct call with no url does nothing.
        if (response.protocol.url.isBlank()) return

        // The same url reaches jumpDetailWeb two ways. The first is inside the block given to
        // handleAGV2ErrorAndLoginOut, using mContext. The second is through ?.let with whatever
        // non-null value that call returns. A null result skips the second call.
        handleAGV2ErrorAndLoginOut {
            jumpDetailWeb(mContext, response.protocol.url)
        }?.let { context ->
            jumpDetailWeb(context, response.protocol.url)
        }
    }

    /**
     * The activity is passed in explicitly so the avatar and button click handlers, and the app
     * icon lookup, all act on the same instance.
     */
    @Composable
    fun UserInfoCard2(
        info: AGV2UserInfo?,
        activity: VipOpenActivity,
        isOmniMode: Boolean = false,
        response: OmniVipInfoResponse? = null
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val context = LocalContext.current

            // remember keeps the icon across recompositions, so getAppIcon runs once while this
            // composable stays in the composition rather than on every redraw.
            val icon = remember {
                AppIconUtils.getAppIcon(activity)
            }

            val model = info?.avatar
            Image(
                painter = if (info != null && !model.isNullOrEmpty()) {
                    rememberAsyncImagePainter(
                        ImageRequest.Builder(context)
                            .data(info.avatar)
                            .crossfade(true)
                            .build()
                    )
                } else {
                    rememberAsyncImagePainter(icon)
                },
                contentDescription = "Avatar",
                modifier = Modifier
                    .size(54.dp)
                    .clip(CircleShape)
                    .border(1.5.dp, MaterialTheme.colors.primary.copy(alpha = 0.5f), CircleShape)
                    .clickable { userInfoAvatarClick(activity) },
                contentScale = ContentScale.Crop
            )

            Spacer(
                modifier = Modifier.width(14.dp)
            )

            // weight(1f) lets the text column take all width left after the 54dp avatar and 14dp
            // spacer.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (info != null) {

                    Text(
                        text = info.nickname.ifEmpty {
                            stringResource(R.string.nick_name_default)
                        },
                        color = MaterialTheme.colors.onSurface,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Normal,
                    )

                    Spacer(
                        modifier = Modifier.height(4.dp)
                    )

                    // In omni mode the expiry label prefers the response's status_desc; a null or
                    // blank value falls back to info.omniStatusMessage. Outside omni mode the app
                    // VIP status message is shown unformatted.
                    val desc = if (isOmniMode) {
                        stringResource(
                            R.string.ag_vip_omni_expiry_label,
                            response?.user_omni_vip?.status_desc?.takeIf { it.isNotBlank() } ?: info.omniStatusMessage
                        )
                    } else {
                        info.appVipStatusMessage
                    }
                    Text(
                        text = desc,
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                        fontSize = 13.sp,
                    )

                    if (isOmniMode) {
                        val user = response?.user_omni_vip
                        // The quota line appears if either source marks the user as omni VIP, so a
                        // true info.isOmniVip shows it even when the response is null.
                        val isOmni = info.isOmniVip || (response != null && user != null && user.is_omni_vip)
                        if (isOmni) {
                            // The limit takes the response's monthly_limit first, then a positive
                            // info limit, then 2000. With no response and omni_cloud_quota_limit
                            // of 0, the line gets 2000 as its limit.
                            val limit = response?.user_omni_vip?.cloud_quota?.monthly_limit ?: info.omni_cloud_quota_limit.takeIf { it > 0 } ?: 2000
                            // Remaining points have no positivity check, so with no response quota
                            // this uses the info value even when it is 0.
                            val remain = response?.user_omni_vip?.cloud_quota?.remaining_points ?: info.omni_cloud_quota_remaining
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = stringResource(R.string.ag_vip_omni_quota_status, remain, limit),
                                color = MaterialTheme.colors.primary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }

                } else {


                    // Computed from the primary color and a dark-theme flag (the inverse of
                    // isLight), this one color is used for both the button border and its content.
                    val lightThemeContentColor =
                        getAccessibleAccentColor(
                            MaterialTheme.colors.primary,
                            !MaterialTheme.colors.isLight
                        )
                    Button(
                        onClick = { userInfoActionClick(activity) },
                        shape = RoundedCornerShape(20.dp),
                        border = BorderStroke(1.dp, lightThemeContentColor),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = lightThemeContentColor
                        ),
                        contentPadding = PaddingValues(14.dp, 6.dp)
                    ) {
                        goOpenLabel()
                    }
                }
            }

        }
    }

    /**
     * Renders one policy label on a single line with no wrapping, so a long translation is cut at
     * the edge rather than pushing the layout taller.
     */
    @Composable
    private fun OmniBoundaryAndPoliciesCardPolicyText(view: OmniFeaturePolicyView, color: androidx.compose.ui.graphics.Color) {
        Text(
            text = stringResource(
                if (view.vip_free) R.string.ag_vip_omni_policy_free else R.string.ag_vip_omni_policy_integral
            ),
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 3.dp),
            color = color,
            fontSize = 10.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start,
            softWrap = false,
            maxLines = 1
        )
    }

    /**
     * Opens the protocol URL from the response in a full-screen web page hosted by the given
     * activity.
     */
    private fun openProtocolPage(activity: VipOpenActivity, response: OmniVipInfoResponse) {
        AGWebPageUtils.openFullH5Activity(
            activity,
            response.protocol.url,
        )
    }

    /**
     * The accent is derived once here from the theme and passed to the card body, so every policy
     * element inside shares one color.
     */
    @Composable
    private fun OmniBoundaryAndPoliciesCard(response: OmniVipInfoResponse) {
        val accent = getAccessibleAccentColor(MaterialTheme.colors.primary, !MaterialTheme.colors.isLight)
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {  OmniBoundaryAndPoliciesCard2(accent,response,this@VipOpenActivity)  }
    }

    /**
     * The same literal color tints both the background, at 14% alpha, and the border, at 45%
     * alpha, so the two always match. Elevation 0 keeps the card flat.
     */
    @Composable
    private fun OmniExclusionNoticeCard() {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            backgroundColor = androidx.compose.ui.graphics.Color(0xFFE6A23C).copy(alpha = 0.14f),
            border = BorderStroke(1.dp, androidx.compose.ui.graphics.Color(0xFFE6A23C).copy(alpha = 0.45f)),
            elevation = 0.dp
        ) {  notEligibleWarning()      }
    }

    /**
     * Selection is matched by level alone, so two plans that share a level would both appear
     * selected and report the same value when tapped.
     */
    @Composable
    private fun OmniPackageSelector(
        title: String,
        plans: List<OmniPlanItem>,
        selectedLevel: Int,
        onSelect: (Int) -> Unit,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A title that is empty or only whitespace skips the heading, along with its bottom
            // padding.
            if (title.isNotBlank()) {
                Text(
                    text = title,
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(start = 2.dp, bottom = 8.dp),
                )
            }

            // Plans are shown two per row, highest level first
            val sortedPlans = plans.sortedByDescending { it.level }
            // For example, plans with levels 1 to 5 form the rows [5, 4], [3, 2] and [1]. An empty
            // list draws no rows.
            sortedPlans.chunked(2).forEachIndexed { rowIndex, rowPlans ->
                if (rowIndex > 0) {
                    // The gap goes only between rows, never above the first one.
                    Spacer(Modifier.height(10.dp))
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // chunked never produces an empty chunk, so index 0 always exists.
                    val plan1 = rowPlans[0]
                    PackageCard(
                        modifier = Modifier.weight(1f),
                        name = plan1.name,
                        price = plan1.price,
                        selected = selectedLevel == plan1.level,
                        badge = plan1.badge?.takeIf { it.isNotBlank() },
                        onClick = { onSelect(plan1.level) },
                    )

                    // This gap is added even when the row holds a single card, so a lone card
                    // stays as wide as the cards in full rows.
                    Spacer(Modifier.width(10.dp))

                    if (rowPlans.size > 1) {
                        val plan2 = rowPlans[1]
                        PackageCard(
                            modifier = Modifier.weight(1f),
                            name = plan2.name,
                            price = plan2.price,
                            selected = selectedLevel == plan2.level,
                            badge = plan2.badge?.takeIf { it.isNotBlank() },
                            onClick = { onSelect(plan2.level) },
                        )
                    } else {
                        // The weighted empty spacer takes the second column's share, keeping a
                        // lone card at half width instead of stretching it across the row.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }

    @Composable
    private fun OmniUpgradeCalloutCard(response: OmniVipInfoResponse?, onClick: () -> Unit) {
        val isDark = !MaterialTheme.colors.isLight
        // The same accent color feeds both the border here and the callout row inside.
        val accentColor = getAccessibleAccentColor(MaterialTheme.colors.primary, isDark)
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(14.dp),
            backgroundColor = MaterialTheme.colors.primary.copy(alpha = if (isDark) 0.16f else 0.08f),
            border = BorderStroke(1.dp, accentColor.copy(alpha = 0.45f)),
            elevation = 0.dp,
        ) {
            OmniUpgradeCalloutCard(accentColor, response)
        }

    }

    @Composable
    fun channelCardRow(icon: Int, text: String, selected: Boolean){
        Row(modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(icon), text, modifier = Modifier.size(24.dp))
            Spacer(Modifier.width(8.dp))
            Text(
                text,
                color = MaterialTheme.colors.onSurface,
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
            )
        }
    }

    @Composable
    private fun PackageCard(
        modifier: Modifier = Modifier,
        name: String,
        price: Double,
        selected: Boolean,
        badge: String?,
        onClick: () -> Unit
    ) {
        val isDark = !MaterialTheme.colors.isLight
        val accentColor = getAccessibleAccentColor(MaterialTheme.colors.primary, isDark)

        Card(
            modifier = modifier
                .height(100.dp)
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(14.dp),
            backgroundColor = if (selected)
                MaterialTheme.colors.primary.copy(alpha = if (isDark) 0.22f else 0.12f)
            else MaterialTheme.colors.surface,
            border = BorderStroke(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) accentColor else MaterialTheme.colors.onSurface.copy(alpha = 0.08f)
            ),
            elevation = if (selected) 2.dp else 0.dp
        ) {
            PackageCard2(badge, accentColor, selected, name, price)
        }
    }

    /**
     * Channels are coded as 1 and 2, and a card is selected only when selectedChannel equals its
     * code, so any other value such as 0 leaves every card unselected.
     */
    @Composable
    private fun PaymentChannelSelector(
        selectedChannel: Int,
        showAlipay: Boolean,
        showGooglePay: Boolean,
        onChannelChange: (Int) -> Unit,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            if (showAlipay) {
                // Each visible card gets weight 1f, so two cards split the row equally while a
                // lone card fills it.
                ChannelCard(
                    modifier = Modifier.weight(1f),
                    label = stringResource(R.string.alipay),
                    iconRes = R.mipmap.alipay,
                    selected = selectedChannel == 1,
                    onClick = { onChannelChange(1) }
                )
            }
            // The gap is added only when both cards are shown, so a single card gets no stray
            // margin.
            if (showAlipay && showGooglePay) Spacer(Modifier.width(10.dp))
            if (showGooglePay) {
                // Shown when showGooglePay is true, this card reports code 2 to onChannelChange.
                ChannelCard(
                    modifier = Modifier.weight(1f),
                    label = stringResource(R.string.wechat),
                    iconRes = R.mipmap.wechat,
                    selected = selectedChannel == 2,
                    onClick = { onChannelChange(2) }
                )
            }
        }
    }

    /**
     * The current mode is marked only by bold text, with no other selected styling.
     */
    @Composable
    private fun PaymentModeSelector(
        paymentMode: String,
        onPaymentModeChange: (String) -> Unit,
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp,
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.fillMaxWidth()) {
                    TextButton(
                        onClick = { onPaymentModeChange(APP_PAY) },
                        modifier = Modifier.weight(1f),
                    ) {
                        // This button is bold only on an exact match with APP_PAY, while the other
                        // treats every remaining value as selected, so an unknown mode bolds the
                        // second button.
                        Text(
                            text = stringResource(R.string.app_pay),
                            fontSize = 14.sp,
                            fontWeight = if (paymentMode == APP_PAY) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                    TextButton(
                        onClick = { onPaymentModeChange(QR_PAY) },
                        modifier = Modifier.weight(1f),
                    ) {
                        // Highlighted whenever app payment is not selected
                        Text(
                            text = stringResource(R.string.qr_code_pay),
                            fontSize = 14.sp,
                            fontWeight = if (paymentMode != APP_PAY) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                }

            }
        }
    }

    // Scrollable body of the VIP purchase screen: user info, privileges, package and
    // payment selectors, QR code section or buy button, links, terms and footer card.
    @Composable
    private fun VipOpenScreenContent(
        scopeLocked: Boolean,
        isOmniMode: Boolean,
        params: AdminParams?,
        isPermanentVip: Boolean,
        primaryChannelAvailable: Boolean,
        secondaryChannelAvailable: Boolean,
        qrBitmapState: MutableState<Bitmap?>,
        isDarkTheme: Boolean,
        omniVipInfoState: MutableState<OmniVipInfoResponse?>,
        vipScopeState: MutableState<String>,
        userInfoState: State<AGV2UserInfo?>,
        context: Context,
        selectedOmniPackageState: MutableState<Int>,
        selectedVipPackageState: MutableState<Int>,
        paymentModeState: MutableState<String>,
        paymentChannelState: MutableState<Int>,
        qrCodeState: MutableState<String?>,
        isLoading: Boolean,
        agreeProtocolState: MutableState<Boolean>,
        paddingValues: PaddingValues,
        isVip: Boolean,
    ) {
        // Modifier order matters here. padding(paddingValues) comes before verticalScroll and
        // stays fixed, while the safe-drawing insets and the 16/12 dp padding come after it, so
        // they scroll along with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // A null omni response counts as enabled, so the switcher shows while the info is
            // still loading. It disappears only when a loaded response has enabled set to false or
            // the scope is locked.
            if (!scopeLocked && (omniVipInfoState.value == null || omniVipInfoState.value?.enabled == true)) {
                VipScopeSwitcher(vipScopeState.value) { onVipScopeSelected(it) }
                Spacer(Modifier.height(12.dp))
            }

            UserInfoCard(userInfoState.value, isOmniMode, omniVipInfoState.value)
            Spacer(Modifier.height(14.dp))

            if (isOmniMode) {
                // The server's current_app flag wins when present. Otherwise a missing params
                // object or a missing field defaults to 1, so only an explicit 0 makes the app
                // ineligible; with params null, (1 != 0) gives true and no notice is shown.
                val omniVipEligible = omniVipInfoState.value?.current_app?.omni_vip_eligible
                    ?: ((params?.omni_vip_eligible ?: 1) != 0)
                if (!scopeLocked && !omniVipEligible) {
                    OmniExclusionNoticeCard()
                    Spacer(Modifier.height(12.dp))
                }
                // takeIf drops whitespace-only privilege text as well as null, so the card appears
                // only for real content.
                omniVipInfoState.value?.privileges?.takeIf { it.isNotBlank() }?.let { privileges ->
                    VipPrivilegesCard(privileges)
                    Spacer(Modifier.height(14.dp))
                }
            } else {
                // Keyed on params, so formatting runs again only when a new AdminParams instance
                // arrives. Null params or a null privileges field yield an empty string, and the
                // check below skips the card.
                val vipPrivileges = remember(params) {
                    params?.vip_membership_privileges
                        ?.let { AGVipUtils.formatVipPrivileges(context, it) }
                        ?: ""
                }
                if (vipPrivileges.isNotEmpty()) {
                    VipPrivilegesCard(vipPrivileges)
                    Spacer(Modifier.height(14.dp))
                }
            }

            // Only the purchase block is replaced. The omni boundary card, matrix link, terms row
            // and footer are outside this if/else and still render for permanent members.
            if (isPermanentVip) {
                PermanentVipCard(
                    if (isOmniMode) R.string.ag_vip_omni_already_permanent
                    else R.string.you_are_already_a_permanent_member
                )
            } else {
                if (isOmniMode) {
                    // Plans are rebuilt only when the omni response changes, and the possibly-null
                    // value is passed straight to buildFallbackOmniPlans. An empty result renders
                    // no selector at all.
                    val omniPlans = remember(omniVipInfoState.value) {
                        buildFallbackOmniPlans(omniVipInfoState.value)
                    }
                    if (omniPlans.isNotEmpty()) {
                        OmniPackageSelector(
                            omniVipInfoState.value?.subtitle ?: "",
                            omniPlans,
                            selectedOmniPackageState.value,
                        ) { onOmniLevelSelected(it) }
                    }
                } else if (params != null) {
                    // If params is null outside omni mode, no package selector appears, but the
                    // payment mode selector and the buy button below still do.
                    VipPackageSelector(params, selectedVipPackageState.value) { onLevelSelected(it) }
                    // Uses the same null-or-enabled rule as the scope switcher, so the upgrade
                    // callout also shows before the omni info has loaded.
                    if (omniVipInfoState.value == null || omniVipInfoState.value?.enabled == true) {
                        Spacer(Modifier.height(12.dp))
                        OmniUpgradeCalloutCard(omniVipInfoState.value) { onOmniUpgradeClick() }
                    }
                }

                Spacer(Modifier.height(14.dp))
                PaymentModeSelector(paymentModeState.value) { onPaymentModeSelected(it) }
                Spacer(Modifier.height(14.dp))

                // The selector is omitted only when both channels are unavailable. Both flags are
                // passed on along with the current channel.
                if (primaryChannelAvailable || secondaryChannelAvailable) {
                    PaymentChannelSelector(
                        paymentChannelState.value,
                        primaryChannelAvailable,
                        secondaryChannelAvailable,
                    ) { onPayTypeSelected(it) }
                    Spacer(Modifier.height(14.dp))
                }

                // This is an exact match on "qr". Any other mode string, including an empty one,
                // falls through to the buy button.
                if (paymentModeState.value == "qr") {
                    // The four lambdas are positional, in the order QRCodePaymentContent uses
                    // them: log in for QR pay, retry after an error, switch to app payment,
                    // refresh the code.
                    QRCodePaymentSection(
                        userInfoState.value,
                        qrBitmapState.value,
                        qrCodeState.value,
                        paymentChannelState.value,
                        { loginForQrPay() },
                        { updateQRPaymentUI() },
                        { switchToAppPayment() },
                        { updateQRPaymentUI() },
                    )
                } else {
                    Button(
                        onClick = { onCommitClick() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        elevation = ButtonDefaults.elevation(defaultElevation = 3.dp),
                        shape = RoundedCornerShape(26.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = MaterialTheme.colors.primary,
                            contentColor = MaterialTheme.colors.onPrimary,
                        ),
                    ) {
                        // Only the content reacts to isLoading; the onClick above routes to
                        // onCommitClick either way.
                        BuyButtonContent(isLoading, isVip)
                    }
                }

                Spacer(Modifier.height(12.dp))

                // No key is given, so UmUtils.isYYB() is evaluated once while this branch stays in
                // composition.
                val isYyb = remember { UmUtils.isYYB() }
                val accentColor = getAccessibleAccentColor(MaterialTheme.colors.primary, isDarkTheme)
                // When the invite link is hidden, Center keeps the single exchange link in the
                // middle. With both links present, SpaceBetween pushes them to opposite edges.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = if (isYyb) Arrangement.Center else Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (!isYyb) {
                        Text(
                            text = stringResource(R.string.invite_friend_get_vip),
                            modifier = Modifier
                                .clickable { openInvite() }
                                .padding(vertical = 4.dp),
                            color = accentColor,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    // Receives the vipScopeState holder itself, so the handler sees the scope that
                    // is current at click time.
                    Text(
                        text = stringResource(R.string.integral_exchange_member),
                        modifier = Modifier
                            .clickable { openExchangeVip(vipScopeState) }
                            .padding(vertical = 4.dp),
                        color = accentColor,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }

            // This non-null check is what the !! on the next line relies on.
            if (isOmniMode && omniVipInfoState.value != null) {
                Spacer(Modifier.height(14.dp))
                OmniBoundaryAndPoliciesCard(omniVipInfoState.value!!)

                // The matrix link is hidden on store channels
                val showMatrixLink = remember(omniVipInfoState.value) {
                    // Recomputed only when the omni response changes. The link needs a matrix_link
                    // object with show set to true, and every one of the four UmUtils channel
                    // checks must return false.
                    val matrixLink = omniVipInfoState.value?.matrix_link
                    matrixLink != null && matrixLink.show &&
                        !UmUtils.isVivo() && !UmUtils.isOppo() && !UmUtils.isYYB() && !UmUtils.isGoogle()
                }
                if (showMatrixLink) {
                    Spacer(Modifier.height(10.dp))
                    // A missing or blank url falls back to the fixed default address.
                    val matrixUrl = omniVipInfoState.value?.matrix_link?.url?.takeIf { !it.isBlank() }
                        ?: "https://vip-portal.example/#/omni-vip"
                    val eligibleCount = omniVipInfoState.value?.matrix_link?.eligible_count ?: 0
                    // A positive count picks the formatted string. For example, eligible_count 3
                    // renders ag_vip_omni_matrix_link with 3, while a missing, zero or negative
                    // count uses the plain variant.
                    val matrixLinkText = if (eligibleCount > 0) {
                        stringResource(R.string.ag_vip_omni_matrix_link, eligibleCount)
                    } else {
                        stringResource(R.string.ag_vip_omni_matrix_link_plain)
                    }
                    OutlinedButton(
                        onClick = { jumpDetailWeb(mContext, matrixUrl) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                    ) {
                        Text(text = matrixLinkText)
                    }
                }
            }

            Spacer(Modifier.height(10.dp))
            // Toggling the checkbox goes to onAgreeTermsChange. Tapping the row goes to
            // openTerms with the mode and the omni holder, so the handler can choose which
            // terms apply.
            TermsAgreementRow(
                agreeProtocolState.value,
                { onAgreeTermsChange(it) },
                { openTerms(isOmniMode, omniVipInfoState) },
            )
            Spacer(Modifier.height(10.dp))

            // clip runs before clickable so the ripple stays inside the same 14 dp rounded shape
            // that the Card draws.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .clickable { AGSettingPageUtils.openContact(this@VipOpenActivity) },
                shape = RoundedCornerShape(14.dp),
                backgroundColor = MaterialTheme.colors.surface,
                elevation = 1.dp,
            ) {
                VipOpenFooterCardContent()
            }
            // Leaves room below the footer card so it does not sit flush against the end of the
            // scroll area.
            Spacer(Modifier.height(24.dp))
        }
    }

    @Composable
    private fun VipOpenScreen() {
        val context = LocalContext.current
        val userInfo by mAGUserViewModel.getUserLiveData().observeAsState()
        // Until adminParamsState is set, this falls back to the params from AnGuoParams on every
        // recomposition.
        val adminParams = adminParamsState.value ?: AnGuoParams.getNetWorkParams()
        val omniVipInfo by mAGVipViewModel.getOmniVipInfo()
        val vipScope by vipScopeState
        val selectedLevel by selectedLevelState
        val selectedOmniLevel by selectedOmniLevelState
        val paymentMode by paymentModeState
        val payType by payTypeState
        val agreeTerms by agreeTermsState
        val qrBitmap by qrBitmapState
        val qrError by qrErrorState
        // remember keeps each app id from being fetched again on recomposition. An empty id turns
        // off the matching payment method.
        val aliPayAppId = remember { AGPayUtils.getAliPayAppId() }
        val weChatAppId = remember { AGPayUtils.getWeChatAppId() }
        val hasAliPay = aliPayAppId.isNotEmpty()
        val hasWeChatPay = weChatAppId.isNotEmpty()
        // Compared once against a fixed package name, so the body can vary by app.
        val isMarketApp = remember { context.packageName == "com.norbelia.market" }

        val isOmniMode = vipScope == "omni"

        // 当前 VIP 状态：omni 模式判断永久/有效期 vip
        val isAppOnlyPermanentVip = userInfo?.isAppOnlyPermanentVip == true
        val isOmniPermanentVip = userInfo?.isOmniPermanentVip == true
        // Permanent status comes from the flag that matches the current scope. For example, an
        // app-only permanent VIP viewing omni scope is not treated as permanent.
        val isPermanentVip = if (isOmniMode) isOmniPermanentVip else isAppOnlyPermanentVip

        // In omni mode either source can grant VIP: if userInfo is still null but the omni info
        // reports is_omni_vip true, isVip is true. App-only mode reads userInfo alone.
        val isVip = if (isOmniMode) {
            userInfo?.isOmniVip == true || omniVipInfo?.user_omni_vip?.is_omni_vip == true
        } else {
            userInfo?.isAppOnlyVip == true
        }

        val colors = MaterialTheme.colors
        val isDark = !colors.isLight
        // Dark themes use surface/onSurface for the header and light themes use primary/onPrimary,
        // so the text always pairs with its matching background.
        val containerBg = if (isDark) MaterialTheme.colors.surface else MaterialTheme.colors.primary
        val textColor = if (isDark) MaterialTheme.colors.onSurface else MaterialTheme.colors.onPrimary

        // vipScope 或 omniVipInfo 变化时重新选定默认档位
        LaunchedEffect(omniVipInfo, vipScope) {
            // The check is skipped outside omni mode and before omni info has loaded, so a tier is
            // chosen only once options exist. A tier that the loaded plans still offer is kept;
            // otherwise syncOmniLevel picks tier 13, else the last plan.
            if (!isOmniMode || omniVipInfo == null) return@LaunchedEffect
            syncOmniLevel(isOmniMode, this@VipOpenActivity, mAGVipViewModel.omniVipInfo, selectedOmniLevelState)
        }

        Scaffold(
            topBar = {
                VipOpenScreenContent(containerBg, isVip, textColor, this@VipOpenActivity)
            },
            backgroundColor = MaterialTheme.colors.background
        ) { paddingValues ->
            VipOpenScreen2(isMarketApp, this@VipOpenActivity, isOmniMode, adminParams, isPermanentVip, hasAliPay, hasWeChatPay, qrBitmap, isDark, omniVipInfo, vipScope, userInfo, context, selectedOmniLevel, selectedLevel, paymentMode, payType, qrError, isVip, agreeTerms, paddingValues)
        }
    }

    @Composable
    private fun QRCodePaymentSection(
        info: AGV2UserInfo?,
        qrBitmap: Bitmap?,
        qrError: String?,
        payType: Int,
        onGenerateQRCode: () -> Unit,
        onSelectQRTab: () -> Unit,
        onSelectDirectPay: () -> Unit,
        onRetry: () -> Unit
    ) {
        // Only the card frame is supplied here; QR generation, tab switching and retry are handled
        // by the callbacks passed through.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {
            QRCodePaymentContent(info, onGenerateQRCode, qrBitmap, payType, qrError, onSelectQRTab, onSelectDirectPay, onRetry)
        }
    }

    @Composable
    private fun TermsAgreementRow(
        agreeTerms: Boolean,
        onAgreeChange: (Boolean) -> Unit,
        onViewTerms: () -> Unit
    ) {
        // Google 渠道不显示协议勾选行
        if (UmUtils.isGoogle()) {
            // Returns before drawing anything, so on this channel the row is absent and agreeTerms
            // keeps whatever value the caller holds.
            return
        }

        // 官网版本：使用 Checkbox + 可点击文字
        val isDark = !MaterialTheme.colors.isLight
        // The text uses an accent adjusted for the theme, while the checkmark uses a color that
        // contrasts with primary, because the checked box is filled with primary.
        val accentColor = getAccessibleAccentColor(MaterialTheme.colors.primary, isDark)
        val contentColor = getContrastingTextColor(MaterialTheme.colors.primary)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The checkbox holds no state of its own; it shows a new value only after
            // onAgreeChange updates the caller's state.
            Checkbox(
                checked = agreeTerms,
                onCheckedChange = onAgreeChange,
                colors = CheckboxDefaults.colors(
                    checkedColor = MaterialTheme.colors.primary,
                    checkmarkColor = contentColor
                )
            )
            Spacer(modifier = Modifier.width(4.dp))
            // Tapping the text opens the terms through onViewTerms and does not toggle the
            // checkbox.
            Text(
                text = stringResource(R.string.agree_to_terms_of_use),
                modifier = Modifier.clickable { onViewTerms() },
                color = accentColor,
                fontSize = 12.sp
            )
        }
    }

    @Composable
    private fun UserInfoCard(info: AGV2UserInfo?, isOmni: Boolean = false, omniVipInfo: OmniVipInfoResponse? = null) {
        // 卡片
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {
            // The avatar tap goes to userInfoAvatarClick and the login button to
            // userInfoActionClick.
            UserInfoCard2(
                info,
                this@VipOpenActivity,
                isOmni,
                omniVipInfo
            )
        }
    }

    // ==================== 顶部栏 ====================

    /**
     * 开通会员页面的顶部栏：标题、返回、在线客服与关于
     */
    @Composable
    private fun VipOpenTopBar(isOpeningOmni: Boolean, themeColor: Color) {
        // The bar is transparent with zero elevation and is padded by the safe-drawing insets, so
        // it sits clear of the status bar and cutouts.
        TopAppBar(
            title = {
                Text(
                    text = if (isOpeningOmni) stringResource(R.string.open_vip_title2) else stringResource(R.string.open_vip_title),
                    color = themeColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            },
            modifier = Modifier.windowInsetsPadding(WindowInsets.safeDrawing),
            navigationIcon = {
                IconButton(
                    onClick = { finish() },
                    modifier = Modifier.size(40.dp)
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = themeColor
                    )
                }
            },
            actions = {
                // 在线客服
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(
                            themeColor.copy(alpha = 0.14f)
                        )
                        .clickable { AGSettingPageUtils.openContact(this@VipOpenActivity) }
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Clicks anywhere in the rounded row, icon or label, open the contact page,
                    // because the clickable modifier is on the Row.
                    Image(
                        painter = painterResource(id = R.mipmap.contact),
                        contentDescription = stringResource(R.string.contact_customer_service),
                        modifier = Modifier.size(14.dp)
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    Text(
                        text = stringResource(R.string.ag_contact_online_service),
                        color = themeColor,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1
                    )
                }
                // 关于
                IconButton(
                    onClick = { AGSettingPageUtils.openAbout(this@VipOpenActivity) },
                    modifier = Modifier.size(36.dp)
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Info,
                        contentDescription = "About",
                        modifier = Modifier.size(20.dp),
                        tint = themeColor
                    )
                }
            },
            backgroundColor = Color.Transparent,
            elevation = 0.dp
        )
    }

    // ==================== 交互处理 ====================

    // 切换会员类型，并清空旧的二维码
    private fun onVipScopeSelected(scope: String) {
        // The scope is written before updateQRCodeIfNeeded runs, and the stale bitmap and error
        // are cleared, so no old code stays on screen during regeneration.
        vipScopeState.value = scope
        qrBitmapState.value = null
        qrErrorState.value = null
        updateQRCodeIfNeeded()
        // Scope events pass a null id and a 0.0 amount, and carry the scope in the extra map.
        AppTracker.trackVipEvent("scope_switch", null, 0.0, null, mapOf("scope" to scope))
    }

    /**
     * Changes only the omni level. getMoney is called after the state write, so the tracked amount
     * is read after the change.
     */
    private fun onOmniLevelSelected(level: Int) {
        selectedOmniLevelState.value = level
        updateQRCodeIfNeeded()
        AppTracker.trackVipEvent("select_goods", level.toString(), money)
    }

    private fun onLevelSelected(level: Int) {
        selectedLevelState.value = level
        updateQRCodeIfNeeded()
        AppTracker.trackVipEvent("select_goods", level.toString(), money)
    }

    // Omni 引导卡点击：切换到 Omni 套餐
    private fun onOmniUpgradeClick() {
        // Sets the scope directly and clears the QR state, but makes no updateQRCodeIfNeeded call,
        // unlike onVipScopeSelected.
        vipScopeState.value = "omni"
        qrBitmapState.value = null
        qrErrorState.value = null
        AppTracker.trackVipEvent("upgrade_callout_click")
    }

    private fun onPaymentModeSelected(mode: String) {
        paymentModeState.value = mode
        AppTracker.trackVipEvent("select_payment_mode", null, 0.0, null, mapOf("mode" to mode))
        // Any mode other than "qr" leaves the existing QR bitmap and error untouched.
        if (mode == "qr") {
            updateQRPaymentUI()
        }
    }

    private fun onPayTypeSelected(type: Int) {
        payTypeState.value = type
        updateQRCodeIfNeeded()
        // The pay type is reported as a string rather than the raw Int.
        AppTracker.trackVipEvent("select_pay_type", null, 0.0, if (type == 1) "alipay" else "wechat")
    }

    // 二维码支付需要先登录
    private fun loginForQrPay() {
        // Hands the callback's own onSuccess and onFailure as method references, so login results
        // go straight to qrPayLoginCallback.
        AGLoginMigrationHelper.login(this, qrPayLoginCallback::onSuccess, qrPayLoginCallback::onFailure)
    }

    private fun saveQrBitmap(bitmapState: MutableState<Bitmap?>) {
        // With no bitmap yet (null), nothing is saved and the user gets no message.
        val bitmap = bitmapState.value
        if (bitmap != null) {
            BitmapUtil.saveImageToGallery(this, bitmap)
        }
    }

    private fun openInvite() {
        startActivity(Intent(this, AGInviteActivity::class.java))
    }

    private fun openExchangeVip(scopeState: MutableState<String>) {
        val intent = Intent(this, ExchangeVipActivity::class.java)
        // The receiving screen gets the current scope string as the "vip_scope" extra.
        intent.putExtra("vip_scope", scopeState.value)
        startActivity(intent)
    }

    private fun onAgreeTermsChange(agreed: Boolean) {
        agreeTermsState.value = agreed
    }

    // 有服务端协议地址时打开协议页，否则打开默认会员条款
    private fun openTerms(useProtocolUrl: Boolean, vipInfoState: MutableState<OmniVipInfoResponse?>) {
        // If useProtocolUrl is true but the info, protocol or url is null, the value becomes ""; a
        // blank URL falls back to openVipTerms, as does useProtocolUrl false.
        val url = if (useProtocolUrl) vipInfoState.value?.protocol?.url ?: "" else ""
        if (url.isNotBlank()) {
            AGWebPageUtils.openFullH5Activity(this, url)
        } else {
            AGWebPageUtils.openVipTerms(this)
        }
    }

    // ==================== 按钮内容 ====================

    /**
     * 提交按钮文字：续费/支付 + 金额
     */
    @Composable
    private fun RowScope.CommitButtonText(isRenew: Boolean) {
        // If getMoney returns 29.9, "%.2f" gives "29.90", so the label reads renew or pay followed
        // by " ￥29.90".
        val text = if (isRenew) {
            stringResource(R.string.renew) + " ￥" + String.format("%.2f", money)
        } else {
            stringResource(R.string.pay) + " ￥" + String.format("%.2f", money)
        }
        Text(
            text = text,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * 按钮内的链接文字
     */
    @Composable
    private fun RowScope.LinkText(
        text: String
    ) {
        // The RowScope receiver means this can only be called inside a Row, such as a button's
        // content lambda.
        Text(
            text = text,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * Lays the packages out as two rows of two equally weighted cards. A card is marked selected
     * only when selectedKey equals its key, so a key outside 1 to 4 leaves every card unselected.
     */
    @Composable
    private fun VipPackageSelector(
        params: AdminParams,
        selectedKey: Int,
        onSelect: (Int) -> Unit
    ) {
        // The list runs from key 4 down to key 1, and the grid reads it by index. Reordering it
        // moves the cards and changes which one gets the permanent hint.
        val items = listOf(
            Triple(4, stringResource(R.string.radio_vip_price_4), params.permanent_price),
            Triple(3, stringResource(R.string.radio_vip_price_3), params.month_price_12),
            Triple(2, stringResource(R.string.radio_vip_price_2), params.month_price_3),
            Triple(1, stringResource(R.string.radio_vip_price_1), params.month_price_1)
        )
        Column(modifier = Modifier.fillMaxWidth()) {
            // The remember keeps one string while key 4 stays selected, rather than calling
            // getRandomStr on every recomposition. Because it sits inside a branch, picking
            // another key drops the stored value, and going back to 4 calls getRandomStr again.
            val tipText = if (selectedKey == 4) {
                remember { AGStringUtils.getRandomStr(this@VipOpenActivity, "vip_pay_tips_") }
            } else {
                stringResource(R.string.vipDaysTips)
            }
            Text(
                text = tipText,
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(start = 2.dp, bottom = 8.dp)
            )
            Row(modifier = Modifier.fillMaxWidth()) {
                // Only this first card, key 4, gets a hint; the other three pass null.
                PackageCard(
                    modifier = Modifier.weight(1f),
                    name = items[0].second,
                    price = items[0].third,
                    selected = selectedKey == items[0].first,
                    badge = stringResource(R.string.permanent_vip),
                    onClick = { onSelect(items[0].first) }
                )
                Spacer(modifier = Modifier.width(10.dp))
                PackageCard(
                    modifier = Modifier.weight(1f),
                    name = items[1].second,
                    price = items[1].third,
                    selected = selectedKey == items[1].first,
                    badge = null,
                    onClick = { onSelect(items[1].first) }
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(modifier = Modifier.fillMaxWidth()) {
                PackageCard(
                    modifier = Modifier.weight(1f),
                    name = items[2].second,
                    price = items[2].third,
                    selected = selectedKey == items[2].first,
                    badge = null,
                    onClick = { onSelect(items[2].first) }
                )
                Spacer(modifier = Modifier.width(10.dp))
                PackageCard(
                    modifier = Modifier.weight(1f),
                    name = items[3].second,
                    price = items[3].third,
                    selected = selectedKey == items[3].first,
                    badge = null,
                    onClick = { onSelect(items[3].first) }
                )
            }
        }
    }

    /**
     * Shows the given message as plain text inside a full-width rounded card, with no formatting
     * or truncation.
     */
    @Composable
    private fun VipPrivilegesCard(
        vipQmsg: String
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {
            Text(text = vipQmsg)
        }
    }

    @Composable
    private fun VipScopeSwitcher(
        scope: String,
        onScopeChange: (String) -> Unit
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {
            // Any scope other than exactly "app" counts as omni here, so an unexpected value bolds
            // the second button.
            val isAppScope = scope == "app"
            Row(modifier = Modifier.fillMaxWidth()) {
                // Sends the literal "app" even when that scope is already active; the caller
                // decides whether a repeated tap matters.
                TextButton(onClick = { onScopeChange("app") }) {
                    // Both labels stay on one line and are ellipsized rather than wrapped, which
                    // keeps the two buttons in a single row.
                    Text(
                        text = stringResource(R.string.ag_vip_scope_app),
                        fontSize = 13.sp,
                        fontWeight = if (isAppScope) FontWeight.Bold else FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
                TextButton(onClick = { onScopeChange("omni") }) {
                    Text(
                        text = "\ud83d\udc51 " + stringResource(R.string.ag_vip_scope_omni),
                        fontSize = 13.sp,
                        fontWeight = if (!isAppScope) FontWeight.Bold else FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
        }
    }

    /**
     * In omni mode with a blank integral_only_notice, the notice title resource is used, and the
     * content is formatted from level text, money and notice in that order.
     */
    private fun buildAgreementConfirmDialogContent(omniInfo: OmniVipInfoResponse?): String {
        val levelText = AGVipUtils.getVipStr(this, level) + getString(R.string.vip)
        return if (isOmniMode) {
            // takeIf drops blank strings, so null and whitespace-only notices both fall through to
            // the resource.
            val notice = omniInfo?.integral_only_notice?.takeIf { it.isNotBlank() }
                ?: getString(R.string.ag_vip_omni_notice_title)
            getString(R.string.ag_vip_omni_confirm_buy_content, levelText, money, notice)
        } else {
            // The non-omni text fills the dialog_pay_desc pattern with the level text first and
            // money second.
            String.format(
                getString(R.string.dialog_pay_desc),
                levelText,
                money
            )
        }
    }

    private fun buildFallbackOmniPlans(omniInfo: OmniVipInfoResponse?): List<OmniPlanItem> {
        // A null omniInfo and a null plans field both give an empty list, which leads to the built
        // plans below.
        val serverPlans = omniInfo?.plans ?: emptyList()
        // Any non-empty server list is returned unchanged, so the price fields below are ignored
        // in that case.
        if (serverPlans.isNotEmpty()) {
            return serverPlans
        }
        // Each price falls back on its own: month_price_1 = 50.0 with the others null gives 50.0,
        // 258.8, 688.8 and 8888.88.
        val month1 = omniInfo?.month_price_1 ?: 98.8
        val month3 = omniInfo?.month_price_3 ?: 258.8
        val month12 = omniInfo?.month_price_12 ?: 688.8
        val permanent = omniInfo?.permanent_price ?: 8888.88
        // Ids 11 to 13 are fixed, and of these three only the year plan carries a badge.
        val built = mutableListOf(
            OmniPlanItem(
                level = 11,
                key = "month",
                name = getString(R.string.ag_vip_omni_month),
                days = 31,
                price = month1
            ),
            OmniPlanItem(
                level = 12,
                key = "quarter",
                name = getString(R.string.ag_vip_omni_quarter),
                days = 93,
                price = month3
            ),
            OmniPlanItem(
                level = 13,
                key = "year",
                name = getString(R.string.ag_vip_omni_year),
                days = 365,
                price = month12,
                badge = getString(R.string.ag_vip_omni_badge)
            )
        )
        // A null show_permanent counts as true; the plan is dropped if the flag is false or the
        // price is zero or below, so the list holds three or four entries.
        val showPermanent = omniInfo?.show_permanent ?: true
        if (showPermanent && permanent > 0) {
            // This plan carries days of -1, unlike the three timed plans.
            built.add(
                OmniPlanItem(
                    level = 14,
                    key = "permanent",
                    name = getString(R.string.ag_vip_omni_permanent),
                    days = -1,
                    price = permanent,
                    badge = getString(R.string.permanent_vip)
                )
            )
        }
        return built
    }

    private fun handleLoginFailed(status: LoginFailedStatus) {
        Toaster.i(R.string.login_cancel)
    }

    private fun showOrderCreateFailed(detailUrl: String, message: String) {
        // Loading is dismissed first on every call, whatever the payment mode.
        dismissLoading()
        if (paymentModeState.value == "qr") {
            // An empty or whitespace-only message becomes the retry resource text; any other
            // message is stored as is.
            qrErrorState.value = message.ifBlank { getString(R.string.qr_pay_load_failed_retry) }
        }
        // detailUrl is sent as the method field, level as a string and the message under the
        // "error" key.
        AppTracker.trackVipEvent(
            eventName = "order_create_fail",
            vipLevel = level.toString(),
            money = money,
            payChannel = detailUrl,
            extraParams = mapOf("error" to message),
            immediate = true
        )
        // The raw message is passed even when blank, unlike the QR error above.
        Toaster.k(message)
    }

    /**
     * 通用Omni提示卡片
     */
    @Composable
    private fun OmniUpgradeCalloutCard(
        primaryColor: Color,
        omniInfo: OmniVipInfoResponse?
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "👑", fontSize = 24.sp)
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column all width left after the icon and the label pill,
            // so long text shrinks instead of pushing the pill off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null or blank server title falls back to the banner title resource.
                Text(
                    text = omniInfo?.title?.takeIf { it.isNotBlank() }
                        ?: stringResource(R.string.ag_vip_omni_banner_title),
                    color = primaryColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(2.dp))
                // The subtitle has the same blank check and is capped at two lines with an
                // ellipsis.
                Text(
                    text = omniInfo?.subtitle?.takeIf { it.isNotBlank() }
                        ?: stringResource(R.string.ag_vip_omni_banner_desc),
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.78f),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
            Spacer(Modifier.width(8.dp))
            // goOpenLabel is drawn inside a rounded surface filled with primaryColor, with no
            // elevation.
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = primaryColor,
                elevation = 0.dp
            ) {
                goOpenLabel()
            }
        }
    }

    /**
     * Marks the terms as accepted before showing the QR code, so a later app-pay checkout does not
     * ask again.
     */
    private fun onAgreeAndShowQRCode(skuCodeDetail: CourseSkuCodeDetail) {
        agreeTermsState.value = true
        showAndRefreshQRCodePay(skuCodeDetail)
    }

    /**
     * Dismisses the loading indicator before the toast so a failed payment does not leave the
     * screen blocked.
     */
    private fun onPayError(msg: String) {
        dismissLoading()
        Toaster.show(msg)
    }

    /**
     * The failure status is ignored; every failed login gets the same cancel message.
     */
    private fun onLoginCancelled(status: LoginFailedStatus) {
        Toaster.show(R.string.login_cancel)
    }

    /**
     * Clearing both QR fields means that when the QR view opens again it starts from the spinner,
     * not from a stale code or error.
     */
    private fun switchToAppPayment() {
        paymentModeState.value = PAYMENT_MODE_APP
        qrBitmapState.value = null
        qrErrorState.value = null
    }

    @Composable
    private fun renderVipOpenContent(activity: VipOpenActivity) {
        // Brings the activity into scope as receiver so VipOpenScreen, which needs a
        // VipOpenActivity receiver, can be called.
        with(activity) {
            VipOpenScreen()
        }
    }

    @Composable
    internal fun VipOpenActivity.renderPrivilegesContent(privileges: String) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A 4 by 16 dp rounded bar in the primary colour marks the section title.
                Box(
                    modifier = Modifier
                        .size(width = 4.dp, height = 16.dp)
                        .background(
                            MaterialTheme.colors.primary,
                            RoundedCornerShape(2.dp)
                        )
                )

                Spacer(modifier = Modifier.width(8.dp))

                Text(
                    text = stringResource(R.string.vip_membershop_privileges),
                    color = MaterialTheme.colors.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // The privileges string is shown as it is passed in, at 75% opacity so it reads as
            // secondary to the title.
            Text(
                text = privileges,
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
                fontSize = 13.sp,
                lineHeight = 20.sp
            )
        }
    }

    @Composable
    private fun QRCodePaymentContent(
        userInfo: AGV2UserInfo?,
        onLoginClick: () -> Unit,
        qrBitmap: Bitmap?,
        payType: Int,
        qrError: String?,
        onRetry: () -> Unit,
        onSwitchToAppPay: () -> Unit,
        onRefreshQrCode: () -> Unit
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The login prompt appears only when both the passed user and AGV2UserUtils agree
            // there is no login; either source reporting a user moves on to the QR branches.
            if (userInfo == null && !AGV2UserUtils.isLogin()) {
                Text(
                    text = stringResource(R.string.please_login_first),
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                    fontSize = 14.sp
                )

                Spacer(modifier = Modifier.height(14.dp))

                Button(
                    onClick = onLoginClick,
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.primary)
                ) {
                    Text(text = stringResource(R.string.login), color = Color.White)
                }
            } else {
                // The branch order sets priority: a bitmap wins over an error, and an error wins
                // over the spinner. For example, bitmap null with error "timeout" shows the retry
                // panel.
                if (qrBitmap != null) {
                    Image(
                        bitmap = qrBitmap.asImageBitmap(),
                        contentDescription = "Payment QR Code",
                        modifier = Modifier
                            .size(200.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color.White)
                            .padding(6.dp)
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // payType 1 is Alipay, anything else WeChat
                    val tips = if (payType == 1) {
                        stringResource(R.string.qr_alipay_tips)
                    } else {
                        stringResource(R.string.qr_wechat_tips)
                    }
                    Text(
                        text = tips,
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    Row(modifier = Modifier.fillMaxWidth()) {
                        OutlinedButton(
                            onClick = onSwitchToAppPay,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(20.dp)
                        ) {
                            Text(text = stringResource(R.string.qr_pay_switch_app))
                        }

                        Spacer(modifier = Modifier.width(12.dp))

                        Button(
                            onClick = onRefreshQrCode,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(20.dp),
                            colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.primary)
                        ) {
                            Text(text = stringResource(R.string.qr_pay_refresh), color = Color.White)
                        }
                    }
                } else if (!qrError.isNullOrBlank()) {
                    // The whole column, icon and message together, is the tap target for retry.
                    Column(
                        modifier = Modifier
                            .clickable { onRetry() }
                            .padding(vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = Icons.Default.Refresh,
                            contentDescription = stringResource(R.string.qr_pay_load_failed_retry),
                            modifier = Modifier.size(38.dp),
                            tint = MaterialTheme.colors.primary
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        Text(
                            text = qrError,
                            color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                } else {
                    // Shown while neither a bitmap nor a non-blank error is set, such as right
                    // after switchToAppPayment clears both.
                    CircularProgressIndicator(
                        modifier = Modifier.size(36.dp),
                        color = MaterialTheme.colors.primary
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    Text(
                        text = stringResource(R.string.loading_dialog_loading_text),
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f),
                        fontSize = 13.sp
                    )
                }
            }
        }
    }

    private fun handleLogin() {
        // A login started from the screen reports to the callback VipOpenActivityComp was given.
        val callback = screenLoginCallback
        if (callback != null) {
            AGLoginMigrationHelper.login(this, vipOpenScreenLoginSuccess(callback), vipOpenScreenLoginFailure(callback))
            return
        }
        AGLoginMigrationHelper.login(this)
    }

    private fun payForAgreeReal() {
        // Youth mode is checked first and sends the user to YouthModActivity with no payment;
        // decodeBool returns false when the key was never stored.
        val shouldBlockYouthMode = MMKV.defaultMMKV().decodeBool("youth_mode")
        if (shouldBlockYouthMode) {
            startActivity(Intent(this, YouthModActivity::class.java))
            return
        }

        val omniInfo = mAGVipViewModel.omniVipInfo.value
        // Only blocks when omni info is loaded and marks the plan disabled; null info lets the
        // purchase continue.
        if (isOmniMode && omniInfo != null && !omniInfo.enabled) {
            Toaster.show(R.string.ag_vip_omni_disabled_tip)
            return
        }

        // With terms already accepted, for example after onAgreeAndShowQRCode, payment goes
        // straight to payForReal with no dialog.
        if (agreeTermsState.value) {
            payForReal()
            return
        }

        // Only the yes button continues, through onAgreeTermsConfirmed; closing the dialog any
        // other way leaves checkout stopped.
        AGDialogPack.showYesOrNoDialog(
            context = this,
            ic = R.drawable.icon_sigh,
            title = getString(R.string.dialog_pay_title),
            content = buildAgreementConfirmDialogContent(omniInfo),
            positiveText = getString(R.string.dialog_pay_agree_button),
            onYesButtonClick = {
                onAgreeTermsConfirmed()
            }
        )
    }

    private fun onCommitClick() {
        // Login is required only when both the login utility and the cached user LiveData show no
        // user; after login, appPayLoginCallback brings control back here.
        if (!AGV2UserUtils.isLogin() && mAGUserViewModel.userLiveData.value == null) {

            AGLoginMigrationHelper.login(
                this,
                commitClickLoginSuccess(appPayLoginCallback),
                commitClickLoginFailure(appPayLoginCallback)
            )
            return
        }

        // Maps the pay type to the label used in tracking: 1 gives "alipay" and 0 or any other
        // value gives "wechat".
        val payType = if (payTypeState.value == 1) "alipay" else "wechat"
        // The click is tracked before the youth mode, omni and agreement checks, so a checkout
        // that is blocked later still counts here.
        AppTracker.trackVipEvent(
            "checkout_click",
            level.toString(),
            money,
            payType,
            extraParams = mapOf("success" to true)
        )

        payForAgreeReal()
    }

    /**
     * Asks the view model to refresh the user, then retries checkout at once. onCommitClick passes
     * its login check if AGV2UserUtils already reports the login, even before the refreshed user
     * arrives.
     */
    private fun refreshUserAndCommit(userInfo: AGV2UserInfo) {
        mAGUserViewModel.getUserInfo()
        onCommitClick()
    }

    /**
     * Reads mode and pay type from state at call time, so a mode switch made by payForReal just
     * before takes effect here. The tracking channel is "qr" in QR mode whatever the pay type,
     * else "alipay" for 1 and "wechat" otherwise. Loading shown here is dismissed in
     * onOrderCreated; level and money come from the current selection.
     */
    private fun payForApi(payAppName: String, payAppId: String, subject: String) {
        showLoading()

        val paymentMode = paymentModeState.value
        val payType = payTypeState.value
        val isQrMode = paymentMode == "qr"
        val isAliPay = payType == 1
        val method = when {
            isQrMode -> "qr"
            isAliPay -> "alipay"
            else -> "wechat"
        }

        // Clears the previous QR image and error so stale ones are not shown while the new order
        // is pending.
        if (isQrMode) {
            qrErrorState.value = null
            qrBitmapState.value = null
        }

        // 创建订单开始
        AppTracker.trackVipEvent(
            eventName = "order_create_start",
            vipLevel = level.toString(),
            money = money,
            payChannel = method,
            immediate = true
        )

        // Both callbacks receive the channel computed above, so success and failure events carry
        // the same payChannel as the start event.
        mAGVipViewModel.createVipOrder(
            appName = payAppName,
            level = level.toString(),
            type = payType.toString(),
            payAppid = payAppId,
            money = money,
            subject = subject,
            method = paymentMode,
            onSuccess = { data ->
                onOrderCreated(method, paymentMode, payType, data)
            },
            onError = { message ->
                showOrderCreateFailed(method, message)
            }
        )
    }

    /**
     * Starts a payment from the current selection by choosing the app name, app id and subject,
     * then delegating to payForApi.
     */
    private fun payForReal() {
        val isQr = paymentModeState.value == "qr"
        val isAliPayType = payTypeState.value == 1
        val isWeChatPayType = payTypeState.value == 2

        // WeChat app payment needs the WeChat app; without it the mode becomes QR, and payForApi,
        // which rereads the state, creates a QR order instead. Example: mode "app", payType 2,
        // WeChat missing → the order is sent with paymentMode "qr".
        if (!isQr && isWeChatPayType && !AGPayUtils.isWeChatInstalled(this)) {
            paymentModeState.value = "qr"
            Toaster.i(R.string.wechat_not_installed_switch_to_qr)
        }

        // Omni purchases are labelled with the omni scope string instead of this app's name, and
        // the same name goes into the subject.
        val payAppName = if (isOmniMode) {
            getString(R.string.ag_vip_scope_omni)
        } else {
            DeviceUtils.getAppName(this)
        }

        payForApi(
            payAppName = payAppName,
            payAppId = if (isAliPayType) {
                AGPayUtils.getAliPayAppId()
            } else {
                AGPayUtils.getWeChatAppId()
            },
            subject = AGVipUtils.getSubject(this, level, payAppName)
        )
    }

    @Composable
    private fun buildRootContent() {
        AGThemeCompose {
            onCreateContent()
        }
    }

    /**
     * Starts omni plan loading and the admin parameter request together; only the parameter
     * request reports back here, through onNetWorkParamsLoaded on success or onPayError on
     * failure.
     */
    private fun refreshNetWorkStatus(isOnCreate: Boolean) {
        showLoading()
        mAGVipViewModel.loadOmniVipInfo()
        mAGViewModel.getNetWorkParams(
            onSuccess = { data ->
                onNetWorkParamsLoaded(data)
            },
            onFailed = { message ->
                onPayError(message)
            }
        )
    }

    /**
     * Draws one package option: an optional badge at the top-end corner, then label and price; a
     * selected card gets a bold label and a price tinted with tagColor.
     */
    @Composable
    private fun PackageCard2(
        tag: String?,
        tagColor: Color,
        selected: Boolean,
        label: String,
        price: Double
    ) {
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // A null or empty tag draws no badge at all.
            if (!tag.isNullOrEmpty()) {
                // Badge text colour is chosen to contrast with the badge background.
                val contrastColor = getContrastingTextColor(tagColor)

                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .background(tagColor, RoundedCornerShape(0.dp, 14.dp, 0.dp, 10.dp))
                        .padding(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    Text(
                        text = tag,
                        color = contrastColor,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                }
            }


            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = label,
                    color = MaterialTheme.colors.onSurface,
                    fontSize = 14.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Price is shown with two decimals, e.g. 258.8 becomes ￥258.80; String.format uses
                // the default locale.
                Text(
                    text = "￥" + String.format("%.2f", price),
                    color = if (selected) tagColor else MaterialTheme.colors.onSurface,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }

    /**
     * Success callback of createVipOrder: stops loading, logs the order with prepay_id as its id
     * or courseSkuCode when prepay_id is empty, then continues with QR display or in-app payment.
     */
    private fun onOrderCreated(
        channel: String,
        paymentMode: String,
        payType: Int,
        data: CourseSkuCodeDetail
    ) {
        dismissLoading()

        // 创建订单成功
        AppTracker.trackVipEvent(
            eventName = "order_create_success",
            vipLevel = level.toString(),
            money = money,
            payChannel = channel,
            extraParams = mapOf(
                "order_id" to (data.prepay_id.ifEmpty { data.courseSkuCode }),
                "method" to paymentMode
            ),
            immediate = true
        )

        // A QR order that returns after the user left QR mode starts no payment. Otherwise the
        // mode is reread from state rather than taken from the paymentMode argument.
        if (paymentMode == "qr" && paymentModeState.value != "qr") return
        if (paymentModeState.value == "qr") {
            showAndRefreshQRCodePay(data)
        } else {
            AGPayUtils.pay(this, data, payType, mAGUserViewModel)
        }
    }

    /**
     * Acts only in QR mode. Without agreement it shows a confirm dialog and stops, with confirm
     * going to onAgreeAndShowQRCode and cancel to resetPaymentState. With agreement it stores the
     * order as the current QR detail.
     */
    private fun showAndRefreshQRCodePay(data: CourseSkuCodeDetail) {
        if (paymentModeState.value != "qr") return

        if (!agreeTermsState.value) {
            val omniInfo = mAGVipViewModel.omniVipInfo.value
            AGDialogPack.showYesOrNoDialog(
                this,
                R.drawable.icon_sigh,
                getString(R.string.dialog_pay_title),
                buildAgreementConfirmDialogContent(omniInfo),
                getString(R.string.dialog_pay_agree_button),
                null,
                object : ViewEntente.OnClickAction {
                    override fun onAffirm() { onAgreeAndShowQRCode(data) }
                    // Cancelling falls back to app payment with the QR state cleared.
                    override fun onCancel() {
                        super.onCancel()
                        switchToAppPayment()
                    }
                }
            )
            return
        }

        // 生成二维码
        qrCodeDetailState.value = data
        qrErrorState.value = null
        val code = data.courseSkuCode
        // A blank code cannot be rendered, so an error message replaces the image.
        if (code.isBlank()) {
            qrBitmapState.value = null
            qrErrorState.value = getString(R.string.qr_pay_load_failed_retry)
            return
        }
        lifecycleScope.launch {
            loadQrCodePay(code, this@VipOpenActivity)
        }
    }

    /**
     * Stores the parameters both globally in AnGuoParams and in screen state; money reads the
     * screen state first.
     */
    private fun onNetWorkParamsLoaded(data: AdminParams) {
        dismissLoading()

        AnGuoParams.setParams(data)
        adminParamsState.value = data
    }

    /**
     * Recreates the QR order only in QR mode and only for a logged-in user, judged by
     * AGV2UserUtils or by loaded user data.
     */
    private fun updateQRCodeIfNeeded() {
        if (paymentModeState.value == "qr" && (AGV2UserUtils.isLogin() || mAGUserViewModel.userLiveData.value != null)) {
            payForReal()
        }
    }

    /**
     * Without a logged-in user the QR image and error are cleared; otherwise a fresh order and QR
     * code are requested through payForReal.
     */
    private fun updateQRPaymentUI() {
        if (!AGV2UserUtils.isLogin() && mAGUserViewModel.userLiveData.value == null) {
            qrBitmapState.value = null
            qrErrorState.value = null
        } else {
            payForReal()
        }
    }

    /**
     * Records agreement before paying, so the QR path reached through onOrderCreated passes the
     * agreement check.
     */
    private fun onAgreeTermsConfirmed() {
        agreeTermsState.value = true
        payForReal()
    }

    /**
     * Picks the omni or app tier according to the current scope.
     */
    val level: Int
        get() = (if (isOmniMode) selectedOmniLevelState else selectedLevelState).value

    // Omni 模式优先取套餐列表中的价格，取不到时按档位取价格
    val money: Double
        get() {
            // Omni example: tier 12 with no matching plan uses month_price_3 when omni info is
            // loaded, otherwise 258.8; an unknown tier gives 688.8.
            if (isOmniMode) {
                val omniInfo = mAGVipViewModel.omniVipInfo.value
                val plan = omniInfo?.plans?.firstOrNull { it.level == selectedOmniLevelState.value }
                if (plan != null) {
                    return plan.price
                }
                return when (selectedOmniLevelState.value) {
                    11 -> omniInfo?.month_price_1 ?: 98.8
                    12 -> omniInfo?.month_price_3 ?: 258.8
                    13 -> omniInfo?.month_price_12 ?: 688.8
                    14 -> omniInfo?.permanent_price ?: 8888.88
                    else -> 688.8
                }
            }
            // App scope prefers parameters loaded on this screen, then stored ones, and returns
            // 199.0 when neither exists; tier 4 maps to permanent_price and unknown tiers to
            // 199.0.
            val params = adminParamsState.value ?: AnGuoParams.getNetWorkParams() ?: return 199.0
            return when (selectedLevelState.value) {
                1 -> params.month_price_1
                2 -> params.month_price_3
                3 -> params.month_price_12
                4 -> params.permanent_price
                else -> 199.0
            }
        }

    val isOmniMode: Boolean
        get() = vipScopeState.value == "omni"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 进入 VIP 页面
        AppTracker.trackVipEvent(
            eventName = "page_enter"
        )


        // Omni scope is chosen by the "vip_scope" extra or when running under one particular
        // package name; otherwise the default "app" stays.
        val vipScope = intent?.getStringExtra("vip_scope")
        if (
            (vipScope.orEmpty() == "omni") ||
            (packageName == "com.norbelia.market")
        ) {
            vipScopeState.value = "omni"
        }

        // 默认选择支付方式
        if (AGPayUtils.getAliPayAppId().isEmpty() && AGPayUtils.getWeChatAppId().isNotEmpty()) {
            // 支付宝 AppId 为空且微信 AppId 不为空时，选择微信支付
            payTypeState.value = 2
        } else {
            // Alipay is the default unless only a WeChat app id is configured.
            payTypeState.value = 1
        }

        // Loading starts before content is set, so the first composition may see no parameters and
        // money then falls back to its defaults.
        refreshNetWorkStatus(isOnCreate = true)

        setContent {
            buildRootContent()
        }
    }

    override fun onResume() {
        super.onResume()

        // User info is refreshed on every resume, including the first.
        mAGUserViewModel.getUserInfo()
        // Skipped on the first resume because onCreate already loaded; on later returns, such as
        // coming back from a payment app, parameters reload and QR mode regenerates the order.
        if (!isRunOnResume) {
            refreshNetWorkStatus(false)
            // 二维码支付模式下刷新二维码
            if (paymentModeState.value == "qr") {
                updateQRPaymentUI()
            }
        }
        isRunOnResume = false
    }

    // ==================== Members the versions call and none declared ====================

    /**
     * The compose content of the page; buildRootContent wraps it in the app theme.
     */
    @Composable
    fun onCreateContent() {
        afterSetContentView(savedInstanceState = null)
    }

    /**
     * The page root: keeps the login callback for logins started from the screen (handleLogin)
     * and draws VipOpenScreen.
     */
    @Composable
    private fun VipOpenActivityComp(loginCallback: LoginCallback) {
        screenLoginCallback = loginCallback
        renderVipOpenContent(this)
    }

    /**
     * The Scaffold body of VipOpenScreen: hands the activity's state holders to
     * VipOpenScreenContent. The plain values are what VipOpenScreen read, so the body recomposes
     * whenever one of them changes.
     */
    @Composable
    private fun VipOpenScreen2(
        isMarketApp: Boolean,
        activity: VipOpenActivity,
        isOmniMode: Boolean,
        adminParams: AdminParams?,
        isPermanentVip: Boolean,
        hasAliPay: Boolean,
        hasWeChatPay: Boolean,
        qrBitmap: Bitmap?,
        isDark: Boolean,
        omniVipInfo: OmniVipInfoResponse?,
        vipScope: String,
        userInfo: AGV2UserInfo?,
        context: Context,
        selectedOmniLevel: Int,
        selectedLevel: Int,
        paymentMode: String,
        payType: Int,
        qrError: String?,
        isVip: Boolean,
        agreeTerms: Boolean,
        paddingValues: PaddingValues,
    ) {
        val userInfoState = rememberUpdatedState(userInfo)
        activity.VipOpenScreenContent(
            scopeLocked = isMarketApp,
            isOmniMode = isOmniMode,
            params = adminParams,
            isPermanentVip = isPermanentVip,
            primaryChannelAvailable = hasAliPay,
            secondaryChannelAvailable = hasWeChatPay,
            qrBitmapState = qrBitmapState,
            isDarkTheme = isDark,
            omniVipInfoState = mAGVipViewModel.omniVipInfo,
            vipScopeState = vipScopeState,
            userInfoState = userInfoState,
            context = context,
            selectedOmniPackageState = selectedOmniLevelState,
            selectedVipPackageState = selectedLevelState,
            paymentModeState = paymentModeState,
            paymentChannelState = payTypeState,
            qrCodeState = qrErrorState,
            isLoading = isShowing(),
            agreeProtocolState = agreeTermsState,
            paddingValues = paddingValues,
            isVip = isVip,
        )
    }

    /**
     * The buy button's label: a spinner while loading, else the renew or pay text with the price.
     */
    @Composable
    private fun RowScope.BuyButtonContent(isLoading: Boolean, isVip: Boolean) {
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = MaterialTheme.colors.onPrimary,
                strokeWidth = 2.dp
            )
        } else {
            CommitButtonText(isVip)
        }
    }

    /**
     * The footer card's row: the contact icon and the help text; the card opens the contact page.
     */
    @Composable
    private fun VipOpenFooterCardContent() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.mipmap.contact),
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.ag_vip_need_help_contact),
                color = MaterialTheme.colors.onSurface,
                fontSize = 13.sp
            )
        }
    }

    /**
     * The body of the one-argument OmniBoundaryAndPoliciesCard: the notice title, the
     * integral-only notice, one badge row per feature policy and the full-agreement link.
     */
    @Composable
    private fun OmniBoundaryAndPoliciesCard2(accent: Color, response: OmniVipInfoResponse, activity: VipOpenActivity) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(
                text = "\uD83D\uDCCC " + stringResource(R.string.ag_vip_omni_notice_title),
                color = accent,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            if (response.integral_only_notice.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = response.integral_only_notice,
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.8f),
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
            }
            for (policy in response.feature_policies) {
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.Top) {
                    Surface(shape = RoundedCornerShape(6.dp), color = accent.copy(alpha = 0.14f)) {
                        OmniBoundaryAndPoliciesCardPolicyText(policy, accent)
                    }
                    Spacer(Modifier.width(8.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = policy.name, color = MaterialTheme.colors.onSurface, fontSize = 12.sp)
                        if (policy.desc.isNotBlank()) {
                            Text(
                                text = policy.desc,
                                color = MaterialTheme.colors.onSurface.copy(alpha = 0.72f),
                                fontSize = 11.sp
                            )
                        }
                    }
                }
            }
            if (response.protocol.url.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                Text(
                    text = stringResource(R.string.ag_vip_omni_read_full_agreement),
                    modifier = Modifier.clickable { openProtocolPage(activity, response) },
                    color = accent,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }

    /**
     * The tip inside OmniExclusionNoticeCard: this app cannot take part in the omni VIP.
     */
    @Composable
    private fun notEligibleWarning() {
        Text(
            text = stringResource(R.string.ag_vip_omni_disabled_tip),
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            color = MaterialTheme.colors.onSurface,
            fontSize = 12.sp,
            lineHeight = 18.sp
        )
    }

    /**
     * The "open VIP" label of the user card's button and of the upgrade callout's pill.
     */
    @Composable
    private fun goOpenLabel() {
        Text(
            text = stringResource(R.string.open_vip),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1
        )
    }

    /**
     * Avatar tap on the user card.
     */
    private fun userInfoAvatarClick(activity: VipOpenActivity) {
        if (AGV2UserUtils.isLogin()) {
            // About opens only for logged-in users; otherwise the tap does nothing.
            AGSettingPageUtils.openAbout(activity)
        }
    }

    /**
     * The user card's button, shown while nobody is logged in: starts the login.
     */
    private fun userInfoActionClick(activity: VipOpenActivity) {
        activity.handleLogin()
    }

    private val mContext: Context
        get() = this

    /**
     * Opens a web page full screen.
     */
    private fun jumpDetailWeb(context: Context, url: String) {
        AGWebPageUtils.openFullH5Activity(context, url)
    }

    /**
     * Runs the block; it returns no further context, so callers' follow-up step is skipped.
     */
    private inline fun handleAGV2ErrorAndLoginOut(block: () -> Unit): Context? {
        block()
        return null
    }

    /**
     * The SKU of the current selection: its level in the current scope, or "" without params.
     */
    private fun getSelectedSkuCode(adminParams: AdminParams?): String {
        if (adminParams == null) return ""
        return level.toString()
    }

    /**
     * Whether the SKU is the permanent tier (level 4, or 14 in omni scope).
     */
    private fun isPermanentSkuPrice(adminParams: AdminParams?, skuCode: String): Boolean {
        if (adminParams == null) return false
        return skuCode == (if (isOmniMode) "14" else "4")
    }

    /**
     * The pay type as analytics names it: 1 is "alipay", any other value "wechat".
     */
    private fun vipPayTypeStr(payType: Int): String {
        return if (payType == 1) "alipay" else "wechat"
    }

    /**
     * The full user record fetched after a QR-pay login: refreshes the user and, in QR mode,
     * goes on paying.
     */
    private fun onUserInfoLoaded(userInfo: AGV2UserInfo) {
        onUserInfoUpdated(userInfo)
    }
}
