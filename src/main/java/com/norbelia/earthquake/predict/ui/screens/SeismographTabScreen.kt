/*
 * Renders the seismograph tab as one scrolling list of five keyed sections, all built from the
 * values passed in: a SeismographStatus snapshot, the waveform samples, the peak records, two
 * display settings and the last saved export. The composable holds no state of its own. Every
 * interaction goes upward through a callback (monitor toggle, reset, threshold, sound, export,
 * open record), so what is shown changes only when the caller passes a new status, list or record.
 * The current PGA value sets both a band colour and a label, the threshold feeds the waveform and
 * the slider, and isTriggeredNow and isMonitoring switch colours, borders, icons and text. The
 * private AxisBadge helper draws each axis reading.
 */
package com.norbelia.earthquake.predict.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.RestartAlt
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.activity.MainActivity
import com.norbelia.earthquake.predict.model.PeakAlertRecord
import com.norbelia.earthquake.predict.model.SavedExportRecord
import com.norbelia.earthquake.predict.model.RiskLevel
import com.norbelia.earthquake.predict.model.SeismographSample
import com.norbelia.earthquake.predict.model.SeismographStatus
import com.norbelia.earthquake.predict.ui.components.ProCostTag
import com.norbelia.earthquake.predict.ui.components.SeismographCanvas
import com.norbelia.earthquake.predict.ui.components.TrialQuotaHintBanner
import com.norbelia.earthquake.predict.ui.components.isAppDarkTheme
import com.norbelia.earthquake.predict.ui.theme.SeismicColors
import com.norbelia.earthquake.predict.util.SeismicPhysics
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Seismograph tab: live PGA readout with waveform, trigger calibration,
 * CSV export, the recent peak log and a closing disclaimer.
 *
 * 地震仪页：实时 PGA 读数与波形、触发阈值校准、CSV 导出、峰值日志以及底部免责声明。
 */
@Composable
fun SeismographTabScreen(
    status:            SeismographStatus,
    samples:           List<SeismographSample>,
    peaks:             List<PeakAlertRecord>,
    highContrast:      Boolean,
    historyWindow:     Int,
    record:            SavedExportRecord?,
    onMonitorToggle:   () -> Unit,
    onReset:           () -> Unit,
    onThresholdChanged:(Double) -> Unit,
    onSoundToggle:     (Boolean) -> Unit,
    onExport:          () -> Unit,
    onOpenRecord:      (SavedExportRecord) -> Unit,
    modifier:          Modifier = Modifier,
) {
    // The theme is read once here, and the result picks the brand, accent, surface and container
    // colours for every section below, so they all follow the same light or dark choice.
    val isDark  = isAppDarkTheme()
    val brand   = SeismicColors.getBrandColor(isDark)
    val accent  = SeismicColors.accent(isDark)

    // PGA bands in gal: >= 45 red, >= 15 orange, >= 4 amber, otherwise green
    val pgaColor = when {
        // The bands are checked from the highest down and the first match wins, and each bound is
        // inclusive. For example, 20.0 gal fails the 45 test, passes the 15 test and gets the
        // second colour, while exactly 45.0 already counts as the top band.
        status.currentPgaGal >= 45.0 -> Color(0xFFEF4444)
        status.currentPgaGal >= 15.0 -> Color(0xFFF97316)
        status.currentPgaGal >= 4.0  -> Color(0xFFFBBF24)
        else                         -> Color(0xFF34D399)
    }

    // Each section is a separate keyed item, so the list keeps the same item identities while the
    // status changes many times per second.
    LazyColumn(
        modifier       = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(key = "oscilloscope_hero") {
            // When isTriggeredNow is true the card border gets thicker and changes colour, so a
            // trigger is visible even when the number itself is not being read.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape    = RoundedCornerShape(22.dp),
                color    = SeismicColors.getDeepSurface(isDark),
                border   = BorderStroke(
                    if (status.isTriggeredNow) 1.8.dp else 1.dp,
                    if (status.isTriggeredNow) Color(0xFFEF4444)
                    else Color(0x332DD4BF)
                ),
            ) {
                Column(
                    Modifier.padding(16.dp),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column {
                            Text(
                                stringResource(R.string.k2),
                                color = Color(0xFF94A3B8), fontSize = 11.sp,
                            )
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.Bottom,
                            ) {
                                // Formatting with Locale.US keeps a dot as the decimal separator
                                // on every device locale, and one decimal is shown, so 12.345
                                // becomes "12.3". The number also changes colour while a trigger
                                // is active.
                                Text(
                                    "%.1f".format(Locale.US, status.currentPgaGal),
                                    color      = if (status.isTriggeredNow)
                                        Color(0xFFF87171) else Color.White,
                                    fontSize   = 36.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    lineHeight = 38.sp,
                                )
                                Text(
                                    "gal (cm/s²)",
                                    modifier = Modifier.padding(bottom = 5.dp),
                                    color = Color(0xFF94A3B8), fontSize = 12.sp,
                                )
                            }
                        }
                        Column(
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            horizontalAlignment = Alignment.End,
                        ) {
                            // The chip background is the band colour at 20% alpha, so the chip and
                            // its label share the same band colour as the text on top of it.
                            Box(
                                Modifier
                                    .clip(RoundedCornerShape(50))
                                    .background(pgaColor.copy(alpha = 0.20f))
                                    .padding(horizontal = 10.dp, vertical = 4.dp),
                            ) {
                                // The label resource comes from SeismicPhysics.pgaLabelRes for the
                                // same current PGA value that chose pgaColor.
                                Text(
                                    stringResource(
                                        SeismicPhysics.pgaLabelRes(status.currentPgaGal)
                                    ),
                                    color = pgaColor,
                                    fontSize = 11.sp, fontWeight = FontWeight.Bold,
                                )
                            }
                            // The peak value is formatted the same way as the current reading
                            // (Locale.US, one decimal) and inserted into the string resource as
                            // its format argument.
                            Text(
                                stringResource(R.string.j2, "%.1f".format(Locale.US, status.peakPgaGal)),
                                color = Color(0xFFFBBF24),
                                fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    // The waveform gets the raw samples and the current threshold, so moving the
                    // threshold slider also updates the waveform.
                    SeismographCanvas(
                        samples     = samples,
                        thresholdGal = status.thresholdGal,
                        modifier    = Modifier
                            .fillMaxWidth()
                            .height(176.dp),
                    )
                    Spacer(Modifier.height(10.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // Each axis gets its own badge colour. The readings come straight from the
                        // status with no scaling.
                        AxisBadge("X", status.currentAx, SeismicColors.infoLight)
                        AxisBadge("Y", status.currentAy, SeismicColors.infoDark)
                        AxisBadge("Z", status.currentAz, SeismicColors.safeDark)
                        // sampleCount is printed as a plain integer with no grouping or
                        // formatting.
                        Text(
                            "N=${status.sampleCount}",
                            color = Color(0xFF94A3B8), fontSize = 11.sp, fontWeight = FontWeight.Medium,
                        )
                    }
                    // This warning appears only when no sensor is reported, the same condition
                    // that disables the monitor button below.
                    if (!status.hasSensor) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            stringResource(R.string.g2),
                            color = Color(0xFFF87171), fontSize = 12.sp,
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                    // The button stays disabled unless hasSensor is true. Its colour, icon and
                    // label all flip on isMonitoring. onMonitorToggle takes no argument, so the
                    // caller decides the new monitoring state from its own state.
                    Button(
                        onClick = onMonitorToggle,
                        modifier = Modifier
                            .weight(1f)
                            .height(46.dp),
                        enabled = status.hasSensor,
                        shape   = RoundedCornerShape(13.dp),
                        colors  = ButtonDefaults.buttonColors(
                            containerColor = Color(
                                if (status.isMonitoring) 0xFFDC2626 else 0xFF0D9488
                            )
                        ),
                    ) {
                        Icon(
                            imageVector = if (status.isMonitoring)
                                Icons.Rounded.Stop else Icons.Rounded.PlayArrow,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp), tint = Color.White,
                        )
                        Spacer(Modifier.width(6.dp))
                            Text(
                                stringResource(
                                    if (status.isMonitoring) R.string.p2 else R.string.o2
                                ),
                                color = Color.White, fontWeight = FontWeight.Bold,
                            )
                        }
                        // Reset is not tied to hasSensor, so it stays enabled even when the
                        // monitor button is disabled.
                        OutlinedButton(
                            onClick  = onReset,
                            modifier = Modifier.height(46.dp),
                            shape    = RoundedCornerShape(13.dp),
                            border   = BorderStroke(
                                1.dp, Color(0x44CBD5E1)
                            ),
                        ) {
                            // Restart row: the icon and the label read the same resource.
                            Icon(
                                Icons.Rounded.RestartAlt, stringResource(R.string.i),
                                modifier = Modifier.size(18.dp), tint = Color.White,
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(stringResource(R.string.i), color = Color.White, fontSize = 13.sp)
                        }
                    }
                }
            }
        }

        // The calibration card holds the trigger threshold slider and the sound alert switch. Both
        // read their values from status and report changes through callbacks.
        item(key = "calibration") {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape    = RoundedCornerShape(16.dp),
                color    = MaterialTheme.colorScheme.surfaceContainerHigh,
                border   = BorderStroke(0.6.dp, MaterialTheme.colorScheme.outlineVariant),
            ) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(stringResource(R.string.q2),
                            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        // The heading shows the threshold rounded to a whole number, so 17.6
                        // appears as "18 gal" even if the stored value has a fraction.
                        Text(
                            "${status.thresholdGal.roundToInt()} gal",
                            color = brand, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold,
                        )
                    }
                    // A range of 5 to 100 with 18 steps gives 20 stops spaced (100 − 5) / 19 = 5
                    // gal apart: 5, 10, …, 100. The slider's value comes from status, so the thumb
                    // moves only after the caller stores the reported value and passes a new
                    // status. Values are rounded to whole numbers before they are reported.
                    Slider(
                        value = status.thresholdGal.toFloat(),
                        onValueChange = { onThresholdChanged(it.roundToInt().toDouble()) },
                        valueRange = 5f..100f,
                        steps = 18,
                        colors = SliderDefaults.colors(thumbColor = brand, activeTrackColor = brand),
                    )
                    Text(
                        stringResource(R.string.c2),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 4.dp),
                        color    = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                    )
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.AutoMirrored.Rounded.VolumeUp, null,
                                modifier = Modifier.size(18.dp), tint = brand,
                            )
                            Text(
                                stringResource(R.string.n2),
                                fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        // The switch shows status.soundAlertEnabled and passes the requested new
                        // value to onSoundToggle. It does not flip anything itself.
                        Switch(checked = status.soundAlertEnabled, onCheckedChange = onSoundToggle)
                    }
                }
            }
        }

        // The export section stacks the status chip, the export button and, once an export exists,
        // a row for the saved file.
        item(key = "csv_export") {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // statusChip receives historyWindow and highContrast unchanged. Neither value is
                // used anywhere else in this screen except highContrast, which also goes to
                // exportIndicator.
                TrialQuotaHintBanner(historyWindow, highContrast)
                Button(
                    onClick  = onExport,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                    shape    = RoundedCornerShape(14.dp),
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
                    colors   = ButtonDefaults.buttonColors(
                        containerColor = accent, contentColor = Color.White,
                    ),
                ) {
                    Icon(Icons.Rounded.Download, null,
                        modifier = Modifier.size(18.dp), tint = Color.White)
                    Spacer(Modifier.width(8.dp))
                    // weight(1f, fill = false) lets the label shrink and end in an ellipsis on
                    // narrow screens without stretching to fill the row, so the trailing indicator
                    // always keeps its space.
                    Text(
                        stringResource(R.string.d2),
                        modifier = Modifier.weight(1f, fill = false),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.width(8.dp))
                    // The indicator sits after the label inside the same button, so a tap on it
                    // also calls onExport.
                    ProCostTag(MainActivity.EXPORT_COST, highContrast, Modifier, true)
                }
                // With a null record the whole saved-file row is left out, and only the chip and
                // button show.
                if (record != null) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = SeismicColors.getRiskContainerColor(RiskLevel.SAFE, isDark),
                    ) {
                        Row(
                            Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            // The text column takes all remaining width, so long file names or
                            // locations are cut with an ellipsis instead of pushing the share
                            // button off the row.
                            Column(Modifier.weight(1f)) {
                                Text(
                                    record.fileName,
                                    color = brand,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                                // The second line joins the record's display location and its byte
                                // size, formatted by SeismicPhysics.formatSize, with a middle dot.
                                // It stays on one line and ends in an ellipsis when too long.
                                Text(
                                    "${record.displayLocation} · ${SeismicPhysics.formatSize(record.byteSize)}",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                            // The current record is passed back to the caller. This icon, unlike
                            // the decorative ones elsewhere, has a content description, so screen
                            // readers can announce it.
                            IconButton(onClick = { onOpenRecord(record) }) {
                                Icon(Icons.Rounded.Share, stringResource(R.string.l),
                                    tint = brand)
                            }
                        }
                    }
                }
            }
        }

        // The peak log card shows the total trigger count in its header and then the peak rows, or
        // a placeholder text when there are none.
        item(key = "peak_log") {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape    = RoundedCornerShape(16.dp),
                color    = MaterialTheme.colorScheme.surfaceContainerHigh,
                border   = BorderStroke(0.6.dp, MaterialTheme.colorScheme.outlineVariant),
            ) {
                Column(Modifier.padding(14.dp)) {
                    Row(Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.i2),
                            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        // The count comes from status.triggerCount, not from peaks.size, so the
                        // two can differ. The list below shows at most eight rows.
                        Text(
                            stringResource(R.string.r2, status.triggerCount),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    // An empty list shows only the placeholder text, with no rows and no dividers.
                    if (peaks.isEmpty()) {
                        Text(stringResource(R.string.h2),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                    } else {
                        // Only the eight most recent peaks are listed
                        peaks.take(8).forEachIndexed { i, rec ->
                            Row(
                                Modifier.fillMaxWidth().padding(vertical = 6.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The left side is a small marker dot and the record's clock text,
                                // used as given with no further formatting.
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Box(
                                        Modifier.size(8.dp)
                                            .clip(CircleShape)
                                            .background(Color(0xFFEF4444)),
                                    )
                                    Text(rec.clockText,
                                        fontWeight = FontWeight.Medium,
                                        style = MaterialTheme.typography.bodySmall)
                                }
                                // Each row shows the peak with one decimal and the threshold that
                                // applied when it was recorded, rounded. For example, pgaGal
                                // 23.456 with thresholdGal 20.0 gives "23.5 gal (≥20)".
                                Text(
                                    "${"%.1f".format(Locale.US, rec.pgaGal)} gal (≥${rec.thresholdGal.roundToInt()})",
                                    color = Color(0xFFEF4444),
                                    fontSize = 12.sp, fontWeight = FontWeight.Bold,
                                )
                            }
                            // Dividers go only between the rows shown. Comparing against min(size,
                            // 8) − 1 leaves out the divider after the last row shown. With 3
                            // peaks, dividers follow rows 0 and 1. With 12 peaks, they follow rows
                            // 0 to 6.
                            if (i < peaks.size.coerceAtMost(8) - 1) {
                                HorizontalDivider(
                                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
                            }
                        }
                    }
                }
            }
        }

        // The disclaimer is always the last item and does not depend on any status value.
        item(key = "disclaimer") {
            Text(
                stringResource(R.string.f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Draws a coloured dot and an "axis:value" reading in a row, used three times in the hero card
 * with different colours.
 */
@Composable
private fun AxisBadge(label: String, value: Float, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Box(
            Modifier
                .size(7.dp)
                .clip(CircleShape)
                .background(color)
        )
        // The value is formatted with two decimals using Locale.US, so -9.806 gives "X:-9.81" on
        // any device locale.
        Text(
            "$label:${"%.2f".format(Locale.US, value)}",
            color = Color(0xFFCBD5E1), fontSize = 11.sp, fontWeight = FontWeight.Medium,
        )
    }
}
