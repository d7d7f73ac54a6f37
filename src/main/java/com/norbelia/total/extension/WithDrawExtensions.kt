/*
 * Number helpers of the withdraw screens: the point cost of a money amount for one withdrawal
 * method (the same amount × 1000 / (1 − withdrawal_fee) that BindingWithdrawCommon shows as the rate
 * example), and rounding of a rate to two decimals for display.
 */
package com.norbelia.total.extension

import com.norbelia.total.bean.WithDrawMethod
import java.math.BigDecimal
import java.math.RoundingMode

/** Points that withdrawing [amount] (money) costs with this method. */
fun WithDrawMethod.convertMoneyToPoints(amount: Number): Int =
    (amount.toFloat() * 1000 / (1.0f - withdrawal_fee)).toInt()

/** This value rounded half-up to two decimal places, e.g. 0.899999 → 0.9. */
fun Float.roundToTwoDecimalPlaces(): Float =
    BigDecimal(toString()).setScale(2, RoundingMode.HALF_UP).toFloat()
