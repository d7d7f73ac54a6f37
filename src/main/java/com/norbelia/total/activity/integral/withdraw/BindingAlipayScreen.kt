/*
 * Collects an Alipay name and account in two text fields and hands both strings to onBind when the
 * button is pressed. Each field's text lives in its own remembered state, so it survives
 * recomposition. The callback reads the current values only at click time. Nothing is trimmed,
 * validated or cleared here, so empty strings can reach onBind.
 *
 * Holds small composables for the Alipay binding screen, each rendering one string resource
 * through AGTextWhite for the button body or AGText66 for the name and account field labels.
 */
package com.norbelia.total.activity.integral.withdraw

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.ui.COLOR_WITHDRAW_55C27D
import com.norbelia.total.ui.compose.AGText33
import com.norbelia.total.ui.compose.AGText66
import com.norbelia.total.ui.compose.AGTextWhite
import unnamed.CardModify

@Composable
fun BindingAlipayScreen(onBind: (String, String) -> Unit) {
    // Starts empty, and remember keeps the same state holder across recompositions; each keystroke
    // writes back through onValueChange, which is what lets the field show the typed text.
    val name = remember { mutableStateOf("") }
    val account = remember { mutableStateOf("") }
    CardModify({
        AGText33(
            R.string.bind_alipay,
            TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold),
            Modifier.padding(bottom = 16.dp)
        )

        TextField(
            value = name.value,
            onValueChange = { name.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.alipay_name_leave)) }
        )

        TextField(
            value = account.value,
            onValueChange = { account.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.alipay_account_leave)) }
        )

        Button(
            onClick = { onBind(name.value, account.value) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = COLOR_WITHDRAW_55C27D)
        ) {
            Text(stringResource(R.string.bind))
        }
    })
}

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
