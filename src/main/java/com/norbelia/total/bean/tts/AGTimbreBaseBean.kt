/*
 * One TTS voice (timbre): its ids, name, scene, gender, type, emotions, rates, language and
 * preview; timbreName is the name shown for the selected voice, currentEmotions/currentRate the picks.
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
) {
    /** The emotion and sample rate picked for this voice on the voice page. */
    var currentEmotions: String? = null
    var currentRate: String? = null
}
