/*
 * The TTS settings the server gives.
 */
package com.norbelia.total.bean.tts

data class AGTTSConfigResponse(
    val enabled: Boolean = true
)
