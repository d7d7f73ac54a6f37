/*
 * Draws a fixed 1080×1440 report image for one earthquake and one chosen city onto a new bitmap
 * and returns it. renderReportCard paints from top to bottom at absolute pixel positions: a
 * header, a quake card, a local impact card with a radar-style diagram, up to four impact rows, a
 * summary and a disclaimer. Two private helpers map magnitude and risk level to colors, and
 * SeismicPhysics and PresetCities supply the formatted text and labels. Nothing is kept between
 * calls, because each call builds its own paints and bitmap. Later draws cover earlier ones, so
 * the order of the steps decides what shows on top.
 */
package com.norbelia.earthquake.predict.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.data.PresetCities
import com.norbelia.earthquake.predict.model.QuakeCityImpact
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.model.RiskLevel
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Holds no state, so concurrent calls share nothing except the context and model objects passed
 * in.
 */
object ReportCardRenderer {

    /**
     * primaryImpact drives the large local card, while allImpacts only feeds the list and is drawn
     * in the order given. The caller owns the returned bitmap and must recycle or keep it.
     */
    fun renderReportCard(
        context: Context,
        quake: QuakeEvent,
        primaryImpact: QuakeCityImpact,
        allImpacts: List<QuakeCityImpact>,
    ): Bitmap {
        // Every coordinate below is an absolute pixel position tuned for this size, so changing
        // width or height means moving every hard-coded x and y too.
        val width = 1080
        val height = 1440
        // ARGB_8888 uses 4 bytes per pixel, so this buffer is about 6.2 MB (1080 × 1440 × 4).
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                0f, 0f, 0f, height.toFloat(),
                intArrayOf(
                    Color.parseColor("#0B1320"),
                    Color.parseColor("#0F1D2E"),
                    Color.parseColor("#09111B"),
                ),
                floatArrayOf(0f, 0.45f, 1f),
                Shader.TileMode.CLAMP,
            )
        }
        // The background must be painted first, because every later card and text draws over it.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)

        // Computed once and reused for the top strip, the magnitude bubble, the epicenter dot and
        // the S-wave bar, so all four always match.
        val magColor = magnitudeColor(quake.magnitude)
        val accent = Color.parseColor("#2DD4BF")
        val textWhite = Color.WHITE
        val subText = Color.parseColor("#94A3B8")
        val valueText = Color.parseColor("#E2E8F0")

        // Cards span from 56 to 1024, leaving equal 56 px margins on both sides.
        val contentLeft = 56f
        val contentRight = width - 56f

        val topStripPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = magColor }
        canvas.drawRect(0f, 0f, width.toFloat(), 14f, topStripPaint)

        val brandPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textWhite
            textSize = 40f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val brandSubPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = subText
            textSize = 26f
        }
        // Text y values are baselines, not tops, so glyphs extend above 88 and 128.
        canvas.drawText(context.getString(R.string.q), contentLeft + 8f, 88f, brandPaint)
        canvas.drawText(
            "${context.getString(R.string.C)} · ${quake.source.code.uppercase(Locale.US)}",
            contentLeft + 8f,
            128f,
            brandSubPaint,
        )
        // Copies brandSubPaint so the right alignment does not change the paint used by the
        // left-side subtitle.
        val tsPaint = Paint(brandSubPaint).apply { textAlign = Paint.Align.RIGHT }
        canvas.drawText(SeismicPhysics.formatTimestamp(), contentRight - 8f, 90f, tsPaint)

        val heroCardRect = RectF(contentLeft, 168f, contentRight, 438f)
        val cardFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#132337") }
        val cardBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2f
            color = Color.parseColor("#233B57")
        }
        // The fill is drawn before the 2 px stroke so the border stays visible on the card edge.
        canvas.drawRoundRect(heroCardRect, 32f, 32f, cardFillPaint)
        canvas.drawRoundRect(heroCardRect, 32f, 32f, cardBorderPaint)

        // The bubble sits inside the hero card (168 to 438), and its centerX anchors the three
        // centered labels below.
        val magBubbleRect = RectF(88f, 206f, 300f, 400f)
        val magBubblePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = magColor }
        canvas.drawRoundRect(magBubbleRect, 28f, 28f, magBubblePaint)

        val bubbleSubPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(220, 255, 255, 255)
            textSize = 26f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val bubbleMagPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textWhite
            textSize = 86f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        canvas.drawText("M", magBubbleRect.centerX(), 252f, bubbleSubPaint)
        canvas.drawText(
            String.format(Locale.US, "%.1f", quake.magnitude),
            magBubbleRect.centerX(),
            346f,
            bubbleMagPaint,
        )
        // Both numbers are formatted with Locale.US so the decimal separator is a dot whatever the
        // device locale.
        canvas.drawText("I≈${String.format(Locale.US, "%.1f", quake.maxIntensity)}", magBubbleRect.centerX(), 382f, bubbleSubPaint)

        val locationPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textWhite
            textSize = 42f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        // Wraps the location to a 650 px width and at most two lines, so long names do not run
        // past the card's right edge at x 1024.
        val locationLayout = StaticLayout.Builder
            .obtain(quake.location, 0, quake.location.length, locationPaint, 650)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setMaxLines(2)
            .build()
        // StaticLayout always draws at the origin, so the canvas is translated to the text
        // position and restored afterward to leave later absolute coordinates unchanged.
        canvas.save()
        canvas.translate(336f, 208f)
        locationLayout.draw(canvas)
        canvas.restore()

        val metaPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#CBD5E1")
            textSize = 27f
        }
        // The meta lines start at the same x as the location block, 336, so they line up under it.
        canvas.drawText("${context.getString(R.string.S1)}: ${quake.timeText}", 336f, 344f, metaPaint)
        canvas.drawText(
            "${context.getString(R.string.L1)}: ${quake.depthKm.roundToInt()} km  |  ${SeismicPhysics.formatCoordinates(quake.latitude, quake.longitude)}",
            336f,
            386f,
            metaPaint,
        )

        val localRect = RectF(contentLeft, 468f, contentRight, 824f)
        canvas.drawRoundRect(localRect, 32f, 32f, cardFillPaint)
        canvas.drawRoundRect(localRect, 32f, 32f, cardBorderPaint)

        // The diagram's center and radius are the reference for the rings, the crosshair, the
        // epicenter dot and the dashed line.
        val waveCenterX = 244f
        val waveCenterY = 646f
        val waveRadius = 136f
        val waveRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2f
            color = Color.argb(90, 45, 212, 191)
        }
        // Concentric rings at full, two-thirds and one-third radius, for example 136, about 89.8
        // and about 44.9 px.
        for (scale in floatArrayOf(1f, 0.66f, 0.33f)) {
            canvas.drawCircle(waveCenterX, waveCenterY, waveRadius * scale, waveRingPaint)
        }
        val crossPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(60, 148, 163, 184)
            strokeWidth = 1.5f
        }
        canvas.drawLine(waveCenterX - waveRadius, waveCenterY, waveCenterX + waveRadius, waveCenterY, crossPaint)
        canvas.drawLine(waveCenterX, waveCenterY - waveRadius, waveCenterX, waveCenterY + waveRadius, crossPaint)

        val phasePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = accent }
        canvas.drawCircle(waveCenterX, waveCenterY, 9f, phasePaint)

        // The city comes first and the quake second, so the angle points from the city at the
        // center toward the epicenter.
        val bearing = SeismicPhysics.bearing(
            primaryImpact.city.latitude,
            primaryImpact.city.longitude,
            quake.latitude,
            quake.longitude,
        )
        // Epicenter marker: placed along the bearing, distance scaled against 1200 km and capped at 92% of the radius
        val radius = waveRadius * min(0.92, primaryImpact.distanceKm / 1200.0).toFloat()
        // sin feeds x and minus cos feeds y, so a bearing of 0 points straight up and angles grow
        // clockwise. For example, 600 km gives 600/1200 = 0.5, a radius of 68 px, and at bearing
        // π/2 the dot lands at (312, 646).
        val dotX = waveCenterX + kotlin.math.sin(bearing).toFloat() * radius
        val dotY = waveCenterY - kotlin.math.cos(bearing).toFloat() * radius
        val pLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 3f
            color = Color.argb(140, 248, 113, 113)
            pathEffect = DashPathEffect(floatArrayOf(10f, 8f), 0f)
        }
        // The dashed halo is drawn before the solid dot so the dot sits on top of it.
        canvas.drawCircle(dotX, dotY, 34f, pLinePaint)
        val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = magColor }
        canvas.drawCircle(dotX, dotY, 13f, dotPaint)

        val lineToTarget = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(150, 251, 191, 36)
            strokeWidth = 2.5f
            pathEffect = DashPathEffect(floatArrayOf(8f, 6f), 0f)
        }
        // The dashed line joins the city at the center to the epicenter dot.
        canvas.drawLine(waveCenterX, waveCenterY, dotX, dotY, lineToTarget)

        val cityName = PresetCities.formatCityLabel(context, primaryImpact.city)
        val cityPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textWhite
            textSize = 34f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        canvas.drawText(cityName, 424f, 526f, cityPaint)

        // The badge fill reuses this color's RGB at alpha 45, so the badge tint always follows the
        // risk level.
        val riskColor = riskColor(primaryImpact.riskLevel)
        val riskLabel = context.getString(SeismicPhysics.riskLabelRes(primaryImpact.riskLevel))
        val riskBadgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(45, Color.red(riskColor), Color.green(riskColor), Color.blue(riskColor))
        }
        val riskBadgeBorder = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2f
            color = riskColor
        }
        // The badge has a fixed 256 px width, and its label is not measured, so a long label or
        // distance can run past the badge edges.
        val riskBadgeRect = RectF(424f, 544f, 680f, 594f)
        canvas.drawRoundRect(riskBadgeRect, 25f, 25f, riskBadgePaint)
        canvas.drawRoundRect(riskBadgeRect, 25f, 25f, riskBadgeBorder)
        val riskTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = riskColor
            textSize = 24f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        // distanceKm is inserted with its own string form, unlike the wave values, which are
        // formatted to one decimal.
        canvas.drawText("$riskLabel · ${primaryImpact.distanceKm} km", riskBadgeRect.centerX(), 578f, riskTextPaint)

        val waveSummaryPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#CBD5E1")
            textSize = 25f
        }
        val barBackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#1E324B") }
        // The S-wave time is the 100% scale for the P bar, and a floor of 1.0 keeps the divisor at
        // 1 s or more when sWaveSec is tiny or zero.
        val pMax = max(primaryImpact.sWaveSec, 1.0)
        // For example, P 10 s against S 17.1 s gives about 0.585, a fill of about 327.6 px out of
        // 560. The 0.12 floor keeps at least 67.2 px visible.
        val pRatio = (primaryImpact.pWaveSec / pMax).toFloat().coerceIn(0.12f, 1f)
        canvas.drawText("P-Wave (6.0 km/s): ${String.format(Locale.US, "%.1f", primaryImpact.pWaveSec)} s", 424f, 640f, waveSummaryPaint)
        canvas.drawRoundRect(RectF(424f, 654f, 984f, 678f), 12f, 12f, barBackPaint)
        // The fill starts at x 424 like the track and grows by 560 × pRatio.
        canvas.drawRoundRect(RectF(424f, 654f, 424f + 560f * pRatio, 678f), 12f, 12f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#38BDF8") })

        canvas.drawText("S-Wave (3.5 km/s): ${String.format(Locale.US, "%.1f", primaryImpact.sWaveSec)} s", 424f, 722f, waveSummaryPaint)
        canvas.drawRoundRect(RectF(424f, 736f, 984f, 760f), 12f, 12f, barBackPaint)
        // The S bar fills the whole track because the P bar is scaled against it.
        canvas.drawRoundRect(RectF(424f, 736f, 984f, 760f), 12f, 12f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = magColor })

        val warningPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#FBBF24")
            textSize = 26f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        // Three one-decimal values on one baseline at y 800, near the local card's bottom at 824.
        canvas.drawText(
            "ΔS-P: ${String.format(Locale.US, "%.1f", primaryImpact.warningLeadSec)} s  |  I≈${String.format(Locale.US, "%.1f", primaryImpact.estimatedIntensity)}  |  ${String.format(Locale.US, "%.1f", primaryImpact.estimatedPgaGal)} gal",
            424f,
            800f,
            warningPaint,
        )

        val targetsRect = RectF(contentLeft, 854f, contentRight, 1170f)
        canvas.drawRoundRect(targetsRect, 32f, 32f, cardFillPaint)
        canvas.drawRoundRect(targetsRect, 32f, 32f, cardBorderPaint)

        // Reuses cityPaint, so the list heading has the same size and weight as the city name.
        canvas.drawText(context.getString(R.string.U1), 92f, 908f, cityPaint)

        val rowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#E2E8F0")
            textSize = 26f
        }
        // This is a copy so its color can change per row without affecting rowPaint.
        val rowRightPaint = Paint(rowPaint).apply { textAlign = Paint.Align.RIGHT }
        val rowBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#1E324B")
            strokeWidth = 1.5f
        }

        // Rows sit at baselines 964, 1016, 1068 and 1120. The last one stays inside the list card,
        // which ends at 1170.
        var rowY = 964f
        // take(4) also covers shorter lists: with an empty list only the heading is drawn.
        val topImpacts = allImpacts.take(4)
        topImpacts.forEachIndexed { index, impact ->
            val rowCity = PresetCities.localCityName(context, impact.city)
            val rowRisk = context.getString(SeismicPhysics.riskLabelRes(impact.riskLevel))
            canvas.drawText("${index + 1}. $rowCity  (${impact.distanceKm} km)", 92f, rowY, rowPaint)
            // The paint is set again on each row because the same paint object is shared by all
            // rows.
            rowRightPaint.color = riskColor(impact.riskLevel)
            canvas.drawText(
                "Δ${String.format(Locale.US, "%.1f", impact.warningLeadSec)}s · I≈${String.format(Locale.US, "%.1f", impact.estimatedIntensity)} · $rowRisk",
                988f,
                rowY,
                rowRightPaint,
            )
            // Divider lines sit 18 px below each baseline, and none is drawn after the last row.
            if (index < topImpacts.lastIndex) {
                canvas.drawLine(92f, rowY + 18f, 988f, rowY + 18f, rowBorderPaint)
            }
            rowY += 52f
        }

        val summaryRect = RectF(contentLeft, 1198f, contentRight, 1330f)
        canvas.drawRoundRect(summaryRect, 24f, 24f, cardFillPaint)
        val summaryPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = valueText
            textSize = 26f
        }
        val summaryText = "${context.getString(R.string.h0)}: ${context.getString(SeismicPhysics.intensityLabelRes(primaryImpact.estimatedIntensity))}"
        // The summary wraps at 900 px and is limited to three lines inside a card that is 132 px
        // tall.
        val summaryLayout = StaticLayout.Builder.obtain(summaryText, 0, summaryText.length, summaryPaint, 900)
            .setMaxLines(3)
            .build()
        canvas.save()
        // The same translate, draw and restore pattern as the location text. Without restore, the
        // disclaimer's translate would build on this offset.
        canvas.translate(90f, 1222f)
        summaryLayout.draw(canvas)
        canvas.restore()

        val disclaimerPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#64748B")
            textSize = 21f
        }
        val disclaimer = context.getString(R.string.a2)
        // The disclaimer starts at y 1356 and is limited to two lines so it stays within the 1440
        // px height.
        val disclaimerLayout = StaticLayout.Builder.obtain(disclaimer, 0, disclaimer.length, disclaimerPaint, 952)
            .setMaxLines(2)
            .build()
        canvas.save()
        canvas.translate(64f, 1356f)
        disclaimerLayout.draw(canvas)
        canvas.restore()

        // The bitmap is returned without being recycled. The Canvas only wraps it and needs no
        // cleanup.
        return bitmap
    }

    /**
     * Thresholds are checked from high to low and each includes its lower bound, so 5.0 falls in
     * the second band and 5.5 does too, while anything below 4.0, including negatives, falls in
     * the last band.
     */
    private fun magnitudeColor(mag: Double): Int = when {
        mag >= 6.0 -> Color.parseColor("#DC2626")
        mag >= 5.0 -> Color.parseColor("#EA580C")
        mag >= 4.0 -> Color.parseColor("#D97706")
        else -> Color.parseColor("#059669")
    }

    /**
     * Without an else branch, adding a new RiskLevel constant makes this when a compile error
     * until a color is assigned to it.
     */
    private fun riskColor(risk: RiskLevel): Int = when (risk) {
        RiskLevel.DANGER -> Color.parseColor("#EF4444")
        RiskLevel.WARN -> Color.parseColor("#F97316")
        RiskLevel.NOTICE -> Color.parseColor("#F59E0B")
        RiskLevel.SAFE -> Color.parseColor("#10B981")
    }
}
