/*
 * The quake detail ("info card") screen opened from a feed card or the early-warning banner: a
 * top bar with a back arrow, the event's facts, a radar of the event around the anchor city, the
 * impact on every watched city (primary first, then by distance, as the exports order them), and
 * the two exports (text report and report card) with the last saved file. Exports and sharing are
 * reported upward, so the paywall and the saving stay with the caller.
 */
package com.norbelia.earthquake.predict.ui.screens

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.activity.MainActivity
import com.norbelia.earthquake.predict.data.PresetCities
import com.norbelia.earthquake.predict.model.CitySpot
import com.norbelia.earthquake.predict.model.QuakeCityImpact
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.model.RiskLevel
import com.norbelia.earthquake.predict.model.SavedExportRecord
import com.norbelia.earthquake.predict.ui.components.ProCostTag
import com.norbelia.earthquake.predict.ui.components.ScientificDisclaimerCard
import com.norbelia.earthquake.predict.ui.components.SeismicDivider
import com.norbelia.earthquake.predict.ui.components.SeismicRadarCanvas
import com.norbelia.earthquake.predict.ui.components.isAppDarkTheme
import com.norbelia.earthquake.predict.ui.theme.SeismicColors
import com.norbelia.earthquake.predict.util.SeismicPhysics
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Builds the detail screen from one event and the watched cities; nothing is saved here. Back,
 * both exports and opening the last file go to callbacks. lastExport and isVip also come from the
 * caller, so the last-file row and the cost tags change only when the caller recomposes this
 * screen with new values.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuakeDetailScreen(
    event: QuakeEvent,
    watchedCities: List<CitySpot>,
    lastExport: SavedExportRecord?,
    isVip: Boolean,
    onBack: () -> Unit,
    onExportReport: () -> Unit,
    onExportCard: () -> Unit,
    onOpenRecord: (SavedExportRecord) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // One theme flag is read here and handed to the facts card and every impact row, so they all
    // pick the same colour variants.
    val dark = isAppDarkTheme()
    // With no watched cities the list falls back to PresetCities.primaryCity(), so impacts has at
    // least one entry, which impacts.first() in the radar item relies on.
    val cities = watchedCities.ifEmpty { listOf(PresetCities.primaryCity()) }
    // The same order as the exports: the primary city first, the rest by distance.
    val impacts = remember(event, cities) {
        // The primary city's sort key is -1, below any distance, so it comes first; the rest
        // follow by distanceKm. A primary at 300 km with others at 50 and 120 km gives primary,
        // 50, 120. sortedBy is stable, so cities with equal keys keep their input order. The list
        // is rebuilt only when event or cities changes.
        cities.map { SeismicPhysics.computeCityImpact(event, it) }
            .sortedBy { if (it.city.isPrimary) -1 else it.distanceKm }
    }
    // The Scaffold's inner padding goes to the list so the content starts below the top bar.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.i0), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.b)) }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The facts card heads the list, above the radar and the city impacts.
            item(key = "facts") { QuakeFactsCard(event, dark) }
            item(key = "radar") {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // Centred on the first impact's city: the primary city when one is watched,
                    // otherwise the nearest. Only this one event is drawn on it.
                    SeismicRadarCanvas(spot = impacts.first().city, events = listOf(event), modifier = Modifier.size(240.dp))
                }
            }
            item(key = "impacts_divider") {
                SeismicDivider()
                Spacer(modifier = Modifier.height(12.dp))
            }
            item(key = "impacts_title") {
                Text(stringResource(R.string.U1), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            }
            // Keyed by cityKey, so each key must be unique across the watched cities. Each row
            // gets the city's formatted label and its impact.
            items(items = impacts, key = { it.city.cityKey }) { impact ->
                CityImpactRow(PresetCities.formatCityLabel(context, impact.city), impact, dark)
            }
            item(key = "exports") {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The text report export. Charging and saving happen in the caller; the button
                    // only reports the tap.
                    Button(onClick = onExportReport, modifier = Modifier.fillMaxWidth()) {
                        Icon(Icons.Rounded.Description, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        // fill = false lets the label take only the width left over, so the cost
                        // tag stays visible on narrow screens.
                        Text(stringResource(R.string.quake_export_report), modifier = Modifier.weight(1f, fill = false))
                        Spacer(Modifier.width(8.dp))
                        // Both export buttons show the same EXPORT_COST. This tag passes an extra
                        // true argument that the card button's tag does not.
                        ProCostTag(MainActivity.EXPORT_COST, isVip, Modifier, true)
                    }
                    OutlinedButton(onClick = onExportCard, modifier = Modifier.fillMaxWidth()) {
                        Icon(Icons.Rounded.Image, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(R.string.quake_export_card), modifier = Modifier.weight(1f, fill = false))
                        Spacer(Modifier.width(8.dp))
                        ProCostTag(MainActivity.EXPORT_COST, isVip, Modifier)
                    }
                    // The last-file row appears only after the caller passes a saved record.
                    if (lastExport != null) {
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            color = SeismicColors.getRiskContainerColor(RiskLevel.SAFE, dark)
                        ) {
                            Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    // The file name is cut to one line with an ellipsis so a long
                                    // name cannot push the share button out.
                                    Text(lastExport.fileName, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium)
                                    // Location and size, with the byte count formatted by
                                    // SeismicPhysics.formatSize, on one line cut with an ellipsis.
                                    Text(
                                        "${lastExport.displayLocation} · ${SeismicPhysics.formatSize(lastExport.byteSize)}",
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.labelSmall
                                    )
                                }
                                // The tap hands this same record back through onOpenRecord.
                                IconButton(onClick = { onOpenRecord(lastExport) }) {
                                    Icon(Icons.Rounded.Share, stringResource(R.string.l))
                                }
                            }
                        }
                    }
                }
            }
            // The disclaimer is always the last item.
            item(key = "disclaimer") { ScientificDisclaimerCard() }
        }
    }
}

/** Magnitude tile beside the place, time, depth, coordinates, source and intensity lines. */
@Composable
private fun QuakeFactsCard(event: QuakeEvent, dark: Boolean) {
    // Sits on the deep surface colour, which is why its texts use white and a fixed light grey
    // rather than theme colours.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = SeismicColors.getDeepSurface(dark)
    ) {
        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The tile's colour comes from the magnitude. The value is shown to one decimal with
            // Locale.US, so a dot is always the separator.
            Box(
                modifier = Modifier.size(64.dp).clip(RoundedCornerShape(16.dp))
                    .background(SeismicColors.getMagnitudeColor(event.magnitude, dark)),
                contentAlignment = Alignment.Center
            ) {
                Text(String.format(Locale.US, "%.1f", event.magnitude), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
            }
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(event.location, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                FactLine(stringResource(R.string.S1), event.timeText)
                // Depth is rounded to whole kilometres.
                FactLine(stringResource(R.string.L1), "${event.depthKm.roundToInt()} km")
                FactLine(stringResource(R.string.K1), SeismicPhysics.formatCoordinates(event.latitude, event.longitude))
                // Upper-cased with Locale.US, so the result does not depend on the device locale's
                // casing rules.
                FactLine(stringResource(R.string.R1), event.source.code.uppercase(Locale.US))
                // The event's maximum intensity, to one decimal after I≈.
                FactLine(stringResource(R.string.Q1), "I\u2248${String.format(Locale.US, "%.1f", event.maxIntensity)}")
            }
        }
    }
}

@Composable
private fun FactLine(label: String, value: String) {
    // Shows "label: value" on one line, cut with an ellipsis. The fixed grey matches the deep
    // surface of the facts card.
    Text("$label: $value", color = Color(0xFFCBD5E1), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** One watched city: distance, P/S arrival and lead, intensity with its band, and the risk badge. */
@Composable
private fun CityImpactRow(cityLabel: String, impact: QuakeCityImpact, dark: Boolean) {
    // The row clips to rounded corners before painting its tinted background, so the tint follows
    // the corners.
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // weight(1f) gives the text column the width the badge leaves, so the badge keeps its size
        // and long labels are cut.
        Column(Modifier.weight(1f)) {
            Text(cityLabel, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            // Distance is printed as distanceKm holds it; arrival times and the lead after Δ have
            // one decimal.
            Text(
                "${impact.distanceKm} km · P ${String.format(Locale.US, "%.1f", impact.pWaveSec)}s / S ${String.format(Locale.US, "%.1f", impact.sWaveSec)}s · \u0394${String.format(Locale.US, "%.1f", impact.warningLeadSec)}s",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
            // The intensity band label is added after the numbers. maxLines = 2 lets this longer
            // line wrap once before it is cut.
            Text(
                "I\u2248${String.format(Locale.US, "%.1f", impact.estimatedIntensity)} · ${String.format(Locale.US, "%.1f", impact.estimatedPgaGal)} gal · ${stringResource(SeismicPhysics.intensityLabelRes(impact.estimatedIntensity))}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The risk badge, coloured by risk level and theme, with its label in the matching risk
        // colour.
        Box(
            Modifier.clip(RoundedCornerShape(6.dp))
                .background(SeismicColors.getRiskContainerColor(impact.riskLevel, dark))
                .padding(horizontal = 6.dp, vertical = 2.dp)
        ) {
            Text(stringResource(SeismicPhysics.riskLabelRes(impact.riskLevel)), color = SeismicColors.getRiskColor(impact.riskLevel, dark), fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
    }
}
