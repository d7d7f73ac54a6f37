/*
 * Holds small composables for the Alipay binding screen, each rendering one string resource
 * through AGTextWhite for the button body or AGText66 for the name and account field labels.
 */
package com.norbelia.total.activity.integral.withdraw

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.norbelia.total.R
import com.norbelia.total.ui.compose.AGText66
import com.norbelia.total.ui.compose.AGTextWhite

/**
 * 绑定支付宝页面按钮内容
 */
@Composable
fun RowScope.bindButtonContent() {
    // As a RowScope extension, this can only be called inside a Row-scoped slot, such as a
    // Material button's content lambda.
    AGTextWhite(
        R.string.bind
    )
}

/**
 * 绑定支付宝页面支付宝姓名标签
 */
@Composable
fun alipayNameLabel() {
    AGText66(
        R.string.alipay_name
    )
}

/**
 * 绑定支付宝页面支付宝账号标签
 */
@Composable
fun alipayAccountLabel() {
    AGText66(
        R.string.alipay_account
    )
}
