package com.norbelia.total.activity.integral.withdraw

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.norbelia.total.R
import com.norbelia.total.ui.compose.AGTextWhite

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
