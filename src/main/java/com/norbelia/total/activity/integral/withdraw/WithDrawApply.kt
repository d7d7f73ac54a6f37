/*
 * Provides text composables for the withdrawal application screen: a title, two gift-prefixed
 * promotional lines and an amount prompt. The title and prompt pass a 20 sp bold TextStyle to
 * AGTextWhite and AGText99. The promotional lines use Material3 Text with the theme's onSurface
 * color, so they follow light and dark schemes.
 *
 * Renders the withdrawal card for one payout method. It reads the current point balance from state
 * and compares it with the method's minimum amount converted to points. From that it shows either
 * a prompt to earn more through invites or an amount form. The form keeps its text in a remembered
 * TextFieldValue, clamps every edit into the allowed money range, and shows the matching point
 * cost. After the user confirms in a dialog, it passes the chosen amount to the caller's function.
 * The header button, the shortfall button and the footer row all open the same invite page.
 */
package com.norbelia.total.activity.integral.withdraw

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.WithDrawAccount
import com.norbelia.total.bean.WithDrawMethod
import com.norbelia.total.dialog.AGDialogUtils
import com.norbelia.total.extension.convertMoneyToPoints
import com.norbelia.total.ui.SizeBox
import com.norbelia.total.ui.compose.AGText33
import com.norbelia.total.ui.compose.AGText99
import com.norbelia.total.ui.compose.AGTextLink
import com.norbelia.total.ui.compose.AGTextWhite
import com.norbelia.total.utils.AGPageUtils
import unnamed.CardModify

/**
 * 提现申请页面标题
 */
@Composable
fun RowScope.withdrawTitle() {
    AGTextWhite(
        R.string.withdraw,
        style = androidx.compose.ui.text.TextStyle(
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        ),
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

/**
 * 提现申请页面邀请提示文本
 */
@Composable
fun RowScope.inviteTipText() {
    // The emoji is prepended at composition time, so the localized string from stringResource
    // carries no icon of its own.
    Text(
        text = "🎁 ${stringResource(R.string.earn_points_invite_tip)}",
        modifier = Modifier.padding(vertical = 4.dp),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * 提现申请页面赚取积分文本
 */
@Composable
fun RowScope.earnPointsText() {
    // Uses the same prefix as the invite tip but at 13 sp with no padding, making it the smaller
    // secondary line.
    Text(
        text = "🎁 ${stringResource(R.string.earn_points)}",
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * 提现申请页面输入金额提示
 */
@Composable
fun amountHintText() {
    AGText99(
        R.string.please_input_amount,
        style = androidx.compose.ui.text.TextStyle(
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        ),
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

/**
 * state supplies the point balance. function receives the money amount, and only after the user
 * confirms the withdrawal dialog.
 */
@Composable
fun WithDrawApply(
    account: WithDrawAccount,
    method: WithDrawMethod,
    activity: AGBaseActivity,
    state: MutableState<Long>,
    function: (Float) -> Unit
) {

    // Read during composition, so a change to state recomposes the card and the branch choice
    // below is made again.
    val points = state.value
    val minAmount = method.min_amount.toInt()
    val maxAmount = method.max_amount.toInt()
    // Point threshold for the branches below; while the balance is under it, the amount form is
    // never shown.
    val minPoints = method.convertMoneyToPoints(minAmount)

    val context = LocalContext.current
    // remember keeps the field across recompositions. It starts at the minimum amount with the
    // cursor after the last character, e.g. a minimum of 5 gives text "5" with the cursor at 1.
    val amount = remember {
        mutableStateOf(
            TextFieldValue(
                minAmount.toString(),
                TextRange(
                    minAmount.toString().length
                )
            )
        )
    }
    CardModify {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            AGText33(
                R.string.withdraw,
                style = TextStyle(
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                ),
                modifier = Modifier
                    .padding(vertical = 4.dp),
            )

            // Header button opens the invite page whatever the balance is.
            Button(
                onClick = {
                    AGPageUtils.openInvite(context)
                },
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                ),
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp),
            ) {
                inviteTipText()
            }
        }

        SizeBox(size = 10)

        Row(
            modifier = Modifier.padding(vertical = 4.dp)
        ) {
            AGText33(
                stringResource(R.string.integral_current),
                style = TextStyle(
                    fontSize = 14.sp
                ),
            )

            AGText33(
                " $points",
                style = TextStyle(
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            )
        }

        SizeBox(size = 10)

        // Three outcomes: a balance below minPoints shows the shortfall message; otherwise a
        // positive balance shows the form; a zero or negative balance that still meets minPoints
        // renders nothing in this part.
        if (points < minPoints) {
            // String.format fills the resource's placeholder with minPoints, so the message states
            // the balance required.
            AGText33(
                String.format(
                    stringResource(R.string.no_enough_integral),
                    minPoints
                ),
                style = TextStyle(
                    fontSize = 14.sp,

                    ),
                modifier = Modifier.padding(vertical = 8.dp),
            )


            // Full-width action leading to the invite page, the only action offered in this
            // branch.
            Button(
                onClick = {
                    AGPageUtils.openInvite(context)
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                )
            ) {
                earnPointsText()
            }
        } else if (points > 0) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The cap shown is the balance divided by 1000, truncated, then limited to
                // maxAmount; e.g. 23500 points gives 23, and with a maxAmount of 20 the label
                // shows 20.
                AGText33(
                    String.format(
                        stringResource(R.string.withdraw_max_current),
                        (points / 1000).toInt().coerceAtMost(maxAmount).toString()
                    ),
                    style = TextStyle(
                        fontSize = 14.sp,
                    ),
                    modifier = Modifier.padding(vertical = 8.dp),
                )

                // Fills the field with the same capped value as the label and puts the cursor at
                // its end. Setting the state directly skips onValueChange, so minAmount is not
                // applied here.
                AGTextLink(
                    stringResource(R.string.withdraw_all),
                    style = TextStyle(
                        fontSize = 14.sp,
                    ),
                    function = {
                        amount.value = TextFieldValue(
                            (points / 1000).toInt().coerceAtMost(maxAmount).toString(),
                            TextRange(
                                (points / 1000).toInt().coerceAtMost(maxAmount).toString().length
                            )
                        )
                    },
                    modifier = Modifier.padding(vertical = 8.dp),
                )
            }

            SizeBox(size = 10)

            // Each edit is parsed as an integer and capped at currentMaxValue, which is raised to
            // at least minAmount. Example: with min 5, max 50 and 23500 points the cap is 23, so
            // typing 40 becomes 23, while a first keystroke of 1 stays 1 so that 12 can be typed.
            // The button below stays disabled while the amount is under minAmount.
            OutlinedTextField(
                value = amount.value,
                onValueChange = {
                    val value = it.text
                    val intValue = value.toIntOrNull()
                    if (intValue == null) {
                        // Text that is not a whole number, such as an emptied field, a decimal
                        // point or a lone minus sign, clears the field instead of keeping the
                        // rejected input.
                        amount.value = TextFieldValue("", TextRange(0))
                        // Returns before the clamp so the cleared value is what stays in the
                        // field.
                        return@OutlinedTextField
                    }

                    // Current Max Value
                    val currentMaxValue = maxAmount.coerceAtMost(
                        (points / 1000).toInt()
                    ).coerceAtLeast(minAmount)
                    val newValue = intValue.coerceAtMost(currentMaxValue).toString()
                    amount.value = TextFieldValue(newValue, TextRange(newValue.length))
                },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    amountHintText()
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                )
            )

            SizeBox(size = 5)

            // Blank or unparsable text counts as 0, so the point cost shows zero while the field
            // is empty.
            val amountValue = amount.value.text.toFloatOrNull() ?: 0f

            // Point cost of the typed money amount, using the same conversion that produced
            // minPoints.
            val amountInPoints = method.convertMoneyToPoints(amountValue)

            AGText33(
                String.format(
                    stringResource(R.string.amount_of_points),
                    amountInPoints
                ),
                style = TextStyle(
                    fontSize = 14.sp,
                ),
                modifier = Modifier.padding(vertical = 8.dp),
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Parsed again for the button. The click lambda captures this value from the current
            // composition, so the dialog and the callback use the amount the field held when the
            // card was last composed.
            val amountFValue = amount.value.text.toFloatOrNull() ?: 0f

            // Opens a confirmation dialog showing the point total and the money amount; function
            // runs only through the dialog's callBack. The button stays disabled while the parsed
            // amount is 0, for example when the field is empty, or below minAmount.
            Button(
                onClick = {
                    AGDialogUtils.withDrawDialog(
                        context = context,
                        integral = method.convertMoneyToPoints(amountFValue),
                        price = amountFValue,
                        onConfirm = {
                            function(amountFValue)
                        }
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = amountFValue > 0f && amountFValue >= minAmount,
            ) {
                withdrawTitle()
            }

            Spacer(modifier = Modifier.height(12.dp))

            // The whole footer row is clickable and opens the invite page, as the header and
            // shortfall buttons do.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        AGPageUtils.openInvite(context)
                    }
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The escaped surrogate pair forms one character shown before the localized tip
                // text.
                Text(
                    text = "\uD83C\uDF81 ${stringResource(R.string.earn_points_invite_tip)}",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
