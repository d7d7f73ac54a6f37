package com.norbelia.total.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 广告横幅占位组件，当前不渲染任何内容。
 *
 * @param modifier Compose 修饰符
 * @param index    广告位索引
 */
@Composable
fun AGBannerAd(
    modifier: Modifier = Modifier,
    index: Int = 0
) {
}
