/*
 * Renders the VIP purchase screen as Compose UI driven by MutableState fields held on the activity
 * rather than remembered in composition. VipOpenScreen reads those fields plus user and omni VIP
 * data, then works out scope, VIP status, theme colors and which payment methods are available. It
 * hands all of this to the top bar and body composables. The smaller composables wrap shared
 * content in surface-colored cards or draw the terms checkbox, and they keep no state of their
 * own. Every change flows back through callbacks to the activity's fields, which triggers
 * recomposition.
 */
package com.norbelia.total.activity

import android.graphics.Bitmap
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.OmniVipInfoResponse
import com.norbelia.total.ui.getAccessibleAccentColor
import com.norbelia.total.ui.getContrastingTextColor
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.utils.pay.AGPayUtils

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class VipOpenActivity : Hilt_VipOpenActivity() {

    /**
     * Screen state lives on the activity instance, so any method of the activity can change a
     * value and the screen recomposes. A vipScope equal to "omni" switches every derived value to
     * omni mode.
     */
    private val vipScopeState: MutableState<String> = mutableStateOf("")
    private val selectedLevelState: MutableState<Int> = mutableStateOf(0)
    /**
     * Internal visibility lets other code in the module write the selected omni tier and the QR
     * bitmap or error.
     */
    internal val selectedOmniLevelState: MutableState<Int> = mutableStateOf(0)
    private val paymentModeState: MutableState<String> = mutableStateOf("")
    private val payTypeState: MutableState<Int> = mutableStateOf(0)
    private val agreeTermsState: MutableState<Boolean> = mutableStateOf(false)
    internal val qrBitmapState: MutableState<Bitmap?> = mutableStateOf(null)
    internal val qrErrorState: MutableState<String?> = mutableStateOf(null)
    private val adminParamsState: MutableState<AdminParams?> = mutableStateOf(null)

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
        var selectedOmniLevel by selectedOmniLevelState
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
            // The reset is skipped outside omni mode and before omni info has loaded, so tier 0 is
            // chosen only once options exist. Switching vipScope to "omni" with info already
            // loaded resets the choice to 0.
            if (!isOmniMode || omniVipInfo == null) return@LaunchedEffect
            selectedOmniLevel = 0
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
        info: AGV2UserInfo,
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
        val accentColor = MaterialTheme.colors.primary.getAccessibleAccentColor(isDark)
        val contentColor = MaterialTheme.colors.primary.getContrastingTextColor()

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
    private fun UserInfoCard(info: AGV2UserInfo, isOmni: Boolean = false, omniVipInfo: OmniVipInfoResponse? = null) {
        // 卡片
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {
            UserInfoCard2(
                info,
                isOmni,
                omniVipInfo,
                onAboutClick = {
                    if (AGV2UserUtils.isLogin()) {
                        // About opens only for logged-in users; otherwise the tap does nothing.
                        AGSettingPageUtils.openAbout(this@VipOpenActivity)
                    }
                },
                onLoginClick = { handleLogin() }
            )
        }
    }
}
