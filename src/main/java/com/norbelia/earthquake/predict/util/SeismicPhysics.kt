/*
 * Turns an earthquake's magnitude, depth and epicentre into per-city travel times, shaking
 * intensity, peak acceleration and risk level. It also formats those results, plus accelerometer
 * samples, into text reports, alert messages and CSV exports. computeCityImpact and
 * computeDrillWave share one pipeline: distance, then hypocentral distance, then P/S times, then
 * estimateIntensity, then estimatePga, then a risk level. The report builders call
 * computeCityImpact and the label helpers, so changing a threshold here changes every report and
 * alert. The object holds no state, and all numbers are formatted with Locale.US so decimals
 * always use a dot.
 */
package com.norbelia.earthquake.predict.util

import android.content.Context
import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.data.PresetCities
import com.norbelia.earthquake.predict.model.CitySpot
import com.norbelia.earthquake.predict.model.DrillWaveResult
import com.norbelia.earthquake.predict.model.QuakeCityImpact
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.model.RiskLevel
import com.norbelia.earthquake.predict.model.SeismographSample
import com.norbelia.earthquake.predict.model.SeismographStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

object SeismicPhysics {

    /**
     * Returns the string resource for an intensity band, checking the highest threshold first. For
     * example, 3.5 returns R.string.o and 2.19 falls through to R.string.m. The thresholds match
     * those in classifyRisk and computeDrillWave.
     */
    fun intensityLabelRes(intensity: Double): Int = when {
        intensity >= 5.0 -> R.string.p
        intensity >= 3.5 -> R.string.o
        intensity >= 2.2 -> R.string.n
        else -> R.string.m
    }

    /**
     * Initial great-circle bearing from point 1 to point 2, in radians in the range -π to π. The
     * value is neither converted to degrees nor normalised to 0..2π, so callers must do that
     * themselves.
     */
    fun bearing(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val l1 = Math.toRadians(lat1)
        val l2 = Math.toRadians(lat2)
        val dLon = Math.toRadians(lon2 - lon1)
        val y = sin(dLon) * cos(l2)
        val x = cos(l1) * sin(l2) - sin(l1) * cos(l2) * cos(dLon)
        // atan2(y, x) puts north at zero, with positive values clockwise toward east.
        return atan2(y, x)
    }

    /**
     * Builds a plain-text report for one quake. Impacts are printed in the order given and
     * numbered from 1, so the caller decides the sort order.
     */
    fun buildQuakeReport(context: Context, quake: QuakeEvent, impacts: List<QuakeCityImpact>): String = buildString {
        appendLine("========================================")
        appendLine(context.getString(R.string.T1))
        appendLine("========================================")
        appendLine("${context.getString(R.string.O1)}: ${formatTimestamp()}")
        appendLine("${context.getString(R.string.N1)}: ${quake.eventId}")
        // The source code is upper-cased with Locale.US, so the result does not change with the
        // device's locale rules.
        appendLine("${context.getString(R.string.R1)}: ${quake.source.code.uppercase(Locale.US)}")
        appendLine("${context.getString(R.string.M1)}: ${quake.location}")
        appendLine("${context.getString(R.string.P1)}: M${String.format(Locale.US, "%.1f", quake.magnitude)}")
        appendLine("${context.getString(R.string.L1)}: ${quake.depthKm.roundToInt()} km")
        appendLine("${context.getString(R.string.S1)}: ${quake.timeText}")
        appendLine("${context.getString(R.string.K1)}: ${formatCoordinates(quake.latitude, quake.longitude)}")
        appendLine("${context.getString(R.string.Q1)}: I\u2248${String.format(Locale.US, "%.1f", quake.maxIntensity)}")
        appendLine()
        appendLine("--- ${context.getString(R.string.U1)} ---")
        // Each impact line shows rounded distance, P and S times, the S−P lead (Δ), intensity, PGA
        // and risk. A second indented line describes the intensity band.
        impacts.forEachIndexed { idx, impact ->
            val cityLabel = PresetCities.formatCityLabel(context, impact.city)
            val riskLabel = context.getString(riskLabelRes(impact.riskLevel))
            appendLine(
                "[${idx + 1}] $cityLabel | ${impact.distanceKm} km | " +
                    "P:${String.format(Locale.US, "%.1f", impact.pWaveSec)}s / " +
                    "S:${String.format(Locale.US, "%.1f", impact.sWaveSec)}s " +
                    "(\u0394${String.format(Locale.US, "%.1f", impact.warningLeadSec)}s) | " +
                    "I\u2248${String.format(Locale.US, "%.1f", impact.estimatedIntensity)} | " +
                    "${String.format(Locale.US, "%.1f", impact.estimatedPgaGal)} gal | $riskLabel"
            )
            appendLine("    ${context.getString(intensityLabelRes(impact.estimatedIntensity))}")
        }
        appendLine()
        appendLine("--- ${context.getString(R.string.V1)} ---")
        appendLine(context.getString(R.string.a2))
    }

    /**
     * Builds a per-city summary against at most the first 15 quakes of the list as passed in. The
     * "latest" meaning therefore depends on the caller's ordering.
     */
    fun buildCityReport(context: Context, cities: List<CitySpot>, quakes: List<QuakeEvent>): String = buildString {
        appendLine("========================================")
        appendLine(context.getString(R.string.x))
        appendLine("========================================")
        appendLine("${context.getString(R.string.O1)}: ${formatTimestamp()}")
        appendLine("${context.getString(R.string.w)}: ${cities.size}")
        appendLine("${context.getString(R.string.z)}: ${quakes.size}")
        appendLine()
        // The limit of 15 caps the work per city, since each quake is run through
        // computeCityImpact for every city.
        val recentQuakes = quakes.take(15)
        cities.forEachIndexed { idx, city ->
            appendLine("[${idx + 1}] ${PresetCities.formatCityLabel(context, city)} (${formatCoordinates(city.latitude, city.longitude)})")
            appendLine("    ${context.getString(R.string.P0, String.format(Locale.US, "%.1f", city.alertMinMag), city.alertRadiusKm)}")
            // With no quakes, only a placeholder line is written for each city, so the impact
            // lines are skipped.
            if (recentQuakes.isEmpty()) {
                appendLine("    ${context.getString(R.string.y)}")
            } else {
                val impacts = recentQuakes.map { it to computeCityImpact(it, city) }
                // maxByOrNull keeps the first quake on ties. It is never null here because
                // recentQuakes is non-empty.
                val topImpact = impacts.maxByOrNull { it.second.estimatedIntensity }
                // distanceKm is already a rounded Int, so two quakes within half a kilometre tie
                // and the earlier one wins.
                val nearest = impacts.minByOrNull { it.second.distanceKm }
                // Counts quakes that meet the city's raw thresholds (magnitude ≥ alertMinMag and
                // distance ≤ alertRadiusKm), independent of the computed risk level.
                val alertCount = impacts.count { it.first.magnitude >= city.alertMinMag && it.second.distanceKm <= city.alertRadiusKm }
                appendLine("    ${context.getString(R.string.v, alertCount)}")
                if (topImpact != null) {
                    val (q, imp) = topImpact
                    appendLine("    Max Impact: ${q.location} M${String.format(Locale.US, "%.1f", q.magnitude)} | " +
                        "${imp.distanceKm} km | I\u2248${String.format(Locale.US, "%.1f", imp.estimatedIntensity)} | " +
                        "\u0394${String.format(Locale.US, "%.1f", imp.warningLeadSec)}s | ${context.getString(riskLabelRes(imp.riskLevel))}")
                }
                if (nearest != null) {
                    val (q, imp) = nearest
                    appendLine("    Nearest: ${q.location} M${String.format(Locale.US, "%.1f", q.magnitude)} | ${imp.distanceKm} km | ${q.timeText}")
                }
            }
            appendLine()
        }
        appendLine("--- ${context.getString(R.string.V1)} ---")
        appendLine(context.getString(R.string.a2))
    }

    /**
     * Fills one format resource with eleven positional arguments. Their order must match the
     * placeholders in R.string.J1, or values land in the wrong slots.
     */
    fun buildImpactAlert(context: Context, quake: QuakeEvent, impact: QuakeCityImpact): String {
        val cityLabel = PresetCities.formatCityLabel(context, impact.city)
        val riskLabel = context.getString(riskLabelRes(impact.riskLevel))
        val intensityDesc = context.getString(intensityLabelRes(impact.estimatedIntensity))
        return context.getString(
            R.string.J1,
            quake.location,
            String.format(Locale.US, "%.1f", quake.magnitude),
            quake.depthKm.roundToInt(),
            quake.timeText,
            formatCoordinates(quake.latitude, quake.longitude),
            cityLabel,
            impact.distanceKm,
            String.format(Locale.US, "%.1f", impact.estimatedIntensity),
            String.format(Locale.US, "%.1f", impact.warningLeadSec),
            riskLabel,
            intensityDesc
        )
    }

    /**
     * Writes a CSV with '#' comment lines for metadata, then a fixed header row and one row per
     * sample. The grade column is quoted because localized labels may contain commas.
     */
    fun buildSeismographCsv(
        context: Context,
        samples: List<SeismographSample>,
        status: SeismographStatus
    ): String = buildString {
        appendLine("# ${context.getString(R.string.b2)}")
        appendLine("# Generated: ${formatTimestamp()}")
        // A blank sensor name falls back to a generic label so the header line is never empty.
        appendLine("# Sensor: ${status.sensorName.ifBlank { "Accelerometer" }}")
        appendLine("# PeakPGA_gal: ${String.format(Locale.US, "%.2f", status.peakPgaGal)}, Threshold_gal: ${String.format(Locale.US, "%.1f", status.thresholdGal)}, AlertsTriggered: ${status.triggerCount}, Samples: ${samples.size}")
        appendLine("index,timestamp_ms,clock,ax_mps2,ay_mps2,az_mps2,pga_gal,grade")
        if (samples.isEmpty()) {
            // No recorded samples: emit a single row from the current sensor reading
            val nowMs = System.currentTimeMillis()
            appendLine(
                "0,$nowMs,${formatClock(nowMs)},${String.format(Locale.US, "%.4f", status.currentAx)}," +
                    "${String.format(Locale.US, "%.4f", status.currentAy)}," +
                    "${String.format(Locale.US, "%.4f", status.currentAz)}," +
                    "${String.format(Locale.US, "%.2f", status.currentPgaGal)}," +
                    "\"${context.getString(pgaLabelRes(status.currentPgaGal))}\""
            )
        } else {
            // The index is the position in the list, starting at 0, not a value stored in the
            // sample.
            samples.forEachIndexed { idx, s ->
                appendLine(
                    "$idx,${s.timestampMs},${s.clockText}," +
                        "${String.format(Locale.US, "%.4f", s.ax)},${String.format(Locale.US, "%.4f", s.ay)},${String.format(Locale.US, "%.4f", s.az)}," +
                        "${String.format(Locale.US, "%.2f", s.pgaGal)}," +
                        "\"${context.getString(pgaLabelRes(s.pgaGal))}\""
                )
            }
        }
    }

    /**
     * The first matching branch wins, so a quake that qualifies for several levels gets the
     * highest. Example: alertMinMag 4.0, alertRadiusKm 200, M4.5 at 90 km with intensity 2.0 fails
     * DANGER. It matches WARN because 90 ≤ 200×0.5.
     */
    fun classifyRisk(quakeIntensity: Double, magnitude: Double, distanceKm: Double, city: CitySpot): RiskLevel {
        return when {
            // Magnitude 5.5 within 120 km is DANGER regardless of the city's own settings or the
            // estimated intensity.
            quakeIntensity >= 5.0 || (magnitude >= 5.5 && distanceKm <= 120.0) -> RiskLevel.DANGER
            quakeIntensity >= 3.5 || (magnitude >= city.alertMinMag && distanceKm <= city.alertRadiusKm * 0.5) -> RiskLevel.WARN
            quakeIntensity >= 2.2 || (magnitude >= city.alertMinMag && distanceKm <= city.alertRadiusKm) -> RiskLevel.NOTICE
            else -> RiskLevel.SAFE
        }
    }

    /**
     * Worked example: epicentre 40 km away, depth 30 km gives hypocentral 50 km. P is 50/6 = 8.33,
     * which becomes 8.3 s, and S is 50/3.5 = 14.29, which becomes 14.3 s. The lead is 6.0 s. At
     * M6.0 the intensity is 6.1, which makes the risk DANGER.
     */
    fun computeCityImpact(quake: QuakeEvent, city: CitySpot): QuakeCityImpact {
        val distanceKm = haversineDistanceKm(quake.latitude, quake.longitude, city.latitude, city.longitude)
        // Depth is clamped to at least 1 km, so a zero or negative depth still gives a positive
        // hypocentral distance.
        val depth = max(1.0, quake.depthKm)
        val hypocentralKm = sqrt(distanceKm * distanceKm + depth * depth)
        // Travel times at 6.0 km/s (P) and 3.5 km/s (S), rounded to 0.1 s
        val pWaveSec = ((hypocentralKm / 6.0) * 10.0).roundToInt() / 10.0
        val sWaveSec = ((hypocentralKm / 3.5) * 10.0).roundToInt() / 10.0
        // The lead is rounded again after subtraction to remove floating-point residue, and it is
        // clamped so it is never negative.
        val warningLeadSec = max(0.0, ((sWaveSec - pWaveSec) * 10.0).roundToInt() / 10.0)
        val estimatedIntensity = estimateIntensity(quake.magnitude, hypocentralKm)
        val estimatedPgaGal = estimatePga(estimatedIntensity)
        // Risk uses the unrounded epicentral distance, while the stored distanceKm is rounded to
        // an Int.
        val riskLevel = classifyRisk(estimatedIntensity, quake.magnitude, distanceKm, city)
        return QuakeCityImpact(
            city = city,
            distanceKm = distanceKm.roundToInt(),
            hypocentralKm = hypocentralKm.roundToInt(),
            pWaveSec = pWaveSec,
            sWaveSec = sWaveSec,
            warningLeadSec = warningLeadSec,
            estimatedIntensity = estimatedIntensity,
            estimatedPgaGal = estimatedPgaGal,
            riskLevel = riskLevel
        )
    }

    /**
     * Uses the same wave and intensity pipeline as computeCityImpact but for hypothetical inputs
     * with no city. Risk therefore depends only on intensity, without magnitude or radius
     * overrides. The raw depthKm and distanceKm are returned unrounded and unclamped, even though
     * the math used depth ≥ 1.
     */
    fun computeDrillWave(magnitude: Double, distanceKm: Double, depthKm: Double): DrillWaveResult {
        val depth = max(1.0, depthKm)
        val hypocentralKm = sqrt(distanceKm * distanceKm + depth * depth)
        val pWaveSec = ((hypocentralKm / 6.0) * 10.0).roundToInt() / 10.0
        val sWaveSec = ((hypocentralKm / 3.5) * 10.0).roundToInt() / 10.0
        val warningLeadSec = max(0.0, ((sWaveSec - pWaveSec) * 10.0).roundToInt() / 10.0)
        val intensity = estimateIntensity(magnitude, hypocentralKm)
        val pga = estimatePga(intensity)
        val riskLevel = when {
            intensity >= 5.0 -> RiskLevel.DANGER
            intensity >= 3.5 -> RiskLevel.WARN
            intensity >= 2.2 -> RiskLevel.NOTICE
            else -> RiskLevel.SAFE
        }
        return DrillWaveResult(
            magnitude = magnitude,
            depthKm = depthKm,
            distanceKm = distanceKm,
            hypocentralKm = hypocentralKm.roundToInt(),
            pWaveSec = pWaveSec,
            sWaveSec = sWaveSec,
            warningLeadSec = warningLeadSec,
            estimatedIntensity = intensity,
            estimatedPgaGal = pga,
            riskLevel = riskLevel
        )
    }

    // Empirical attenuation: intensity clamped to [1, 12], rounded to 0.1
    fun estimateIntensity(magnitude: Double, hypocentralKm: Double): Double {
        // Example: M6.0 at 50 km gives 8.7 − 3.15·log10(60) + 3.05 = 6.149, which becomes 6.1.
        // Distances under 5 km are treated as 5, so the log term never drops below log10(15).
        val raw = 1.45 * magnitude - 3.15 * log10(max(5.0, hypocentralKm) + 10.0) + 3.05
        return ((max(1.0, min(12.0, raw)) * 10.0).roundToInt()) / 10.0
    }

    // Peak ground acceleration in gal derived from intensity, clamped to [0.5, 2000]
    fun estimatePga(intensity: Double): Double {
        // Example: intensity 6.1 gives 10^((6.1−1.5)/2.65) = 10^1.736, which is about 54.4 gal.
        // The minimum intensity of 1.0 yields a raw value near 0.65 gal, just above the 0.5 floor.
        val raw = 10.0.pow((intensity - 1.5) / 2.65)
        return (max(0.5, min(2000.0, raw)) * 10.0).roundToInt() / 10.0
    }

    /**
     * Uses 1024-based units. For example, 1536 returns "1.5 KB" and 1048576 returns "1.00 MB".
     * Negative values fall into the byte branch.
     */
    fun formatSize(bytes: Long): String = when {
        bytes < 1024L -> "$bytes B"
        bytes / 1024.0 < 1024.0 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
        else -> String.format(Locale.US, "%.2f MB", bytes / 1024.0 / 1024.0)
    }

    /**
     * Zero is labelled N or E. Absolute values are printed with two decimals, so −33.456 latitude
     * becomes "33.46°S".
     */
    fun formatCoordinates(lat: Double, lon: Double): String {
        val latHem = if (lat >= 0) "N" else "S"
        val lonHem = if (lon >= 0) "E" else "W"
        return String.format(Locale.US, "%.2f\u00B0%s, %.2f\u00B0%s", abs(lat), latHem, abs(lon), lonHem)
    }

    fun formatTimestamp(ms: Long = System.currentTimeMillis()): String {
        // A new SimpleDateFormat is created on each call, because the class is not thread-safe. It
        // uses the device's default time zone.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(ms))
    }

    fun formatClock(ms: Long): String {
        // "SSS" prints the millisecond count padded to three digits: 7 ms gives ".007" and 123 ms
        // gives ".123".
        return SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date(ms))
    }

    fun haversineDistanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        // Standard haversine formula on a sphere of radius 6371 km. Inputs are in degrees and
        // converted to radians here.
        val a = sin(dLat / 2).pow(2.0) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2.0)
        // max(0.0, 1 − a) stops rounding from pushing a slightly above 1, which would make sqrt
        // return NaN.
        val c = 2 * atan2(sqrt(a), sqrt(max(0.0, 1 - a)))
        return max(0.0, 6371.0 * c)
    }

    /**
     * The when covers every RiskLevel, so adding an enum value will not compile until a label is
     * mapped here.
     */
    fun riskLabelRes(risk: RiskLevel): Int = when (risk) {
        RiskLevel.DANGER -> R.string.W1
        RiskLevel.WARN -> R.string.Z1
        RiskLevel.NOTICE -> R.string.X1
        RiskLevel.SAFE -> R.string.Y1
    }

    /**
     * PGA in gal mapped to a grade label, checked from the highest threshold down. For example,
     * 15.0 returns R.string.K2 and 3.99 returns R.string.J2.
     */
    fun pgaLabelRes(pgaGal: Double): Int = when {
        pgaGal >= 45.0 -> R.string.M2
        pgaGal >= 15.0 -> R.string.K2
        pgaGal >= 4.0 -> R.string.L2
        else -> R.string.J2
    }
}
