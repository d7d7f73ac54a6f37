/*
 * Builds Compose pieces for a membership purchase screen inside a Hilt-injected activity: a row of
 * payment channel cards, a two-button payment mode switch, and a card telling the user they
 * already hold permanent membership. The selectors keep no state of their own. The caller passes
 * the current channel number or mode string, receives the user's choice through a callback, and
 * recomposes with the new value.
 */
package com.norbelia.total.activity

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class VipOpenActivity : BaseComposeActivity() {
    /**
     * These strings are both what onPaymentModeChange emits and what paymentMode is compared
     * against, so callers must store exactly these values.
     */
    companion object {
        const val APP_PAY = "app"
        const val QR_PAY = "qr"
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

    @Composable
    private fun PermanentVipCard(@StringRes messageRes: Int = R.string.you_are_already_a_permanent_member) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {
            Row(modifier = Modifier.padding(16.dp)) {
                // With a null contentDescription, accessibility services skip the icon, and the
                // text beside it carries the meaning.
                Icon(
                    painter = painterResource(R.drawable.ic_baseline_bookmark_24),
                    contentDescription = null,
                    tint = MaterialTheme.colors.primary
                )
                Spacer(Modifier.width(8.dp))
                Text(text = stringResource(messageRes))
            }
        }
    }

}
