/*
 * The withdraw screen's prompt for users who have not signed in with a phone: a card that asks them
 * to bind a phone and a login button whose tap is handed to the caller, plus that button's label.
 */
package com.norbelia.total.activity.integral.withdraw

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable
import com.norbelia.total.R
import com.norbelia.total.ui.compose.AGText33
import com.norbelia.total.ui.compose.AGTextWhite
import unnamed.CardModify

/**
 * 提现页面绑定手机：onClick runs when the login button is tapped
 */
@Composable
fun WithDrawBindPhone(onClick: () -> Unit) {
    CardModify {
        AGText33(R.string.bind_phone, modifier = Modifier.padding(vertical = 8.dp))
        Button(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            loginButtonContent()
        }
    }
}

/**
 * 绑定手机页面登录按钮内容
 */
@Composable
fun RowScope.loginButtonContent() {
    // Renders the phone-binding screen's login button label; being a RowScope extension, it
    // compiles only inside a Row-scoped slot.
    AGTextWhite(
        R.string.login
    )
}
