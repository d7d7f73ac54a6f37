/*
 * Options for a text AI dialog; model selection and integral display default to on.
 */
package com.norbelia.total.utils

data class AGAiTextConfig(
    val title: String? = null,
    val defaultPrompt: String? = null,
    val presetChips: List<String>? = null,
    val allowModelSelect: Boolean = true,
    val showIntegral: Boolean = true,
)
