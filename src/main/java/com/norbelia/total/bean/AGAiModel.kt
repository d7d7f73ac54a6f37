/*
 * One AI chat model from the server's model list; AGAIModel is the same bean under the name one
 * screen uses.
 */
package com.norbelia.total.bean

data class AGAiModel(
    val id: String = "",
    val isVision: Boolean = false
)

typealias AGAIModel = AGAiModel
