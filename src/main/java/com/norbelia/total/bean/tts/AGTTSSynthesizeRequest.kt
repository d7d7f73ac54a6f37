/*
 * Body of a TTS synthesis: the text, voice type, speed and volume.
 */
package com.norbelia.total.bean.tts

data class AGTTSSynthesizeRequest(
    val text: String,
    val voiceType: Int,
    val speed: Float = 0f,
    val volume: Float = 1f
)
