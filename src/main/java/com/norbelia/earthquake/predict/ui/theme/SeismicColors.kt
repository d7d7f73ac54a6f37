/*
 * Supplies the app's fixed palette: constant accent colors plus functions that pick a light or
 * dark variant from an isDark flag. Magnitude and RiskLevel values map to colors through when
 * branches. Each risk level has a matching foreground and container pair, so getRiskColor and
 * getRiskContainerColor are meant to be used together.
 */
package com.norbelia.earthquake.predict.ui.theme

import androidx.compose.ui.graphics.Color
import com.norbelia.earthquake.predict.model.RiskLevel

object SeismicColors {
    val amber: Color = Color(0xFFF59E0B)
    val amberDeep: Color = Color(0xFFD97706)
    val onAmber: Color = Color(0xFF1F1300)
    val skyAccent: Color = Color(0xFF38BDF8)
    val alertRed: Color = Color(0xFFEF4444)
    val infoDark: Color = Color(0xFF38BDF8)
    val infoLight: Color = Color(0xFF7DD3FC)
    val noticeDark: Color = Color(0xFFFBBF24)
    val safeDark: Color = Color(0xFF34D399)

    /**
     * Functions taking isDark return one of two fixed values and hold no state, so the current
     * theme must be passed on every call.
     */
    fun getBrandColor(isDark: Boolean): Color = Color(if (isDark) 0xFF2DD4BF else 0xFF0F766E)
    fun getSurfaceTint(isDark: Boolean): Color = Color(if (isDark) 0xFF0F2E2B else 0xFFCCFBF1)
    /** Fill of the paid-export button; deep enough in both themes for white content. */
    fun accent(isDark: Boolean): Color = if (isDark) amberDeep else Color(0xFFB45309)
    /**
     * Branches are checked top down with inclusive lower bounds, so 5.0 lands in the second band,
     * 4.9 in the third, and anything below 4.0 falls to else, including negative or NaN
     * magnitudes.
     */
    fun getMagnitudeColor(mag: Double, isDark: Boolean): Color = when {
        mag >= 6.0 -> if (isDark) Color(0xFF991B1B) else Color(0xFFB91C1C)
        mag >= 5.0 -> if (isDark) Color(0xFF9A3412) else Color(0xFFC2410C)
        mag >= 4.0 -> if (isDark) Color(0xFF92400E) else Color(0xFFB45309)
        else -> if (isDark) Color(0xFF065F46) else Color(0xFF047857)
    }

    fun getOnlineColor(isDark: Boolean): Color = Color(if (isDark) 0xFF0D9488 else 0xFF0F766E)
    fun getDeepSurface(isDark: Boolean): Color = Color(if (isDark) 0xFF0B1522 else 0xFF0E1D2F)

    /**
     * The when covers every RiskLevel without an else, so adding a level needs a new branch here
     * and in getRiskContainerColor.
     */
    fun getRiskColor(risk: RiskLevel, isDark: Boolean): Color = when (risk) {
        RiskLevel.DANGER -> if (isDark) Color(0xFFF87171) else Color(0xFFB91C1C)
        RiskLevel.WARN -> if (isDark) Color(0xFFFB923C) else Color(0xFFC2410C)
        RiskLevel.NOTICE -> if (isDark) Color(0xFFFBBF24) else Color(0xFFB45309)
        RiskLevel.SAFE -> if (isDark) Color(0xFF34D399) else Color(0xFF047857)
    }

    fun getRiskContainerColor(risk: RiskLevel, isDark: Boolean): Color = when (risk) {
        RiskLevel.DANGER -> if (isDark) Color(0xFF3B1418) else Color(0xFFFEE2E2)
        RiskLevel.WARN -> if (isDark) Color(0xFF3B1E10) else Color(0xFFFFEDD5)
        RiskLevel.NOTICE -> if (isDark) Color(0xFF36290E) else Color(0xFFFEF3C7)
        RiskLevel.SAFE -> if (isDark) Color(0xFF0D3326) else Color(0xFFD1FAE5)
    }

    fun getNoticeContainer(isDark: Boolean): Color = Color(if (isDark) 0xFF332409 else 0xFFFEF3C7)
    fun getNoticeColor(isDark: Boolean): Color = Color(if (isDark) 0xFFFBBF24 else 0xFFB45309)
}
