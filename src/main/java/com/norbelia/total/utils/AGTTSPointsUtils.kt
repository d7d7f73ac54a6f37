/*
 * Points rules of text to speech: one point per character, and free synthesis for a VIP while the
 * text stays within the VIP character limit (the same limit the TTS server applies).
 */
package com.norbelia.total.utils

object AGTTSPointsUtils {
    private const val POINTS_PER_CHAR = 1
    private const val VIP_FREE_CHAR_LIMIT = 300

    fun calculateTTSPoints(charCount: Int): Int = charCount.coerceAtLeast(0) * POINTS_PER_CHAR

    fun isVipFreeEligible(charCount: Int): Boolean = AGVipUtils.isVip() && charCount <= VIP_FREE_CHAR_LIMIT
}
