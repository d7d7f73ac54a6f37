/*
 * Turns the TTS speed slider's argument (-2..2, 0 = normal) into the real speaking rate it stands
 * for, as the TTS server applies it (each step is 50 words a minute on a base of 175).
 */
package com.norbelia.total.utils

object SpeedConverter {
    fun argToReal(arg: Float): Float = 1f + arg * 50f / 175f
}
