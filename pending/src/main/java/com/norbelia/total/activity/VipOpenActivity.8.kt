/*
 * Holds the state of the VIP purchase page in Compose MutableState fields: the scope ("standard"
 * or "omni"), a level for each scope, the payment mode, the pay type, terms agreement, and the QR
 * bitmap and error. Each event handler writes its state first, then calls updateQRCodeIfNeeded or
 * updateQRPaymentUI, then reports the choice through AppTracker. Composables read these states and
 * getMoney to build the top bar and button labels. Changing the scope always clears the old QR
 * bitmap and error.
 */
package com.norbelia.total.activity

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R
import com.norbelia.total.activity.integral.ExchangeVipActivity
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.OmniVipInfoResponse
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AGWebPageUtils
import com.norbelia.total.utils.BitmapUtil

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class VipOpenActivity : AGBaseActivity() {

    /**
     * Only "standard" and "omni" are written by the shown handlers; onVipScopeSelected and
     * onOmniUpgradeClick are the writers.
     */
    private val vipScopeState: MutableState<String> = mutableStateOf("standard")         // standard / omni
    /**
     * Standard and omni levels are kept apart and neither is reset on a scope switch, so each
     * scope keeps its last chosen level; both start at 1.
     */
    private val selectedLevelState: MutableState<Int> = mutableStateOf(1)
    val selectedOmniLevelState: MutableState<Int> = mutableStateOf(1)
    /**
     * Only the value "qr" makes onPaymentModeSelected call updateQRPaymentUI; the default "direct"
     * does not.
     */
    private val paymentModeState: MutableState<String> = mutableStateOf("direct")        // qr 时走二维码支付
    /**
     * onPayTypeSelected reports 1 as "alipay" and any other value as "wechat", so the default 2
     * counts as WeChat.
     */
    private val payTypeState: MutableState<Int> = mutableStateOf(2)                      // 1:支付宝 其余:微信
    /**
     * Starts unchecked and is changed only through onAgreeTermsChange.
     */
    private val agreeTermsState: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Set back to null together with qrErrorState whenever the scope changes, so a code built for
     * the old scope is never shown.
     */
    val qrBitmapState: MutableState<Bitmap?> = mutableStateOf(null)
    val qrErrorState: MutableState<String?> = mutableStateOf(null)
    /**
     * lateinit: loginForQrPay reads it, so it must be assigned before that call or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var qrPayLoginCallback: LoginCallback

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
        AppTracker.trackVipEvent("select_goods", level.toString(), getMoney())
    }

    private fun onLevelSelected(level: Int) {
        selectedLevelState.value = level
        updateQRCodeIfNeeded()
        AppTracker.trackVipEvent("select_goods", level.toString(), getMoney())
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
            stringResource(R.string.renew) + " ￥" + String.format("%.2f", getMoney())
        } else {
            stringResource(R.string.pay) + " ￥" + String.format("%.2f", getMoney())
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
}
