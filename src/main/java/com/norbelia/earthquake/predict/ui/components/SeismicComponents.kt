/*
 * Draws the seismic monitoring visuals and a set of small informational and upgrade chips, all as
 * stateless Compose functions driven only by their parameters and the current MaterialTheme. The
 * radar and seismograph canvases turn model data into pixel geometry: distance, bearing, magnitude
 * and acceleration. They recompute everything on each draw and cache nothing between calls. The
 * banners and badges pick their palette through isAppDarkTheme, which infers light or dark from
 * the theme background. Several of them return early and emit nothing when hidden, pro or out of
 * quota. DrillWaveCanvas draws a fixed source-to-station scene whose wave rings scale from three
 * numbers supplied by the caller.
 */
package com.norbelia.earthquake.predict.ui.components

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.luminance

import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.model.CitySpot
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.model.RiskLevel
import com.norbelia.earthquake.predict.model.SeismographSample
import com.norbelia.earthquake.predict.ui.theme.SeismicColors
import com.norbelia.earthquake.predict.util.SeismicPhysics

import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Plots up to 18 events around a city on a north-up polar radar. Each event's haversine distance
 * from the spot, divided by maxRadiusKm, sets how far out its dot sits, and its bearing sets the
 * direction. The first event in the list counts as selected and gets an animated ripple. Ratios
 * are clamped, so events farther than maxRadiusKm sit just inside the rim rather than off the
 * disc.
 */
@Composable
fun SeismicRadarCanvas(
    spot: CitySpot,
    events: List<QuakeEvent>,
    maxRadiusKm: Double = 1500.0,
    modifier: Modifier = Modifier
) {
    // One infinite transition drives both the sweep angle and the ripple pulse, each on its own
    // period of 5.2 s and 1.9 s.
    val transition = rememberInfiniteTransition(label = "radar")
    // Runs from 0 to 360 degrees and restarts. The easing slows it within each turn, and the jump
    // from 360 back to 0 is the same angle, so the restart is not visible.
    val sweep by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(5200, easing = LinearOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "sweep"
    )
    // Runs from 0 to 1 every 1.9 s. One value both grows the selected event's ripple ring and
    // fades its alpha.
    val pulse by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1900, easing = LinearOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulse"
    )

    Box(modifier = modifier) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val centerX = size.width / 2f
            val centerY = size.height / 2f
            // The disc is 39% of the smaller side, which leaves margin for the compass letters
            // laid over the Box edges. For example, a 400×300 px canvas gives a radius of 117 px.
            val radius = min(size.width, size.height) * 0.39f
            val center = Offset(centerX, centerY)

            // The background glow extends to 1.05× the radius, slightly past the outer ring.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0x2A2DD4BF),
                        Color(0x060E1D2F)
                    ),
                    center = center,
                    radius = radius * 1.05f
                ),
                radius = radius * 1.05f,
                center = center
            )

            val gridColor = Color(0x452DD4BF)
            // Three rings sit at one, two and three thirds of the radius. The outermost (index 2)
            // is the rim and gets its own colour and a thicker stroke.
            listOf(0.33f, 0.66f, 1.0f).forEachIndexed { index, factor ->
                drawCircle(
                    color = if (index == 2) Color(0x702DD4BF) else gridColor,
                    radius = radius * factor,
                    center = center,
                    style = Stroke(width = if (index == 2) 1.5.dp.toPx() else 1.dp.toPx())
                )
            }

            // With the default 1500 km, an alertRadiusKm of 300 gives 0.2 of the radius. The clamp
            // to 0.15..0.96 keeps the dashed ring off the centre marker and inside the rim.
            val alertRatio = (spot.alertRadiusKm / maxRadiusKm).toFloat().coerceIn(0.15f, 0.96f)
            drawCircle(
                color = Color(0x88FBBF24),
                radius = radius * alertRatio,
                center = center,
                style = Stroke(
                    width = 1.2.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 8f), 0f)
                )
            )

            val crossColor = Color(0x3094A3B8)
            drawLine(
                color = crossColor,
                start = Offset(centerX - radius, centerY),
                end = Offset(centerX + radius, centerY),
                strokeWidth = 1.dp.toPx()
            )
            drawLine(
                color = crossColor,
                start = Offset(centerX, centerY - radius),
                end = Offset(centerX, centerY + radius),
                strokeWidth = 1.dp.toPx()
            )

            // The sweep sector and its leading edge turn around the center together.
            rotate(degrees = sweep, pivot = center) {
                // The arc covers the whole disc with useCenter, so it fills a full circle. The
                // sweep gradient is transparent for the first 82% of the turn and brightens only
                // over the last 18%, which leaves a short trail.
                drawArc(
                    brush = Brush.sweepGradient(
                        0f to Color.Transparent,
                        0.82f to Color.Transparent,
                        1f to Color(0x4D2DD4BF),
                        center = center
                    ),
                    startAngle = -90f,
                    sweepAngle = 360f,
                    useCenter = true,
                    topLeft = Offset(centerX - radius, centerY - radius),
                    size = androidx.compose.ui.geometry.Size(radius * 2f, radius * 2f)
                )

                // The edge is drawn straight up from the centre, and the enclosing rotate turns it
                // to the current sweep angle.
                drawLine(
                    color = Color(0xB82DD4BF),
                    start = center,
                    end = Offset(centerX, centerY - radius),
                    strokeWidth = 1.6.dp.toPx()
                )
            }

            // This is null for an empty list. In that case no ripple is drawn and only the grid,
            // rings and centre marker appear.
            val selectedEvent = events.firstOrNull()
            // Only the first 18 events are plotted. Reversing the list draws the selected first
            // event last, so its dot sits on top of any dots it overlaps.
            events.take(18).reversed().forEach { event ->
                val distance = SeismicPhysics.haversineDistanceKm(
                    spot.latitude,
                    spot.longitude,
                    event.latitude,
                    event.longitude
                )
                // The clamp to 0.08..0.95 keeps an event at the spot itself off the centre marker
                // and pins a far event just inside the rim. For example, 750 km against 1500 km
                // gives 0.5.
                val ratio = (distance / maxRadiusKm).toFloat().coerceIn(0.08f, 0.95f)
                val bearing = SeismicPhysics.bearing(
                    spot.latitude,
                    spot.longitude,
                    event.latitude,
                    event.longitude
                )
                // The bearing is used as radians clockwise from north. x grows with sin, and y
                // subtracts cos because screen y points down. A bearing of π/2 places the dot due
                // east at (centerX + radius·ratio, centerY).
                val x = centerX + radius * ratio * sin(bearing).toFloat()
                val y = centerY - radius * ratio * cos(bearing).toFloat()
                // Size grows by 1.45 dp per magnitude unit above 2, on top of a 3.5 dp base.
                // Magnitude 5.0 gives 3.0·1.45 + 3.5 = 7.85 dp, and anything at or below 2.0 stays
                // at 3.5 dp.
                val dotRadius = (((event.magnitude - 2.0).coerceAtLeast(0.0) * 1.45).toFloat() + 3.5f).dp.toPx()
                // Tiers are tested from the highest down, so a 6.2 event takes the first branch
                // only. Anything below 4.0 falls through to the last colour.
                val color = when {
                    event.magnitude >= 6.0 -> Color(0xFFEF4444)
                    event.magnitude >= 5.0 -> Color(0xFFF97316)
                    event.magnitude >= 4.0 -> Color(0xFFFBBF24)
                    else -> Color(0xFF34D399)
                }

                // The match is by id, not by position, so any other plotted event with the same id
                // as the first one also gets a ripple.
                if (event.id == selectedEvent?.id) {
                    // The ripple grows from the dot's edge out by up to 18 dp while its alpha
                    // falls from 0.70 to 0. At pulse 0.5 it sits 9 dp past the dot at alpha 0.35.
                    val rippleRadius = dotRadius + pulse * 18.dp.toPx()
                    drawCircle(
                        color = color.copy(alpha = 0.70f * (1f - pulse)),
                        radius = rippleRadius,
                        center = Offset(x, y),
                        style = Stroke(width = 1.8.dp.toPx())
                    )
                }

                // A 1.7× translucent halo is drawn first, so the solid dot drawn next covers its
                // middle.
                drawCircle(
                    color = color.copy(alpha = 0.28f),
                    radius = dotRadius * 1.7f,
                    center = Offset(x, y)
                )
                drawCircle(
                    color = color,
                    radius = dotRadius,
                    center = Offset(x, y)
                )
            }

            // The centre marker is drawn after all events, so it stays visible over dots clamped
            // near the centre.
            drawCircle(
                color = Color(0x402DD4BF),
                radius = 10.dp.toPx(),
                center = center
            )
            drawCircle(
                color = Color(0xFF2DD4BF),
                radius = 4.5.dp.toPx(),
                center = center
            )
            drawCircle(
                color = Color.White,
                radius = 2.dp.toPx(),
                center = center
            )
        }

        // The compass letters are Text laid over the canvas and aligned to the Box edges, matching
        // the north-up orientation used for bearings. N is styled apart from the other three.
        Text(
            text = "N",
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 4.dp),
            color = Color(0xFF94A3B8),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "S",
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 4.dp),
            color = Color(0xFF64748B),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "W",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 6.dp),
            color = Color(0xFF64748B),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "E",
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 6.dp),
            color = Color(0xFF64748B),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Plots three acceleration traces and a PGA envelope against a dashed threshold line. Samples are
 * spaced evenly across the full width in list order, so the horizontal axis is the sample index,
 * not time. Envelope and threshold share one vertical scale, maxValue, taken as the largest of
 * 1.5×threshold, 1.25×peak PGA and 35. Fewer than two samples draw only the threshold and a flat
 * baseline.
 */
@Composable
fun SeismographCanvas(
    samples: List<SeismographSample>,
    thresholdGal: Double,
    modifier: Modifier = Modifier
) {
    Canvas(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF0A1421))
    ) {
        val width = size.width
        val height = size.height
        // Margins of 16 dp sit above and below the plot. plotHeight is floored at 10 px so a tiny
        // canvas still gets a positive scale.
        val top = 16.dp.toPx()
        val bottom = 16.dp.toPx()
        val plotHeight = (height - top - bottom).coerceAtLeast(10f)
        // The axis traces oscillate about a baseline 55% of the way down the plot, not its middle.
        val baseline = top + plotHeight * 0.55f
        val gridColor = Color(0x1F94A3B8)

        // Five horizontal lines fall at 0, ¼, ½, ¾ and 1 of the plot height. The vertical lines
        // that follow sit at ⅙ to ⅚ of the width and skip both edges.
        for (row in 0 until 5) {
            val y = top + plotHeight * (row / 4f)
            drawLine(
                color = gridColor,
                start = Offset(0f, y),
                end = Offset(width, y),
                strokeWidth = 1f
            )
        }
        for (column in 1 until 6) {
            val x = width * (column / 6f)
            drawLine(
                color = gridColor,
                start = Offset(x, 0f),
                end = Offset(x, height),
                strokeWidth = 1f
            )
        }

        // Example: threshold 80 with peak PGA 40 gives max(120, max(50, 35)) = 120. With no
        // samples the peak term is 0, so the 35 floor applies unless 1.5×threshold is larger.
        val maxValue = max(thresholdGal * 1.5, max((samples.maxOfOrNull { it.pgaGal } ?: 0.0) * 1.25, 35.0))
            .toFloat()
        // The line is placed as a fraction of maxValue measured up from the plot bottom. Threshold
        // 80 over 120 gives y = top + ⅓·plotHeight. The clamp keeps the line inside the plot band.
        val thresholdY = top + (1f - (thresholdGal.toFloat() / maxValue).coerceIn(0f, 1f)) * plotHeight
        drawLine(
            color = Color(0xCCEF4444),
            start = Offset(0f, thresholdY),
            end = Offset(width, thresholdY),
            strokeWidth = 1.3.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 8f), 0f)
        )

        // A path needs two points to form a segment. With zero or one sample, only the flat
        // baseline is drawn, and the block returns before any trace or envelope is built.
        if (samples.size < 2) {
            drawLine(
                color = Color(0x702DD4BF),
                start = Offset(0f, baseline),
                end = Offset(width, baseline),
                strokeWidth = 1.6.dp.toPx()
            )
            return@Canvas
        }

        // With two samples, stepX equals the width, so the points land at x = 0 and at the right
        // edge. In general the last sample always lands at x = width.
        val stepX = width / (samples.size - 1).coerceAtLeast(1).toFloat()
        // Scaling makes maxValue/100 units span 40% of the plot height. maxValue 120 gives a
        // divisor of 1.2, so an axis value of 1.2 rises 0.4·plotHeight above the baseline. The 0.4
        // floor caps the gain when maxValue is between 35 and 40.
        val scaleY = (plotHeight * 0.4f) / ((maxValue / 100f).coerceAtLeast(0.4f))

        // This local helper is shared by the three axes: each sample becomes a vertex at its index
        // position. y is clamped to the band between the margins, so spikes flatten at the edges
        // instead of spilling past them.
        fun buildWavePath(value: (SeismographSample) -> Float): Path = Path().apply {
            samples.forEachIndexed { index, sample ->
                val x = index * stepX
                val y = (baseline - value(sample) * scaleY).coerceIn(top, height - bottom)
                if (index == 0) moveTo(x, y) else lineTo(x, y)
            }
        }

        val eastWest = buildWavePath { it.ax }
        val northSouth = buildWavePath { it.ay }
        val vertical = buildWavePath { it.az }
        val style = Stroke(width = 1.2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)

        // The three axes are drawn translucent and before the envelope, so the envelope stays on
        // top.
        drawPath(path = eastWest, color = SeismicColors.infoLight.copy(alpha = 0.55f), style = style)
        drawPath(path = northSouth, color = SeismicColors.noticeDark.copy(alpha = 0.55f), style = style)
        drawPath(path = vertical, color = SeismicColors.safeDark.copy(alpha = 0.6f), style = style)

        val plotBottom = height - bottom
        val envelope = Path()
        val envelopeFill = Path()
        // The envelope uses the same 0..maxValue mapping as the threshold line, so a point at or
        // above the dashed line means pgaGal ≥ thresholdGal. The fill path starts at the plot
        // bottom under the first sample and then follows the same points.
        samples.forEachIndexed { index, sample ->
            val x = index * stepX
            val y = top + (1f - (sample.pgaGal.toFloat() / maxValue).coerceIn(0f, 1f)) * plotHeight
            if (index == 0) {
                envelope.moveTo(x, y)
                envelopeFill.moveTo(x, plotBottom)
                envelopeFill.lineTo(x, y)
            } else {
                envelope.lineTo(x, y)
                envelopeFill.lineTo(x, y)
            }
        }
        // The last sample sits at x = width, so this drops straight down to the plot bottom, and
        // close() returns along the bottom to the start.
        envelopeFill.lineTo(width, plotBottom)
        envelopeFill.close()

        // Only the newest sample decides the accent. If the last one is at or above the threshold,
        // the whole envelope switches colour, regardless of earlier samples.
        val accentColor = if (samples.last().pgaGal >= thresholdGal) {
            Color(0xFFF87171)
        } else {
            Color(0xFF2DD4BF)
        }
        // The gradient runs from the plot top to the plot bottom, so its fade is tied to the plot
        // bounds, not to the height of the curve.
        drawPath(
            path = envelopeFill,
            brush = Brush.verticalGradient(
                colors = listOf(
                    accentColor.copy(alpha = 0.26f),
                    Color.Transparent
                ),
                startY = top,
                endY = plotBottom
            )
        )
        drawPath(
            path = envelope,
            color = accentColor,
            style = Stroke(width = 2.2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        )
    }
}

/**
 * A full-width tappable strip with an info icon, a message of up to two lines, and a trailing
 * label with a chevron. The whole surface handles the click. Colours come from the brand and
 * surface-tint helpers, chosen by isAppDarkTheme.
 */
@Composable
fun SourceComplianceStrip(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val isDark = isAppDarkTheme()
    val accent = SeismicColors.getBrandColor(isDark)
    val background = SeismicColors.getSurfaceTint(isDark)
    // The border is slightly stronger in the dark theme (alpha 0.35 versus 0.25).
    val border = accent.copy(alpha = if (isDark) 0.35f else 0.25f)
    
    // Clipping before clickable keeps the press ripple inside the rounded corners.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        color = background,
        border = BorderStroke(0.7.dp, border)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(
                imageVector = Icons.Rounded.Info,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = accent
            )
            // weight(1f) gives the message whatever width is left, so the trailing label and
            // chevron keep their natural size. The message ellipsizes after two lines.
            Text(
                text = stringResource(R.string.R0),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelSmall
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(1.dp)
            ) {
                // With softWrap off and a single line, the trailing label never wraps. Any
                // squeezing falls on the weighted message instead.
                Text(
                    text = stringResource(R.string.Q0),
                    color = accent,
                    fontWeight = FontWeight.Bold,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
                Icon(
                    imageVector = Icons.Rounded.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = accent
                )
            }
        }
    }
}

/**
 * Shows the remaining count only to non-pro users with a positive count. For pro users, or when
 * remaining is 0 or negative, it emits nothing and takes no space. The count is passed to the
 * string as a format argument.
 */
@Composable
fun TrialQuotaHintBanner(
    remaining: Int,
    isPro: Boolean,
    modifier: Modifier = Modifier
) {
    if (isPro || remaining <= 0) return
    val isDark = isAppDarkTheme()
    val background = SeismicColors.getOnlineColor(isDark)
    val border = SeismicColors.getNoticeColor(isDark).copy(alpha = 0.35f)
    // One accent colour is shared by the icon and the text. The border uses the same colour at 35%
    // alpha.
    val accent = SeismicColors.getNoticeColor(isDark)
    
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = background,
        border = BorderStroke(0.8.dp, border)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(
                imageVector = Icons.Rounded.WorkspacePremium,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = accent
            )
            Text(
                text = stringResource(R.string.I2, remaining),
                color = accent,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * A pill badge that emits nothing when hidden. isLifetimeVip picks between two label strings, and
 * that same text doubles as the icon's contentDescription, so screen readers get a name for the
 * badge.
 */
@Composable
fun VipTopBarCapsule(
    isLifetimeVip: Boolean,
    hidden: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    if (hidden) return
    val text = if (isLifetimeVip) stringResource(R.string.U2) else stringResource(R.string.N2)
    // RoundedCornerShape(50) means 50% corners, which gives fully round ends. Padding is applied
    // after clickable, so the gradient and the touch area both cover the padded region.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(
                Brush.horizontalGradient(
                    listOf(
                        SeismicColors.getRiskContainerColor(RiskLevel.WARN, true),
                        SeismicColors.getRiskContainerColor(RiskLevel.DANGER, true)
                    )
                )
            )
            .clickable { onClick() }
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        Icon(
            imageVector = Icons.Rounded.WorkspacePremium,
            contentDescription = text,
            modifier = Modifier.size(14.dp),
            tint = SeismicColors.infoDark
        )
        Text(
            text = text,
            color = SeismicColors.infoDark,
            fontSize = 11.sp,
            fontWeight = FontWeight.ExtraBold,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * Reads the theme rather than the system setting: a background with relative luminance below 0.5
 * counts as dark. This way it follows whatever colorScheme the surrounding MaterialTheme supplies,
 * including one the app forces.
 */
@Composable
fun isAppDarkTheme(): Boolean {
    return MaterialTheme.colorScheme.background.luminance() < 0.5f
}

/**
 * A tappable card with a gift icon in a tinted circle, a title and subtitle, and a chevron. Its
 * light and dark palettes are fixed here instead of coming from SeismicColors.
 */
@Composable
fun InviteVipBannerCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val isDark = isAppDarkTheme()
    val cardContainerColor = if (isDark) Color(0xFF2A200C) else Color(0xFFFFFBEB)
    val cardBorderColor = if (isDark) Color(0xFF785616) else Color(0xFFFCD34D)
    val iconAccent = if (isDark) Color(0xFFFBBF24) else Color(0xFFB45309)

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .clickable { onClick() },
        shape = RoundedCornerShape(16.dp),
        color = cardContainerColor,
        border = BorderStroke(1.dp, cardBorderColor)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 38 dp circle behind the icon uses the accent colour at 16% alpha.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(iconAccent.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Rounded.CardGiftcard,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = iconAccent
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // The weighted Column takes the remaining width, so the chevron stays at the far end.
            // The title keeps to one line and the subtitle to two, with ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.T0),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = stringResource(R.string.S0),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Icon(
                imageVector = Icons.Rounded.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = iconAccent
            )
        }
    }
}

/**
 * A small rounded badge showing count through a format string, or nothing at all when hidden.
 * highlighted swaps both the background and the text colour for an alternate pair.
 */
@Composable
fun ProCostTag(
    count: Int,
    hidden: Boolean,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false
) {
    if (hidden) return
    val bg = if (highlighted) Color(0x38000000) else Color(0xFFFEF3C7)
    val fg = if (highlighted) Color(0xFFFDE68A) else Color(0xFF92400E)
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(bg)
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(
            text = stringResource(R.string.n1, count),
            color = fg,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * A static text card on a translucent surfaceVariant. Its only input is the modifier.
 */
@Composable
fun ScientificDisclaimerCard(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
    ) {
        Text(
            text = stringResource(R.string.f3),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)
        )
    }
}

/**
 * Puts a source at 18% of the width and a station at 82%, vertically centred and joined by a
 * dashed path. P and S rings are centred on the source, and their radii are fractions of the
 * source-to-station distance. Before started, the rings are fixed at 0.62 and 0.36 of that
 * distance and the station keeps its default colour.
 */
@Composable
fun DrillWaveCanvas(
    baseline: Float,
    limit: Float,
    peak: Float,
    started: Boolean,
    modifier: Modifier = Modifier
) {
    Canvas(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF0B1522))
    ) {
        val centerY = size.height * 0.5f
        val sourceCenter = Offset(size.width * 0.18f, centerY)
        val stationCenter = Offset(size.width * 0.82f, centerY)
        val distance = stationCenter.x - sourceCenter.x
        val pathColor = Color(0x3594A3B8)

        drawLine(
            color = pathColor,
            start = sourceCenter,
            end = stationCenter,
            strokeWidth = 2.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 8f), 0f)
        )

        // Wave fronts grow with the first value relative to the second (P) and third (S).
        val safeLimit = limit.coerceAtLeast(0.5f)
        // The floors keep both divisions finite and positive: a limit below 0.5 is treated as 0.5,
        // and a peak below 1 as 1.
        val safePeak = peak.coerceAtLeast(1.0f)
        // Example: baseline 3, limit 4 and peak 8 give a P progress of 0.75 and an S progress of
        // 0.375. At 1.0 a ring's edge touches the station. The caps of 1.25 and 1.15 let the rings
        // run a little past it.
        val pWaveProgress = if (started) (baseline / safeLimit).coerceIn(0f, 1.25f) else 0.62f
        val sWaveProgress = if (started) (baseline / safePeak).coerceIn(0f, 1.15f) else 0.36f

        val pRadius = distance * pWaveProgress
        // The fill stays faint while the P ring has not passed the station and gets fainter once
        // it has.
        drawCircle(
            color = SeismicColors.skyAccent.copy(alpha = if (pWaveProgress <= 1f) 0.12f else 0.05f),
            radius = pRadius,
            center = sourceCenter
        )
        // The dashed outline stays strong until progress 1.05 and dims after that, so a slight
        // overshoot is still shown clearly.
        drawCircle(
            color = SeismicColors.skyAccent.copy(alpha = if (pWaveProgress <= 1.05f) 0.88f else 0.30f),
            radius = pRadius,
            center = sourceCenter,
            style = Stroke(
                width = 2.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 8f), 0f)
            )
        )

        val sRadius = distance * sWaveProgress
        drawCircle(
            color = SeismicColors.getNoticeContainer(false).copy(alpha = 0.18f),
            radius = sRadius,
            center = sourceCenter
        )
        // The S front is a solid, thicker outline, so it reads differently from the dashed P
        // front.
        drawCircle(
            color = SeismicColors.getNoticeContainer(false),
            radius = sRadius,
            center = sourceCenter,
            style = Stroke(width = 2.8.dp.toPx())
        )

        // The source marker is drawn after both rings, so it covers their shared centre.
        drawCircle(
            color = Color(0x45EF4444),
            radius = 13.dp.toPx(),
            center = sourceCenter
        )
        drawCircle(
            color = Color(0xFFEF4444),
            radius = 6.dp.toPx(),
            center = sourceCenter
        )
        drawCircle(
            color = Color.White,
            radius = 2.5.dp.toPx(),
            center = sourceCenter
        )

        // The peak check comes before the limit check, so a baseline that meets both gets the peak
        // colour. The floored values are compared, and nothing changes colour until started is
        // true.
        val stationColor = when {
            started && baseline >= safePeak -> Color(0xFFEF4444)
            started && baseline >= safeLimit -> Color(0xFFFBBF24)
            else -> Color(0xFF2DD4BF)
        }
        drawCircle(
            color = stationColor.copy(alpha = 0.28f),
            radius = 14.dp.toPx(),
            center = stationCenter
        )
        drawCircle(
            color = stationColor,
            radius = 6.5.dp.toPx(),
            center = stationCenter
        )
        drawCircle(
            color = Color.White,
            radius = 2.5.dp.toPx(),
            center = stationCenter
        )
    }
}
