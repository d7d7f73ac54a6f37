/*
 * Supplies the purchase-confirmation text, the list of plans, order-failure handling and two
 * Compose widgets for a VIP purchase screen. The confirmation text takes one of two formatted
 * strings depending on isOmniMode, and the plan list uses server plans when there are any. On a
 * failed order, loading is dismissed, QR error state is set when in "qr" mode, an event goes to
 * AppTracker and the message goes to Toaster. The two MutableState fields are shared between the
 * Compose UI and the failure handler, so they must be assigned before a failure is handled. The
 * scope switcher holds no state of its own and reports "app" or "group" through its callback.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.bean.OmniPlanItem
import com.norbelia.total.bean.OmniVipInfoResponse
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.utils.AGVipUtils
import com.hjq.toast.Toaster

import dagger.hilt.android.AndroidEntryPoint

/**
 * 开通VIP页面
 */
@AndroidEntryPoint
class VipOpenActivity : Hilt_VipOpenActivity() {

    /**
     * Read by showOrderCreateFailed to decide whether to set a QR error; as a lateinit it must be
     * assigned before that method runs, or the read throws UninitializedPropertyAccessException.
     */
    private lateinit var paymentModeState: MutableState<String>
    /**
     * Holds the QR payment error text; it is written only when the payment mode is "qr".
     */
    private lateinit var qrErrorState: MutableState<String>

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
                id = 11,
                key = "month",
                name = getString(R.string.ag_vip_omni_month),
                durationDays = 31,
                price = month1
            ),
            OmniPlanItem(
                id = 12,
                key = "quarter",
                name = getString(R.string.ag_vip_omni_quarter),
                durationDays = 93,
                price = month3
            ),
            OmniPlanItem(
                id = 13,
                key = "year",
                name = getString(R.string.ag_vip_omni_year),
                durationDays = 365,
                price = month12,
                badge = getString(R.string.ag_vip_omni_badge)
            )
        )
        // A null show_permanent counts as true; the plan is dropped if the flag is false or the
        // price is zero or below, so the list holds three or four entries.
        val showPermanent = omniInfo?.show_permanent ?: true
        if (showPermanent && permanent > 0) {
            // This plan carries durationDays of -1, unlike the three timed plans.
            built.add(
                OmniPlanItem(
                    id = 14,
                    key = "permanent",
                    name = getString(R.string.ag_vip_omni_permanent),
                    durationDays = -1,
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
            type = "order_create_fail",
            level = level.toString(),
            amount = money,
            method = detailUrl,
            payload = mapOf("error" to message),
            isTrackedToServer = true
        )
        // The raw message is passed even when blank, unlike the QR error above.
        Toaster.k(message)
    }

    /**
     * VIP 适用范围切换按钮
     */
    @Composable
    private fun VipScopeSwitcher(
        scope: String,
        onScopeChanged: (String) -> Unit
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(6.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            // One boolean drives both buttons, so any scope other than "app", including unknown
            // values, highlights the group button.
            val selectedApp = scope == "app"

            // Equal weights split the row in half, and elevation is zero in every state, so
            // selection shows only through colors and font weight.
            Button(
                onClick = { onScopeChanged("app") },
                modifier = Modifier.weight(1f),
                elevation = ButtonDefaults.elevation(
                    defaultElevation = 0.dp,
                    pressedElevation = 0.dp,
                    disabledElevation = 0.dp
                ),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = if (selectedApp) MaterialTheme.colors.primary else Color.Transparent,
                    contentColor = if (selectedApp) MaterialTheme.colors.onPrimary else MaterialTheme.colors.onSurface
                ),
                contentPadding = PaddingValues(horizontal = 6.dp, vertical = 10.dp)
            ) {
                // uppercase() without a locale uses root-locale rules, so the label casing does
                // not change with the device language.
                Text(
                    text = stringResource(R.string.vip_scope_app_only).uppercase(),
                    maxLines = 1,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    fontSize = 12.sp,
                    fontWeight = if (selectedApp) FontWeight.Bold else FontWeight.Normal
                )
            }

            // Mirror of the first button with the condition inverted, so exactly one of the two is
            // always highlighted.
            Button(
                onClick = { onScopeChanged("group") },
                modifier = Modifier.weight(1f),
                elevation = ButtonDefaults.elevation(
                    defaultElevation = 0.dp,
                    pressedElevation = 0.dp,
                    disabledElevation = 0.dp
                ),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = if (!selectedApp) MaterialTheme.colors.primary else Color.Transparent,
                    contentColor = if (!selectedApp) MaterialTheme.colors.onPrimary else MaterialTheme.colors.onSurface
                ),
                contentPadding = PaddingValues(horizontal = 6.dp, vertical = 10.dp)
            ) {
                Text(
                    text = stringResource(R.string.vip_scope_group_share).uppercase(),
                    maxLines = 1,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    fontSize = 12.sp,
                    fontWeight = if (!selectedApp) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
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
}
