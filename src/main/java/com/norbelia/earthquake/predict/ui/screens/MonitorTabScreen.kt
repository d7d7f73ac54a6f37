/*
 * Builds the monitor tab as a single lazy list: an optional early-warning banner, a hero card with
 * a city picker and KPI tiles, a source strip, filter chips, the filtered event feed or an empty
 * state, and a disclaimer. MonitorTabScreen is the only public entry. It derives the anchor city,
 * a newest-first merge of the CENC and USGS lists, the filtered feed, per-event impacts and the
 * KPI numbers, then passes them to the private item composables. Two pieces of UI state live here
 * and survive recreation: the selected feed filter and whether the city picker is open. Both are
 * handed down as MutableState, so child items write them directly. City choices and rule
 * navigation are only reported through callbacks, so the anchor changes only when the caller
 * supplies a new watchedCities list.
 */
package com.norbelia.earthquake.predict.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.data.PresetCities
import com.norbelia.earthquake.predict.data.QuakeDataService
import com.norbelia.earthquake.predict.model.CitySpot
import com.norbelia.earthquake.predict.model.EewBannerInfo
import com.norbelia.earthquake.predict.model.FeedFilter
import com.norbelia.earthquake.predict.model.QuakeCityImpact
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.model.QuakeSource
import com.norbelia.earthquake.predict.ui.components.ScientificDisclaimerCard
import com.norbelia.earthquake.predict.ui.components.SeismicRadarCanvas
import com.norbelia.earthquake.predict.ui.components.SourceComplianceStrip
import com.norbelia.earthquake.predict.ui.components.isAppDarkTheme
import com.norbelia.earthquake.predict.ui.theme.SeismicColors
import com.norbelia.earthquake.predict.util.SeismicPhysics
import com.kongzue.dialogx.dialogs.MessageDialog
import java.util.Locale
import kotlin.math.roundToInt

// ---------------------------------------------------------------------------
// Monitor tab.
// Items listed (top → bottom):
//   1. EEW banner (if an EEW item is present);
//   2. Radar hero card with city picker, cityImpactCard, 3 KPI tiles and
//      alert rule row;
//   3. Data-source compliance strip;
//   4. Filter chip row;
//   5. Event feed (QuakeEventCard list) or empty state;
//   6. Disclaimer.
// ---------------------------------------------------------------------------

@Composable
private fun eewBannerItem(
    eew: EewBannerInfo,
    primary: CitySpot,
    onOpenInfoCard: (QuakeEvent) -> Unit
) {
    // Converts the EEW record into a QuakeEvent once per eew value. The same object then feeds the
    // impact calculation and the click callback, so the info card opens on exactly the event whose
    // distance is shown.
    val asEvent = remember(eew) { with(QuakeDataService) { eew.toQuakeEvent() } }
    // Recomputed only when the converted event or the anchor city changes. Only distanceKm from
    // the result is used by this banner.
    val impact = remember(asEvent, primary) { SeismicPhysics.computeCityImpact(asEvent, primary) }
    // The threshold is inclusive: M4.5 exactly counts as critical and gets the warning icon and
    // warm gradient, while M4.4 gets the notification icon and teal gradient.
    val isCritical = eew.magnitude >= 4.5
    // Banner gradient: warm stops for strong events, teal stops otherwise.
    val gradientStops = if (isCritical) {
        listOf(Color(0xFF991B1B), Color(0xFFB45309))
    } else {
        listOf(Color(0xFF0F3D3E), Color(0xFF134E4A))
    }
    // Clip comes before background so the gradient follows the rounded corners. Padding comes
    // after clickable so the padded edge is also tappable. The whole banner is one click target.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Brush.horizontalGradient(gradientStops))
            .clickable { onOpenInfoCard(asEvent) }
            .padding(horizontal = 14.dp, vertical = 11.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Translucent white circle behind the icon. Its tint matches the source label, so the
            // icon reads on either gradient.
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = if (isCritical) Icons.Rounded.WarningAmber
                    else Icons.Rounded.NotificationsActive,
                    contentDescription = null,
                    modifier = Modifier.size(19.dp),
                    tint = Color(0xFFFDE68A)
                )
            }
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The source tag is inserted into a formatted string resource. Because of
                    // maxLines = 1, a long tag is cut off rather than wrapping the header row.
                    Text(
                        text = stringResource(R.string.t0, eew.sourceTag),
                        color = Color(0xFFFDE68A),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                    // Locale.US keeps a dot as the decimal separator whatever the device locale
                    // is. For example, magnitude 5.0 renders as M5.0, never M5,0.
                    Text(
                        text = "M" + String.format(Locale.US, "%.1f", eew.magnitude),
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                // When originTime has at least 16 characters, keeps the characters at indices 5
                // through 15. For a string shaped like yyyy-MM-dd HH:mm:ss, that leaves MM-dd
                // HH:mm. Shorter strings are shown unchanged, which also keeps substring from
                // throwing.
                val etaShort = eew.originTime.let {
                    if (it.length >= 16) it.substring(5, 16) else it
                }
                // One line joins the hypocentre, the computed distance to the anchor city and the
                // trimmed time. Anything that does not fit is ellipsized.
                Text(
                    text = "${eew.hypoCenter} · ${impact.distanceKm} km · $etaShort",
                    color = Color.White.copy(alpha = 0.92f),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // Trailing chevron that hints the banner opens a detail view. It is decorative, so it
            // has no content description.
            Icon(
                imageVector = Icons.Rounded.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.White.copy(alpha = 0.85f)
            )
        }
    }
}

/**
 * Hero card. The city chip toggles the shared picker flag, and a status dot reports refresh. The
 * picker offers the first ten presets plus a shortcut to warning rules. Below sit the impact card,
 * three KPI tiles, the alert-rule row and the refresh row. All numbers arrive precomputed from
 * MonitorTabScreen.
 */
@Composable
private fun radarHeroItem(
    dark: Boolean,
    onOpenWarningRules: () -> Unit,
    cityPickerExpanded: MutableState<Boolean>,
    context: Context,
    primary: CitySpot,
    isRefreshing: Boolean,
    onRetry: () -> Unit,
    primaryCityName: String,
    onCitySelected: (CitySpot) -> Unit,
    cenc: List<QuakeEvent>,
    allEvents: List<QuakeEvent>,
    nearest: Int?,
    strong24: Int,
    watchedCities: List<CitySpot>
) {
    // Uses the muted surface colour for the current theme, with a faint translucent border.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        color = SeismicColors.getDeepSurface(dark),
        border = BorderStroke(1.dp, Color(0x332DD4BF))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // City chip (display name + expand toggle) and refresh status.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Tapping the chip flips the shared picker flag. The caller keeps that flag in
                // rememberSaveable, so an open picker stays open across rotation.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Color(0x242DD4BF))
                        .clickable {
                            cityPickerExpanded.value = !cityPickerExpanded.value
                        }
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Icon(
                        imageVector = Icons.Rounded.LocationOn,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Color(0xFF2DD4BF)
                    )
                    // Shows the derived anchor's localized name. This can differ from
                    // primaryCityName in the status text on the right, which comes straight from
                    // the caller.
                    Text(
                        text = PresetCities.localCityName(context, primary),
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                    Icon(
                        imageVector = Icons.Rounded.KeyboardArrowDown,
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = Color(0xFF94A3B8)
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Status dot: amber while a refresh is running, green otherwise.
                    Box(
                        modifier = Modifier
                            .size(7.dp)
                            .clip(CircleShape)
                            .background(if (isRefreshing) Color(0xFFFBBF24) else Color(0xFF34D399))
                    )
                    // Priority order: refreshing wins over a city name, and a blank or
                    // whitespace-only name falls through to the last resource.
                    Text(
                        text = when {
                            isRefreshing -> stringResource(R.string.u2)
                            // The name is cut to its first 8 characters. For example, a
                            // 12-character name shows only characters 1 to 8.
                            primaryCityName.isNotBlank() -> stringResource(R.string.x2, primaryCityName.take(8))
                            else -> stringResource(R.string.t2)
                        },
                        color = Color(0xFF94A3B8),
                        fontSize = 11.sp,
                        maxLines = 1
                    )
                }
            }
            // Expandable city picker: horizontal scroll of preset chips.
            if (cityPickerExpanded.value) {
                // The picker row is composed only while the flag is true, so its scroll position
                // resets each time it reopens.
                Spacer(modifier = Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Only the first ten preset cities are offered, so a watched city outside
                    // those ten is never highlighted. Selection is matched by cityKey, not by
                    // object equality.
                    PresetCities.cities.take(10).forEach { city ->
                        val isSel = city.cityKey == primary.cityKey
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(50))
                                .background(if (isSel) Color(0xFF2DD4BF) else Color(0x1FFFFFFF))
                                .clickable {
                                    // Reports the choice and then closes the picker. The highlight
                                    // moves only after the caller feeds back a watchedCities list
                                    // that makes this city the anchor.
                                    onCitySelected(city)
                                    cityPickerExpanded.value = false
                                }
                                .padding(horizontal = 10.dp, vertical = 5.dp)
                        ) {
                            Text(
                                text = PresetCities.localCityName(context, city),
                                color = if (isSel) Color(0xFF06201E) else Color.White,
                                fontSize = 11.sp,
                                fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal,
                                maxLines = 1
                            )
                        }
                    }
                    // The trailing chip closes the picker before navigating, so the picker is
                    // already collapsed when the user comes back.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(Color(0x33FBBF24))
                            .clickable {
                                cityPickerExpanded.value = false
                                onOpenWarningRules()
                            }
                            .padding(horizontal = 10.dp, vertical = 5.dp)
                    ) {
                        Text(
                            text = stringResource(R.string.l1),
                            color = Color(0xFFFDE68A),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                    }
                }
            }

            // Gap between the header and picker block and the hero row. It is always present,
            // whether or not the picker is open.
            Spacer(modifier = Modifier.height(12.dp))

            // ── Hero row: cityImpactCard (left) + 3 KPI tiles (right) ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Falls back to the merged list only when CENC is empty. Whenever CENC has any
                // event, USGS events are not given to the impact card. The card has a fixed 164 dp
                // square size.
                SeismicRadarCanvas(
                    spot = primary,
                    events = if (cenc.isNotEmpty()) cenc else allEvents,
                    modifier = Modifier.size(164.dp)
                )

                // weight(1f) lets the tile column take all the width left after the fixed-size
                // impact card.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // nearest is null only when the merged list is empty, and the tile then shows
                    // --. Otherwise it shows a whole number of km, for example 13 km.
                    RadarKpiTile(
                        label = stringResource(R.string.i1),
                        value = nearest?.let { "$it km" } ?: "--",
                        valueColor = Color(0xFF2DD4BF)
                    )
                    // The value turns amber when at least one strong event occurred in the last 24
                    // hours, and green at zero.
                    RadarKpiTile(
                        label = stringResource(R.string.j1),
                        value = stringResource(R.string.g1, strong24),
                        valueColor = if (strong24 > 0) Color(0xFFFBBF24) else Color(0xFF34D399)
                    )
                    // Only this tile gets a click handler. It and the alert-rule row below both
                    // route to onOpenWarningRules.
                    RadarKpiTile(
                        label = stringResource(R.string.h1),
                        value = stringResource(R.string.f1, watchedCities.size),
                        valueColor = Color.White,
                        onClick = onOpenWarningRules
                    )
                }
            }

            // Alert rule line.
            Spacer(modifier = Modifier.height(10.dp))
            // The full-width rule row is clickable. It shows the anchor city's alert threshold and
            // radius, with a trailing action label.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0x16FFFFFF))
                    .clickable(onClick = onOpenWarningRules)
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Shield,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Color(0xFFFBBF24)
                    )
                    // The minimum magnitude is formatted with one decimal and a dot separator. For
                    // example, 4.0 becomes "4.0", and the radius is passed unformatted.
                    Text(
                        text = stringResource(
                            R.string.P0,
                            String.format(Locale.US, "%.1f", primary.alertMinMag),
                            primary.alertRadiusKm
                        ),
                        color = Color(0xFFCBD5E1),
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // Accent-coloured trailing label. The click is handled by the enclosing row, not
                // by this text.
                Text(
                    text = stringResource(R.string.a),
                    color = Color(0xFF2DD4BF),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Refresh row: fetches every feed again through the caller's onRetry.
            Spacer(modifier = Modifier.height(10.dp))
            Button(
                onClick = onRetry,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0x332DD4BF))
            ) {
                Icon(Icons.Rounded.Refresh, null, modifier = Modifier.size(16.dp), tint = Color.White)
                Spacer(modifier = Modifier.width(6.dp))
                Text(stringResource(R.string.j), color = Color.White, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

// Shows the data-source / disclaimer notice dialog.
private fun Context.showDisclaimerDialog() {
    // Reads three strings through the Context receiver and passes them to DialogX's MessageDialog.
    // Its only caller is the compliance strip's callback.
    MessageDialog.show(
        getString(R.string.e0),
        getString(R.string.d0),
        getString(R.string.f)
    )
}

// ---------------------------------------------------------------------------
// Filter chips row; selected chip carries the accent fill and border.
// ---------------------------------------------------------------------------

@Composable
private fun filterChipsRow(
    all: List<QuakeEvent>,
    cenc: List<QuakeEvent>,
    usgs: List<QuakeEvent>,
    feedFilter: MutableState<FeedFilter>,
    accent: Color,
    dark: Boolean
) {
    // Horizontal scrolling keeps the four chips at natural width on narrow screens instead of
    // squeezing their labels.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each chip pairs a filter with a label. The first three labels embed the size of the list
        // that filter shows, and the strong-events chip has no count. The ALL count is the merged
        // list size, for example 30 CENC + 20 USGS = 50, so an event present in both sources
        // counts twice.
        val chipSpecs = listOf(
            FeedFilter.ALL to stringResource(R.string.B0, all.size),
            FeedFilter.CENC to stringResource(R.string.C0, cenc.size),
            FeedFilter.USGS to stringResource(R.string.E0, usgs.size),
            FeedFilter.STRONG_M4 to stringResource(R.string.D0)
        )
        // A click just writes the shared state. Tapping the already-selected chip reassigns the
        // same value, so it stays selected and there is no way to clear a filter.
        chipSpecs.forEach { (filter, label) ->
            val selected = feedFilter.value == filter
            // The selected fill is the accent colour at 25% alpha in dark theme and 14% in light
            // theme. The border switches to the accent only when selected.
            FilterChip(
                selected = selected,
                onClick = { feedFilter.value = filter },
                label = {
                    Text(
                        text = label,
                        fontSize = 12.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        maxLines = 1
                    )
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = accent.copy(
                        alpha = if (dark) 0.25f else 0.14f
                    ),
                    selectedLabelColor = accent
                ),
                border = FilterChipDefaults.filterChipBorder(
                    enabled = true,
                    selected = selected,
                    selectedBorderColor = accent
                )
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Empty state: loading indicator while refreshing, otherwise message + retry.
// ---------------------------------------------------------------------------

@Composable
private fun emptyStateItem(
    isRefreshing: Boolean,
    accent: Color,
    onRetry: () -> Unit,
    muted: Color
) {
    // The surface is a translucent surfaceVariant, so the empty state reads as a placeholder
    // rather than an event card.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
    ) {
        Column(
            modifier = Modifier.padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // While refreshing, the spinner and text replace the retry button, so a retry cannot
            // be triggered during a running refresh.
            if (isRefreshing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(30.dp),
                    color = accent,
                    strokeWidth = 2.5.dp
                )
                // Loading caption in onSurfaceVariant. It is shown only during a refresh with no
                // events in the current filter.
                Text(
                    text = stringResource(R.string.k1),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                // Without a refresh, shows a bold title and a secondary line. A filter that simply
                // has no matching events also lands here.
                Text(
                    text = stringResource(R.string.v0),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = stringResource(R.string.u0),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                // Retry uses the muted theme tint with white content. onRetry is passed straight
                // through from the screen's caller.
                Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = muted, contentColor = Color.White)) {
                    Text(stringResource(R.string.c0))
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Event feed item.
// ---------------------------------------------------------------------------

@Composable
internal fun QuakeEventCard(
    event: QuakeEvent,
    impact: QuakeCityImpact,
    dark: Boolean,
    onOpenInfoCard: () -> Unit
) {
    // Tile colour depends on magnitude and theme, so the same magnitude can give different colours
    // in light and dark.
    val magColor = SeismicColors.getMagnitudeColor(event.magnitude, dark)
    // Badge foreground and container colours both come from the computed risk level, keeping the
    // badge readable in each theme.
    val riskFg = SeismicColors.getRiskColor(impact.riskLevel, dark)
    val riskBg = SeismicColors.getRiskContainerColor(impact.riskLevel, dark)
    // An exhaustive when over QuakeSource with no else branch. Adding a new source value stops
    // this from compiling until it gets a label.
    val sourceLabel = when (event.source) {
        QuakeSource.CENC -> "CENC"
        QuakeSource.USGS -> "USGS"
        QuakeSource.EEW -> "EEW"
    }
    // Clipping before clickable keeps the ripple inside the rounded corners. The Surface shape
    // alone would not clip the ripple drawn by the outer modifier.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onOpenInfoCard),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = if (dark) 2.dp else 1.dp,
        border = BorderStroke(0.6.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f))
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Magnitude tile.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(magColor),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Magnitude with one decimal and a dot separator. For example, 6 shows as 6.0.
                    Text(
                        text = String.format(Locale.US, "%.1f", event.magnitude),
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 22.sp
                    )
                    Text(
                        text = sourceLabel,
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Text column.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = event.location,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Depth is rounded to the nearest whole km before formatting. For example, 9.6 km
                // shows as 10, and 9.4 km shows as 9.
                Text(
                    text = event.timeText + " · " + stringResource(R.string.f0, event.depthKm.roundToInt()),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Small risk badge whose text comes from a resource id chosen by risk level,
                    // not from a literal.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(riskBg)
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        // Risk label resolved through riskLabelRes. The same level drives both the
                        // badge colours and this text.
                        Text(
                            text = stringResource(SeismicPhysics.riskLabelRes(impact.riskLevel)),
                            color = riskFg,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                    }
                    // Distance · warning lead time · estimated intensity.
                    Text(
                        text = "${impact.distanceKm} km · Δ${String.format(Locale.US, "%.0f", impact.warningLeadSec)}s · I≈${String.format(Locale.US, "%.1f", impact.estimatedIntensity)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            // Hint chevron — indicates that the card opens detail.
            Icon(
                imageVector = Icons.Rounded.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.65f)
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Helpers.
// ---------------------------------------------------------------------------

@Composable
private fun RadarKpiTile(
    label: String,
    value: String,
    valueColor: Color,
    onClick: (() -> Unit)? = null
) {
    // Click handling is added only when onClick is given, so tiles without a handler have no
    // ripple or click semantics.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                Color(0x14FFFFFF)
            )
            .then(
                if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
            )
            .padding(horizontal = 10.dp, vertical = 7.dp)
    ) {
        Text(
            text = label,
            color = Color(0xFF94A3B8),
            fontSize = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // Single-line value in the caller's colour. Unlike the label, it has no ellipsis setting.
        Text(
            text = value,
            color = valueColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1
        )
    }
}

// ---------------------------------------------------------------------------
// Entry.
// ---------------------------------------------------------------------------

@Composable
fun MonitorTabScreen(
    cencEvents: List<QuakeEvent>,
    usgsEvents: List<QuakeEvent>,
    eewItems: List<EewBannerInfo>,
    watchedCities: List<CitySpot>,
    primaryCityName: String,
    isRefreshing: Boolean,
    onRetry: () -> Unit,
    onOpenInfoCard: (QuakeEvent) -> Unit,
    onPrimaryCityChange: (CitySpot) -> Unit,
    onOpenWarningRules: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Context is captured here to resolve city names in the hero card and to open the disclaimer
    // dialog from the compliance strip.
    val context = LocalContext.current
    val dark = isAppDarkTheme()
    val accent = SeismicColors.getBrandColor(dark)
    val muted = SeismicColors.getSurfaceTint(dark)

    // Local UI state; the feed defaults to CENC for Chinese locales.
    val feedFilter = rememberSaveable {
        // The initial filter is read once from the default locale's language: "zh" in any case
        // selects CENC, and anything else selects ALL. rememberSaveable keeps the user's later
        // choice across recreation, so the locale is not consulted again then.
        mutableStateOf(
            if (Locale.getDefault().language.equals("zh", ignoreCase = true)) FeedFilter.CENC
            else FeedFilter.ALL
        )
    }
    // Picker open state starts closed and survives recreation. It is shared with radarHeroItem,
    // which both opens and closes it.
    val cityPickerExpanded = rememberSaveable { mutableStateOf(false) }

    // City anchor: primary watched city, else first watched city, else preset default.
    val primary = remember(watchedCities) {
        // Examples: watched [A, B with isPrimary] gives B; [A, C] with no primary gives A; an
        // empty list gives the preset primary. Any new list instance triggers recomputation.
        watchedCities.firstOrNull { it.isPrimary } ?: watchedCities.firstOrNull() ?: PresetCities.primaryCity()
    }

    // Unified feed list, newest first.
    val unified = remember(cencEvents, usgsEvents) {
        (cencEvents + usgsEvents).sortedByDescending { it.timestampMs }
    }
    // The CENC and USGS filters return the raw source lists in the caller's order; only ALL and
    // STRONG_M4 use the newest-first merge. STRONG_M4 is inclusive, so M4.0 passes and M3.9 does
    // not.
    val filtered = remember(feedFilter.value, cencEvents, usgsEvents, unified) {
        when (feedFilter.value) {
            FeedFilter.ALL -> unified
            FeedFilter.CENC -> cencEvents
            FeedFilter.USGS -> usgsEvents
            FeedFilter.STRONG_M4 -> unified.filter { it.magnitude >= 4.0 }
        }
    }
    // Impacts are computed once per filtered list and anchor, keyed by event id. If two events
    // share an id, associate keeps the later one.
    val impactMap = remember(filtered, primary) {
        filtered.associate { event ->
            event.id to SeismicPhysics.computeCityImpact(event, primary)
        }
    }

    // KPI values.
    val nearestKm = remember(unified, primary) {
        // Picks the event closest to the anchor by haversine distance, then recomputes that
        // distance to round it. For example, 12.5 km becomes 13. The result is null when the
        // merged list is empty.
        unified.minByOrNull { SeismicPhysics.haversineDistanceKm(primary.latitude, primary.longitude, it.latitude, it.longitude) }
            ?.let { SeismicPhysics.haversineDistanceKm(primary.latitude, primary.longitude, it.latitude, it.longitude).roundToInt() }
    }
    // Events of magnitude 4.0 or more within the last 24 hours.
    val strong24h = remember(unified) {
        // The cutoff is 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. It is
        // recomputed only when unified changes, so the window does not slide forward while the
        // list stays the same.
        val cutoff = System.currentTimeMillis() - 86_400_000L
        unified.count { it.timestampMs >= cutoff && it.magnitude >= 4.0 }
    }

    // Only the first EEW item becomes a banner; any later items are not shown on this tab.
    val activeEew = eewItems.firstOrNull()
    // The caller's modifier is extended with fillMaxSize. Every section sits in one scroll
    // container with 12 dp gaps.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // When there is no EEW item, no banner slot is emitted at all, so the hero card becomes
        // the first item.
        if (activeEew != null) {
            item(key = "eew_banner") {
                eewBannerItem(
                    eew = activeEew,
                    primary = primary,
                    onOpenInfoCard = onOpenInfoCard
                )
            }
        }
        // Stable string keys let LazyColumn keep each section's state and position as the feed
        // above or below changes.
        item(key = "radar_hero") {
            radarHeroItem(
                dark = dark, onOpenWarningRules = onOpenWarningRules,
                cityPickerExpanded = cityPickerExpanded, context = context,
                primary = primary, isRefreshing = isRefreshing, onRetry = onRetry,
                primaryCityName = primaryCityName, onCitySelected = onPrimaryCityChange,
                cenc = cencEvents, allEvents = unified, nearest = nearestKm,
                strong24 = strong24h, watchedCities = watchedCities
            )
        }
        item(key = "source_compliance_strip") {
            // The strip's callback opens the disclaimer dialog through the screen's Context.
            SourceComplianceStrip({ context.showDisclaimerDialog() })
        }
        item(key = "filter_chips") {
            // Counts come from the same lists the filters show, so each chip's number matches the
            // feed it selects.
            filterChipsRow(
                all = unified, cenc = cencEvents, usgs = usgsEvents,
                feedFilter = feedFilter, accent = accent, dark = dark
            )
        }
        // Emptiness is tested on the filtered list, not the merged one. For example, the USGS
        // filter with no USGS events shows the empty state even when CENC has data.
        if (filtered.isEmpty()) {
            item(key = "empty_state") {
                emptyStateItem(
                    isRefreshing = isRefreshing, accent = accent, onRetry = onRetry,
                    muted = muted
                )
            }
        } else {
            // Feed rows are keyed by event id. LazyColumn requires keys to be unique within the
            // list, so ids must not repeat in the list that is shown.
            items(
                items = filtered,
                key = { it.id }
            ) { event ->
                val impact = impactMap[event.id] ?: SeismicPhysics.computeCityImpact(event, primary)
                // The impact comes from the precomputed map. If the map lacks the id, it is
                // computed directly for the current anchor, so every card always gets an impact.
                QuakeEventCard(
                    event = event, impact = impact, dark = dark,
                    onOpenInfoCard = { onOpenInfoCard(event) }
                )
            }
        }
        // The disclaimer is always the last item, shown after both the feed and the empty state.
        item(key = "disclaimer") {
            ScientificDisclaimerCard()
        }
    }
}
