/*
 * Provides a themed full-screen column that applies system-bar insets. AGFull only forwards its
 * arguments to AGFullString, which builds the column inside AGThemeCompose.
 */
package com.norbelia.total.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.norbelia.total.ui.compose.components.AGThemeCompose

/**
 * 全屏布局容器。
 * 填充整个屏幕。
 *
 * @param content  子内容
 * @param modifier 修饰符
 */
@Composable
fun AGFull(
    content: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier
) {
    // The arguments are passed positionally and in the same order as AGFullString declares them.
    AGFullString(content, modifier)
}


/**
 * 全屏布局容器（内部实现）。
 * 使用 [Column] 填充全屏，仅应用系统栏 inset 内边距，不设置内部内容区域。
 */
@Composable
fun AGFullString(
    content: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier
) {
    AGThemeCompose {
        val context = LocalContext.current

        // Modifier order matters here: the background is drawn before windowInsetsPadding, so it
        // fills the area under the system bars while the content is inset. MaterialTheme is read
        // inside AGThemeCompose.
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .windowInsetsPadding(WindowInsets.systemBars),
            content = content
        )
    }
}
