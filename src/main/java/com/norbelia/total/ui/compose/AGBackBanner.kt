/*
 * Supplies a full-screen layout with a back banner in two overloads, one taking a title string and
 * one taking a string resource. The resource overload resolves its title to text and forwards
 * everything to the string overload, which hands every argument to AGBackString unchanged. The
 * only difference in defaults is the banner row: the string overload uses bannerContentEnd, and
 * the resource overload uses bannerContentStart.
 */
package com.norbelia.total.ui.compose

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

/**
 * 带 Banner 的全屏布局（字符串标题版本）。
 *
 * @param title         标题文字
 * @param modifier      修饰符
 * @param actionContent 操作区内容，默认为结束布局
 * @param bannerHeight  Banner 高度（dp），null=默认高度
 * @param onBack        返回回调
 * @param enabledBack   是否启用返回键
 * @param content       主内容区域
 */
@Composable
fun AGBackBanner(
    title: String,
    modifier: Modifier = Modifier,
    actionContent: @Composable RowScope.() -> Unit = { bannerContentEnd() },
    bannerHeight: Int? = null,
    onBack: () -> Unit = {},
    enabledBack: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // The content lambda is wrapped in a new ColumnScope lambda rather than passed directly, and
    // every other argument is forwarded as received.
    AGBackString(
        title = title,
        rowContent = actionContent,
        onBack = onBack,
        interceptBack = enabledBack,
        columnContent = { content() },
        modifier = modifier
    )
}

/**
 * 带 Banner 的全屏布局（资源 ID 版本）。
 *
 * @param title         标题文字（字符串资源 ID）
 * @param modifier      修饰符
 * @param bannerHeight  Banner 高度（dp），null=默认高度
 * @param onBack        返回回调
 * @param enabledBack   是否启用返回键
 * @param content       主内容区域
 * @param bannerContent Banner 自定义内容
 */
@Composable
fun AGBackBanner(
    @StringRes title: Int,
    modifier: Modifier = Modifier,
    bannerHeight: Int? = null,
    onBack: () -> Unit = {},
    enabledBack: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
    bannerContent: @Composable RowScope.() -> Unit = { bannerContentStart() },
) {
    // stringResource is composable, so it must run here in the composition; it returns the text
    // for the resource ID.
    val id = stringResource(title)
    // bannerContent is forwarded as actionContent. Because bannerContent is the last parameter, a
    // trailing lambda at a call site binds to it, so callers must name content.
    AGBackBanner(
        title = id,
        modifier = modifier,
        actionContent = bannerContent,
        bannerHeight = bannerHeight,
        onBack = onBack,
        enabledBack = enabledBack,
        content = content
    )
}

/*
 * Two empty RowScope composables for a banner's start and end slots; neither draws anything.
 */

@Composable
fun androidx.compose.foundation.layout.RowScope.bannerContentStart() {
}

@Composable
fun androidx.compose.foundation.layout.RowScope.bannerContentEnd() {
}
