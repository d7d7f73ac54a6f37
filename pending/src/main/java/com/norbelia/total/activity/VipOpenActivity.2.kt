/*
 * A VIP-purchase screen built from private Compose pieces: a two-way scope switcher, a card that
 * explains which features are free for VIPs and which cost points, and a two-way payment-mode
 * selector. The switcher and the selector are stateless: each takes the current value as a string
 * and reports a new choice through a callback, so the caller must store the choice and pass it
 * back in. The chosen payment mode lives in paymentModeState. onUserInfoUpdated reads that mode
 * after a user-info update to decide whether to go on paying. The card's agreement link leads to
 * openFullAgreement.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import com.norbelia.total.bean.OmniVipInfoResponse

import dagger.hilt.android.AndroidEntryPoint

/**
 * VIP开通界面
 */
@AndroidEntryPoint
class VipOpenActivity : Hilt_VipOpenActivity() {

    /**
     * Holds the payment mode as a plain string and starts as "app". PaymentModeSelector only emits
     * "app" or "qr". Because this is Compose state, composables that read it recompose when it
     * changes.
     */
    private val paymentModeState: MutableState<String> = mutableStateOf("app")

    /** 用户信息更新后刷新用户信息，扫码支付模式下继续支付 */
    private val onUserInfoUpdated: (AGV2UserInfo) -> Unit = { _ ->
        mAGUserViewModel.getUserInfo()
        if (paymentModeState.value == "qr") {
            // Payment resumes automatically only in "qr" mode. In "app" mode, or for any other
            // string, the update only refreshes the user info.
            payForReal()
        }
    }

    /**
     * Selection is decided by string equality. A currentScope other than "all" or "current" leaves
     * both buttons unselected.
     */
    @Composable
    private fun VipScopeSwitcher(
        currentScope: String,
        onScopeSelected: (String) -> Unit
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f, fill = false) gives each button an equal share of the row but lets it
            // stay narrower than that share, so short labels do not stretch.
            ScopeButton(
                isSelected = currentScope == "all",
                onClick = { onScopeSelected("all") },
                modifier = Modifier.weight(1f, fill = false)
            ) {
                Text(
                    text = stringResource(R.string.ag_common_all_apps)
                )
            }
            ScopeButton(
                isSelected = currentScope == "current",
                onClick = { onScopeSelected("current") },
                modifier = Modifier.weight(1f, fill = false)
            ) {
                Text(stringResource(R.string.ag_common_current_only))
            }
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

    @Composable
    private fun PaymentModeSelector(
        currentMode: String,
        onModeSelected: (String) -> Unit
    ) {
        Surface(shape = RoundedCornerShape(12.dp)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(6.dp)
            ) {
                // Only the exact string "app" selects the first button. Any other mode, including
                // "qr", highlights the second one.
                val isApp = currentMode == "app"
                // Zero elevation in every state and a transparent background when unselected make
                // the two buttons look like flat segments of a single control.
                Button(
                    onClick = { onModeSelected("app") },
                    modifier = Modifier.weight(1f),
                    elevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = if (isApp) MaterialTheme.colors.primary else Color.Transparent,
                        contentColor = if (isApp) MaterialTheme.colors.onPrimary else MaterialTheme.colors.onSurface
                    )
                ) {
                    Text(
                        text = "应用支付",
                        fontWeight = if (isApp) FontWeight.SemiBold else FontWeight.Normal
                    )
                }
                Button(
                    onClick = { onModeSelected("qr") },
                    modifier = Modifier.weight(1f),
                    elevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = if (!isApp) MaterialTheme.colors.primary else Color.Transparent,
                        contentColor = if (!isApp) MaterialTheme.colors.onPrimary else MaterialTheme.colors.onSurface
                    )
                ) {
                    Text(
                        text = "扫码支付",
                        fontWeight = if (!isApp) FontWeight.SemiBold else FontWeight.Normal
                    )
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

}
