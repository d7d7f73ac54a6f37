/*
 * Shows the limits and fee of one withdrawal method: an optional red tip, the minimum and maximum
 * amount, and a row with the rate kept after the fee next to a figure derived from min_amount and
 * withdrawal_fee. Every value is only read from the WithDrawMethod passed in and formatted into
 * string resources with String.format, so the resource placeholders must match the order and count
 * of the arguments given.
 */
package com.norbelia.total.activity.integral.withdraw

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R
import com.norbelia.total.bean.WithDrawMethod
import com.norbelia.total.extension.roundToTwoDecimalPlaces
import com.norbelia.total.ui.SizeBox
import com.norbelia.total.ui.compose.AGText33
import com.norbelia.total.ui.compose.AGText66
import com.norbelia.total.ui.compose.AGTextRed

import java.math.RoundingMode
import java.text.DecimalFormat

import unnamed.CardModify

@Composable
fun BindingWithdrawCommon(method: WithDrawMethod) {
    CardModify({
        val decimalFormat = DecimalFormat("0.##").apply {
            roundingMode = RoundingMode.FLOOR
        }
        // isNullOrEmpty skips the tip for both null and an empty string, so no blank red line is
        // drawn.
        if (!method.tips.isNullOrEmpty()) {
            AGTextRed(
                method.tips,
                TextStyle(fontSize = 16.sp),
                Modifier.padding(top = 16.dp)
            )
        }

        AGText33(
            String.format(
                stringResource(R.string.max_withdraw_money),
                method.min_amount.toString(),
                method.max_amount.toString()
            ),
            TextStyle(fontSize = 16.sp),
            Modifier.padding(top = 16.dp)
        )

        Row(verticalAlignment = Alignment.CenterVertically) {
            AGText33(
                String.format(
                    stringResource(R.string.withdraw_rate),
                    (1.0f - method.withdrawal_fee).roundToTwoDecimalPlaces()
                ),
                TextStyle(fontSize = 16.sp),
                Modifier.padding(top = 16.dp)
            )
            SizeBox(15)
            AGText66(
                String.format(
                    stringResource(R.string.withdraw_rate_desc),
                    method.min_amount.toString(),
                    (method.min_amount * 1000 / (1.0f - method.withdrawal_fee)).toInt().toString()
                ),
                TextStyle(fontSize = 16.sp),
                Modifier.padding(top = 16.dp)
            )
        }
    })
}
