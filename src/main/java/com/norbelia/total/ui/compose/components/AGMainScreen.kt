/*
 * Builds a main screen shell in Compose: a themed Scaffold with a top bar showing a
 * caller-supplied title, a fixed row of shortcut buttons, the caller's own actions, and a column
 * holding the caller's content. The first overload does all the layout, and the second only fills
 * in the title with the app's name and forwards to it. The first casts LocalContext to
 * FragmentActivity, so either overload must be hosted by a FragmentActivity or the cast throws
 * ClassCastException. Every button hands that activity to a page utility when tapped.
 */
package com.norbelia.total.ui.compose.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowOutward
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.HdrAuto
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.compose.AGTrackScreen
import com.norbelia.total.utils.AGPageUtils
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.DeviceUtils

/**
 * 通用主屏幕组件
 *
 * 提供一个带顶部栏的 Scaffold，中间为自定义内容容器。
 *
 * @param content 中间内容区域的可组合内容，接收一个 ColumnScope 参数用于布局
 * @param title TopAppBar 的标题内容
 * @param floatingActionButton 右下角的浮动操作按钮（FAB）
 * @param actions TopAppBar 的右侧操作按钮内容
 */
@Composable
fun AGMainScreen(
    content: @Composable ColumnScope.() -> Unit,
    title: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
) {
    // 获取当前上下文
    val context = LocalContext.current as FragmentActivity
    // 页面追踪
    AGTrackScreen("MainScreen", "首页大厅")
    // Colors are read inside the AGThemeCompose block so they come from the theme it supplies, not
    // from any theme outside this screen.
    AGThemeCompose {
        // 根据明暗主题选择顶部栏颜色
        val isLight = MaterialTheme.colors.isLight
        // A light theme pairs primary with onPrimary, and a dark theme pairs surface with
        // onSurface, so the bar color and its content color always switch together.
        val barColor = if (isLight) MaterialTheme.colors.primary else MaterialTheme.colors.surface
        // 获取当前主题的内容颜色
        val contentColor = if (isLight) MaterialTheme.colors.onPrimary else MaterialTheme.colors.onSurface
        // The safeDrawing padding on the Scaffold insets the whole screen, including the top bar,
        // FAB and background. Inner windowInsetsPadding calls only add the part of their insets
        // that this one has not already consumed.
        Scaffold(
            modifier = Modifier.windowInsetsPadding(
                WindowInsets.safeDrawing
            ),
            topBar = {
                Surface(
                    color = barColor,
                    elevation = 4.dp  // 添加轻微的阴影
                ) {
                    // The bar is transparent with zero elevation so the enclosing Surface alone
                    // supplies the color and the 4 dp shadow.
                    TopAppBar(
                        backgroundColor = Color.Transparent,  // 设置透明背景以显示 Surface 的颜色
                        contentColor = contentColor,
                        elevation = 0.dp,
                        modifier = Modifier.windowInsetsPadding(
                            WindowInsets.statusBars
                        ),
                        title = {
                            // 设置标题颜色
                            CompositionLocalProvider(
                                LocalContentColor provides contentColor
                            ) {
                                // The caller's title runs with Material 3's LocalContentColor set
                                // to contentColor, in addition to the contentColor that TopAppBar
                                // itself provides.
                                title()
                            }
                        },
                        actions = {
                            // 设置按钮颜色
                            CompositionLocalProvider(
                                LocalContentColor provides contentColor
                            ) {
                                // The VIP and AI buttons appear only while the matching AnGuo
                                // flags are true when this block composes. The VIP button is drawn
                                // as a bold letter instead of an icon.
                                if (AnGuo.isShowVip()) {
                                    IconButton(onClick = {
                                        AGSettingPageUtils.openVip(context)
                                    }) {
                                        Text(text = "V", fontWeight = FontWeight.Bold)
                                    }
                                }
                                if (AnGuo.isShowAi()) {
                                    IconButton(onClick = {
                                        AGPageUtils.openAI(context)
                                    }) {
                                        Icon(
                                            imageVector = Icons.Default.SmartToy,
                                            contentDescription = "AI"
                                        )
                                    }
                                }

                                // The gift and about buttons are always shown, whatever the flags.
                                IconButton(onClick = {
                                    AGSettingPageUtils.gift(context)
                                }) {
                                    Icon(
                                        imageVector = Icons.Filled.CardGiftcard,
                                        contentDescription = "CardGiftcard"
                                    )
                                }

                                IconButton(onClick = {
                                    AGSettingPageUtils.openAbout(context)
                                }) {
                                    Icon(
                                        imageVector = Icons.Filled.AccountCircle,
                                        contentDescription = "AboutIcon"
                                    )
                                }
                                // Caller actions are placed after the built-in buttons, so they
                                // sit at the right end of the bar.
                                actions()
                            }
                        }
                    )
                }
            },
            floatingActionButton = floatingActionButton,
            backgroundColor = MaterialTheme.colors.background,
        ) { paddingValues ->
            // 使用 Column 作为内容容器，应用 paddingValues
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .windowInsetsPadding(
                        WindowInsets.navigationBars
                    ),
                verticalArrangement = Arrangement.Top
            ) {
                // Content gets the Scaffold's padding for the top bar, then whatever
                // navigation-bar inset is not already consumed, and is stacked from the top of a
                // full-size column.
                content()
            }
        }
    }
}

/**
 * Convenience overload for screens that need neither a custom title nor extra actions. Passing
 * either of those selects the full overload instead.
 */
@Composable
fun AGMainScreen(
    content: @Composable ColumnScope.() -> Unit,
    floatingActionButton: @Composable () -> Unit = {},
) {
    // Only a plain Context is needed here to look up the app name, but the forwarded call still
    // casts it to FragmentActivity.
    val context: Context = LocalContext.current
    // The TextStyle's explicit color is the content color the bar provides, so the title
    // matches the bar in both light and dark themes.
    AGMainScreen(
        content = content,
        title = {
            // 以应用名作为标题
            Text(
                text = DeviceUtils.getAppName(context),
                textAlign = TextAlign.Center,
                style = TextStyle(
                    color = LocalContentColor.current,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                ),
            )
        },
        floatingActionButton = floatingActionButton,
    )
}

/*
 * Supplies small composables for screen slots: icons whose accessibility descriptions come from
 * string resources, a fixed "VIP" text, and several empty bodies that draw nothing. A caller can
 * pass an empty body to fill a required composable slot with nothing visible.
 */

@Composable
fun emptyPlaceholder() {}

@Composable
fun myAccountIcon() {
    Icon(
        imageVector = Icons.Filled.ArrowOutward,
        contentDescription = stringResource(R.string.my_account)
    )
}

@Composable
fun aiAssistantIcon() {
    Icon(
        imageVector = Icons.Filled.HdrAuto,
        contentDescription = stringResource(R.string.ai_assistant)
    )
}

/**
 * The scope parameter is never read, so this call emits nothing, like the other empty bodies.
 */
@Composable
fun emptyRowContent(scope: RowScope) {}

@Composable
fun emptyContent() {}

@Composable
fun emptyBlock() {}

@Composable
fun vipText() {
    Text(text = "VIP")
}

@Composable
fun recommendedIcon() {
    Icon(
        imageVector = Icons.Filled.Home,
        contentDescription = stringResource(R.string.recommended_for_you)
    )
}
