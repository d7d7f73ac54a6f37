package com.norbelia.total.utils

/**
 * AI 图像页面配置对象。
 */
data class AGAiImageConfig(
    /** 页面标题栏文字 */
    val title: String? = null,
    /** 输入框默认提示词 */
    val defaultPrompt: String? = null,
    /** 预设快捷示例词列表 */
    val presetChips: List<String>? = null,
    /** 是否允许用户切换生成模型 */
    val allowModelSelect: Boolean = true,
    /** 是否显示生成消耗积分 */
    val showIntegral: Boolean = true,
)
