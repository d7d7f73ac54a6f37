/*
 * Immutable description of one earthquake from a QuakeSource: magnitude, depth, coordinates, text
 * times, a millisecond timestamp, maximum intensity and review status.
 */
package com.norbelia.earthquake.predict.model

data class QuakeEvent(
    val id: String,
    val eventId: String,
    val source: QuakeSource,
    val location: String,
    val magnitude: Double,
    val depthKm: Double,
    val latitude: Double,
    val longitude: Double,
    val timeText: String,
    val reportTime: String,
    val timestampMs: Long,
    val maxIntensity: Double,
    val isReviewed: Boolean
)
