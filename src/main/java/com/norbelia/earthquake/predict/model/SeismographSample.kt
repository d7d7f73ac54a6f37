/*
 * Holds one seismograph reading: timestamp, clock text, three axis accelerations and PGA in Gal.
 */
package com.norbelia.earthquake.predict.model

data class SeismographSample(
    val timestampMs: Long,
    val clockText: String,
    val ax: Float,
    val ay: Float,
    val az: Float,
    /** Peak ground acceleration in Gal */
    val pgaGal: Double
)
