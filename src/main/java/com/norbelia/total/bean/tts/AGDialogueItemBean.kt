/*
 * One line of a TTS dialogue: role, voice, text, speed, volume, the pause after it and the
 * synthesized audio once made.
 */
package com.norbelia.total.bean.tts

import androidx.compose.ui.text.input.TextFieldValue

data class AGDialogueItemBean(
    val roleName: String,
    val timbre: AGTimbreBaseBean? = null,
    val text: TextFieldValue = TextFieldValue(""),
    val speed: Float = 0f,
    val volume: Float = 5f,
    val pauseDuration: Float = 0.5f,
    var audioUrl: String? = null
)
