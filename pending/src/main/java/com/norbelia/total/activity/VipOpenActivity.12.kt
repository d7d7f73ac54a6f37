/*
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

import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.norbelia.total.R
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.dialog.AGDialogPack
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.ui.getContrastingTextColor
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AGVipUtils
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.DeviceUtils
import com.norbelia.total.utils.pay.AGPayUtils
import com.norbelia.total.viewmodel.AGUserViewModel
import com.norbelia.total.viewmodel.AGVIpViewModel
import com.norbelia.total.viewmodel.AGViewModel
import com.hjq.toast.Toaster
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

// VIP purchase screen: payment flow, order creation, QR-code payment and price lookup.
@AndroidEntryPoint
class VipOpenActivity : AGBaseComposeActionBarWhiteActivity() {

    override val actionBarAndStatusBar: ActionBarAndStatusBar = ActionBarAndStatusBar.NoActionBar
    val mAGViewModel: AGViewModel by viewModels()
    val mAGVipViewModel: AGVIpViewModel by viewModels()
    val mAGUserViewModel: AGUserViewModel by viewModels()
    /**
     * True only until the first onResume finishes, so the initial resume skips the refresh that
     * onCreate has already started.
     */
    private var isRunOnResume = true
    /**
     * Either "app" or "omni"; "omni" makes level and money read the omni tier and omni plan data.
     */
    private val vipScopeState: MutableState<String> = mutableStateOf("app")
    /**
     * Tier for app scope; money maps 1..4 to the one-month, three-month, twelve-month and
     * permanent prices, defaulting to 3.
     */
    private val selectedLevelState: MutableState<Int> = mutableStateOf(3)
    /**
     * Tier for omni scope, 11..14 in the same order as the app tiers, defaulting to 13.
     */
    private val selectedOmniLevelState: MutableState<Int> = mutableStateOf(13)
    /**
     * Either "app" for in-app payment or "qr"; payForApi passes it to the server as paymentMode.
     */
    private val paymentModeState: MutableState<String> = mutableStateOf("app")
    /**
     * 1 means Alipay and 2 means WeChat, as payForReal and payForApi read it.
     */
    private val payTypeState: MutableState<Int> = mutableStateOf(1)
    /**
     * QR codes are only stored once this is true; until then showAndRefreshQRCodePay asks for
     * agreement first.
     */
    private val agreeTermsState: MutableState<Boolean> = mutableStateOf(false)
    private val qrBitmapState: MutableState<Bitmap?> = mutableStateOf(null)
    private val qrErrorState: MutableState<String?> = mutableStateOf(null)
    private val qrCodeDetailState: MutableState<CourseSkuCodeDetail?> = mutableStateOf(null)
    private val adminParamsState: MutableState<AdminParams?> = mutableStateOf(null)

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
            payAppName = payAppName,
            level = level.toString(),
            payType = payType.toString(),
            payAppId = payAppId,
            money = money,
            subject = subject,
            paymentMode = paymentMode,
            onSuccess = { data ->
                onOrderCreated(method, paymentMode, payType, data)
            },
            onError = { message ->
                onOrderCreateFailed(method, message)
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
            onError = { message ->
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

        // The mode is reread from state rather than taken from the paymentMode argument; both
        // match unless the state changed while the order was pending.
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
                activity = this,
                iconRid = R.drawable.icon_sigh,
                title = getString(R.string.dialog_pay_title),
                msg = buildAgreementConfirmDialogContent(omniInfo),
                confirmText = getString(R.string.dialog_pay_agree_button),
                confirm = { onAgreeAndShowQRCode(data) },
                cancel = { resetPaymentState() }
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
}
