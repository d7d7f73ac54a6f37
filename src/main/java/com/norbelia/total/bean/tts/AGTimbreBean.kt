/*
 * The TTS voice list with the scenes and emotions its filters offer, and a string-resource lookup
 * through the shared app context that returns the fallback if anything throws.
 */
package com.norbelia.total.bean.tts

import com.norbelia.total.AGBase

/**
 * 读取字符串资源，读取失败时返回 fallback。
 */
private fun safeTtsStr(resId: Int, fallback: String = ""): String =
    try {
        AGBase.mContext.getString(resId)
    } catch (_: Throwable) {
        fallback
    }

/**
 * The voice list of the TTS page, with the scenes and emotions its filters offer.
 */
data class AGTimbreBean(
    val data: List<AGTimbreBaseBean> = emptyList()
) {
    val uniqueRecommendedScenes: List<String>
        get() = data.map { it.scene }.filter { it.isNotBlank() }.distinct()

    val uniqueEmotions: List<String>
        get() = data.flatMap { it.emotions.split(Regex("[/、,]")) }.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
}
