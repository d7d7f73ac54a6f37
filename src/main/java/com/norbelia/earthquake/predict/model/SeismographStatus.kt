/*
 * Immutable snapshot of monitoring state, live readings, peak and counters; defaults describe an
 * idle monitor with a sensor present and a 20 Gal threshold.
 */
package com.norbelia.earthquake.predict.model

data class SeismographStatus(
    val isMonitoring: Boolean = false,
    val hasSensor: Boolean = true,
    val sensorName: String = "",
    val currentAx: Float = 0f,
    val currentAy: Float = 0f,
    val currentAz: Float = 0f,
    val currentPgaGal: Double = 0.0,
    val peakPgaGal: Double = 0.0,
    val thresholdGal: Double = 20.0,
    val soundAlertEnabled: Boolean = true,
    val triggerCount: Int = 0,
    val sampleCount: Int = 0,
    val isTriggeredNow: Boolean = false
)
