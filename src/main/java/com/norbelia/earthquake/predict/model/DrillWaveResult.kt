package com.norbelia.earthquake.predict.model

/** 演练模式下的地震波到时估算结果 */
data class DrillWaveResult(
    val magnitude: Double,
    val distanceKm: Double,
    val depthKm: Double,
    val hypocentralKm: Int,
    val pWaveSec: Double,
    val sWaveSec: Double,
    val warningLeadSec: Double,
    val estimatedIntensity: Double,
    val estimatedPgaGal: Double,
    val riskLevel: RiskLevel
)
