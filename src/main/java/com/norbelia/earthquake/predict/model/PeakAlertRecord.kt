/*
 * Immutable holder for one alert: an id, clock text, pgaGal and thresholdGal.
 */
package com.norbelia.earthquake.predict.model

data class PeakAlertRecord(
    val id: String,
    val clockText: String,
    val pgaGal: Double,
    val thresholdGal: Double
)
