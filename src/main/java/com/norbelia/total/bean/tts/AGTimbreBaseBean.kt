/*
 * One TTS voice (timbre): its ids, name, scene, gender, type, emotions, rates, language and
 * preview; timbreName is the name shown for the selected voice.
 */
package com.norbelia.total.bean.tts

data class AGTimbreBaseBean(
    val id: Int = 0,
    val timbreId: Long = 0,
    val name: String = "",
    val scene: String = "",
    val gender: String = "",
    val timbreType: String = "",
    val emotions: String = "",
    val rate: String = "",
    val language: String = "",
    val previewUrl: String? = null,
    var timbreName: String = ""
)
