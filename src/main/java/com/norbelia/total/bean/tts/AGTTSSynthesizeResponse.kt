/*
 * Answer of a TTS synthesis: the URL of the audio.
 */
package com.norbelia.total.bean.tts

data class AGTTSSynthesizeResponse(
    val audioUrl: String? = null
)
