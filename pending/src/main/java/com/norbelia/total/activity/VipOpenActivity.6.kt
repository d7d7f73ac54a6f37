/*
 * Builds the scrollable Compose body of the VIP purchase screen from state holders that the
 * activity passes in. Two flags decide the layout. isOmniMode takes plans and privileges from
 * omniVipInfoState instead of the regular packages in AdminParams, and isPermanentVip replaces the
 * whole purchase block with a single notice. Clicks and selections are not handled here: each one
 * is forwarded to an on… method of the activity, and the next recomposition reflects whatever
 * those methods write into the MutableState holders.
 */
package com.norbelia.total.activity

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.OmniVipInfoResponse
import com.norbelia.total.ui.getAccessibleAccentColor
import com.norbelia.total.utils.AGVipUtils
import com.norbelia.total.utils.UmUtils

import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt injects this activity's dependencies, and the Hilt_VipOpenActivity superclass is the base
 * that this annotation requires.
 */
@AndroidEntryPoint
class VipOpenActivity : Hilt_VipOpenActivity() {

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
        qrCodeState: MutableState<String>,
        isLoading: Boolean,
        agreeProtocolState: MutableState<Boolean>,
        paddingValues: PaddingValues,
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
                VipScopeSwitcher(vipScopeState.value) { onVipScopeChanged(it) }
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
                        ) { onOmniPackageSelected(it) }
                    }
                } else if (params != null) {
                    // If params is null outside omni mode, no package selector appears, but the
                    // payment mode selector and the buy button below still do.
                    VipPackageSelector(params, selectedVipPackageState.value) { onVipPackageSelected(it) }
                    // Uses the same null-or-enabled rule as the scope switcher, so the upgrade
                    // callout also shows before the omni info has loaded.
                    if (omniVipInfoState.value == null || omniVipInfoState.value?.enabled == true) {
                        Spacer(Modifier.height(12.dp))
                        OmniUpgradeCalloutCard(omniVipInfoState.value) { onOmniUpgradeClick() }
                    }
                }

                Spacer(Modifier.height(14.dp))
                PaymentModeSelector(paymentModeState.value) { onPaymentModeChanged(it) }
                Spacer(Modifier.height(14.dp))

                // The selector is omitted only when both channels are unavailable. Both flags are
                // passed on along with the current channel.
                if (primaryChannelAvailable || secondaryChannelAvailable) {
                    PaymentChannelSelector(
                        paymentChannelState.value,
                        primaryChannelAvailable,
                        secondaryChannelAvailable,
                    ) { onPaymentChannelChanged(it) }
                    Spacer(Modifier.height(14.dp))
                }

                // This is an exact match on "qr". Any other mode string, including an empty one,
                // falls through to the buy button.
                if (paymentModeState.value == "qr") {
                    // The four lambdas are positional, in the order refresh, expired, dismiss,
                    // success. onQrDismiss receives the qrBitmapState holder rather than its
                    // bitmap, so it can write to it.
                    QRCodePaymentSection(
                        userInfoState.value,
                        qrBitmapState.value,
                        qrCodeState.value,
                        paymentChannelState.value,
                        { onQrRefresh() },
                        { onQrExpired() },
                        { onQrDismiss(qrBitmapState) },
                        { onQrSuccess() },
                    )
                } else {
                    Button(
                        onClick = { onBuyClick() },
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
                        // onBuyClick either way.
                        BuyButtonContent(isLoading)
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
                                .clickable { onInviteFriendClick() }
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
                            .clickable { onIntegralExchangeClick(vipScopeState) }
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
                        onClick = { onMatrixLinkClick(matrixUrl) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                    ) {
                        Text(text = matrixLinkText)
                    }
                }
            }

            Spacer(Modifier.height(10.dp))
            // Toggling the checkbox goes to onTermsChecked. Tapping the row goes to
            // onTermsRowClick with the mode and the omni holder, so the handler can choose which
            // terms apply.
            TermsAgreementRow(
                agreeProtocolState.value,
                { onTermsChecked(it) },
                { onTermsRowClick(isOmniMode, omniVipInfoState) },
            )
            Spacer(Modifier.height(10.dp))

            // clip runs before clickable so the ripple stays inside the same 14 dp rounded shape
            // that the Card draws.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .clickable { onFooterCardClick() },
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
}
