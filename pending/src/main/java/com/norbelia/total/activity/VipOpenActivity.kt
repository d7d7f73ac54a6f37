/*
 * Hosts the VIP purchase screen: the activity holds Compose state (purchase scope, selected level,
 * payment mode, pay type, terms consent, QR bitmap, error and detail, admin params), and
 * composables read it while handlers write it. After an app-pay login succeeds, the SKU and its
 * admin params are worked out from that state. The activity then either refreshes the user and
 * closes, as a renewal, or commits the VIP order through the VIP view model. A QR-pay login
 * records analytics and loads the current user. The QR result handlers turn a pay URL into a
 * 300-pixel bitmap, or set an error string.
 */
package com.norbelia.total.activity

import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.utils.AGLogUtils
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.AGUmengUtils
import com.norbelia.total.utils.QRCodeUtils
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.viewmodel.AGUserViewModel
import com.norbelia.total.viewmodel.AGVIpViewModel
import com.norbelia.total.viewmodel.AGViewModel

import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt injection lets the three view models below come from `viewModels()`; each is scoped to this
 * activity.
 */
@AndroidEntryPoint
class VipOpenActivity : BaseActivity() {

    /**
     * The screen draws its own header, so the base activity shows no action bar.
     */
    override val actionBarAndStatusBar: ActionBarAndStatusBar = ActionBarAndStatusBar.NoActionBar

    private val TAG = "VipOpenActivity"
    private val mAGViewModel: AGViewModel by viewModels()
    private val mAGVipViewModel: AGVIpViewModel by viewModels()
    private val mAGUserViewModel: AGUserViewModel by viewModels()

    private var isRunOnResume = true
    /**
     * Holds "app" or "omni". "omni" switches refreshUserAndCommit to the global admin params and
     * is also the scope reported to analytics.
     */
    private val vipScopeState = mutableStateOf("app")

    // Compose 层分级选择索引
    private val selectedLevelState = mutableStateOf(4)

    // omni 模式：Compose 层分级选择索引
    private val selectedOmniLevelState = mutableStateOf(13)

    // 支付模式："app" 或 "qr"
    private val paymentModeState = mutableStateOf("app")

    // 支付类型
    private val payTypeState = mutableStateOf(1)

    // 是否同意条款
    private val agreeTermsState = mutableStateOf(UmUtils.isGoogle())

    // 二维码相关状态
    private val qrBitmapState = mutableStateOf<Bitmap?>(null)
    /**
     * Null means no error. A successful QR result clears it; a failed bitmap or a failed request
     * sets a localized message.
     */
    private val qrErrorState = mutableStateOf<String?>(null)
    /**
     * Set before the bitmap is built, so the SKU detail is present even when bitmap generation
     * fails.
     */
    private val qrCodeDetailState = mutableStateOf<CourseSkuCodeDetail?>(null)
    
    // 保存最新的 AdminParams 供 Compose 使用
    private val adminParamsState = mutableStateOf<AdminParams?>(null)

    /**
     * Built when the activity is constructed and passed the activity itself. Success leads to
     * refreshUserAndCommit; failure is only logged.
     */
    private val appPayLoginCallback: LoginCallback = AGLoginMigrationHelper.createLoginCallback(
        this,
        onSuccess = { info ->
            onSuccess(info)
        },
        onFinish = { loginFailedStatus ->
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
        onFinish = { loginFailedStatus ->
            onFinish2(loginFailedStatus)
        }
    )

    /**
     * Hands only the app-pay callback to the Compose tree, so logins started from that tree follow
     * the commit or renewal path.
     */
    override fun afterSetContentView(savedInstanceState: Bundle?) {
        VipOpenActivityComp(loginCallback = appPayLoginCallback)
    }

    /**
     * The login payload's vip_level is logged but not trusted; the decision is made after a fresh
     * fetch.
     */
    private fun onSuccess(info: AGV2UserInfo) {
        AGLogUtils.e(TAG, "onSuccess: ${info.vip_level}")
        // 登录成功后重新获取完整用户信息，然后处理待执行的操作
        refreshUserAndCommit()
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
            mAGVipViewModel.mAdminParamsLiveData.value
        }
        // Any null params from above are passed on as null to the SKU lookup.
        val skuCode = getSelectedSkuCode(adminParams)
        // Renewal path: omni scope, or a non-Google build, with a non-empty SKU whose price is not
        // permanent. It refreshes the user and closes the page without committing. App scope on a
        // Google build always commits; so does an empty SKU or a permanent price.
        if ((vipScopeState.value == "omni" || !UmUtils.isGoogle()) && skuCode.isNotEmpty() && !isPermanentSkuPrice(adminParams, skuCode)) {
            AGLogUtils.i(TAG, "onSuccess: 续费流程 refreshUser")
            mAGViewModel.refreshUser()
            finish()
        } else {
            mAGVipViewModel.commitVipOrders()
        }
    }


    /**
     * The pay-type string becomes the analytics source, tagged with the current scope, before the
     * full user record is fetched asynchronously and handed to onUserInfoLoaded.
     */
    private fun onSuccess2(info: AGV2UserInfo) {
        // 获取完整用户信息
        val loginSource = vipPayTypeStr(payTypeState.value)
        AGUmengUtils.loginSuccess(vipScopeState.value, "login", source = loginSource)
        mAGUserViewModel.getCurrentUser { userInfo ->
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
    private fun ChannelCard(modifier: Modifier = Modifier, icon: String, name: Int, isEnable: Boolean, onTap: () -> Unit) {
        Card(
            modifier = modifier
                .height(52.dp)
                .clickable { onTap() },
            shape = RoundedCornerShape(12.dp),
            backgroundColor = if (isEnable) {
                MaterialTheme.colors.primary.copy(alpha = 0.08f)
            } else {
                MaterialTheme.colors.surface
            },
            border = BorderStroke(
                width = if (isEnable) 1.5.dp else 1.dp,
                color = if (isEnable) {
                    MaterialTheme.colors.primary
                } else {
                    MaterialTheme.colors.onSurface.copy(alpha = 0.1f)
                }
            ),
            elevation = 0.dp
        ) {
            ChannelCardContent(name, icon, isEnable)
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
        selectedSkuPrice: Long,
        activity: VipOpenActivity,
    ) {
        // Only adds the background color with no elevation; the layout lives in VipOpenScreenBody.
        Surface(
            color = backgroundColor,
            elevation = 0.dp
        ) {
            VipOpenScreenBody(isOmniModeState, selectedSkuPrice, activity)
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

    /**
     * A selected card gets a 0.1-alpha primary tint and a 2dp primary border. An unselected card
     * keeps the surface color with a 1dp border at 12% onSurface. The whole card is the tap
     * target.
     */
    @Composable
    private fun PackageCard(
        modifier: Modifier = Modifier,
        label: String,
        price: Double,
        isSelected: Boolean,
        durationText: String,
        onTap: () -> Unit
    ) {
        Card(
            modifier = modifier
                .clickable(onClick = onTap),
            shape = RoundedCornerShape(12.dp),
            backgroundColor = if (isSelected) {
                MaterialTheme.colors.primary.copy(alpha = 0.1f)
            } else {
                MaterialTheme.colors.surface
            },
            border = BorderStroke(
                width = if (isSelected) 2.dp else 1.dp,
                color = if (isSelected) {
                    MaterialTheme.colors.primary
                } else {
                    MaterialTheme.colors.onSurface.copy(alpha = 0.12f)
                }
            ),
            elevation = 0.dp
        ) {
            PackageCardContent(label, price, durationText, isSelected)
        }
    }
}
