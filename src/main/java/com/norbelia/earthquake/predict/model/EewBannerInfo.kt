package com.norbelia.earthquake.predict.model

/** 地震预警（EEW）告警条信息 */
data class EewBannerInfo(
    val eventId: String,
    val sourceTag: String,
    val hypoCenter: String,
    val magnitude: Double,
    val depthKm: Double,
    val maxIntensity: Double,
    val latitude: Double,
    val longitude: Double,
    val originTime: String,
    val reportTime: String,
    val reportNum: Int
)
