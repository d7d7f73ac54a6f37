/*
 * Answer of a TTS synthesis: the URL of the audio and the points left after it.
 */
package com.norbelia.total.bean.tts

data class AGTTSSynthesizeResponse(
    val audioUrl: String? = null,
    val remaining: Long? = null
)
