/*
 * Immutable result for one CitySpot: distances, P- and S-wave times, warning lead, estimated
 * shaking and a RiskLevel.
 */
package com.norbelia.earthquake.predict.model

data class QuakeCityImpact(
    val city: CitySpot,
    val distanceKm: Int,
    val hypocentralKm: Int,
    val pWaveSec: Double,
    val sWaveSec: Double,
    val warningLeadSec: Double,
    val estimatedIntensity: Double,
    val estimatedPgaGal: Double,
    val riskLevel: RiskLevel
)
