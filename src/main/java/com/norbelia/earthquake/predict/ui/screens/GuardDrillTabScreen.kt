/*
 * The Guard & Drill tab: the watched cities (star sets the primary, the bin removes one, the last
 * one stays; a tap opens its alert rule, minimum magnitude 2.0-7.0 and radius 100-1500 km; chips
 * add a preset city), the family city report export, the quake drill simulator and the emergency
 * kit checklist. Cities, rules, kit ticks and the export go upward through callbacks, so the
 * caller keeps them in QuakeStore. The drill is local: computeDrillWave for the chosen magnitude,
 * distance and depth, a timer that moves the P and S fronts on DrillWaveCanvas with the alarm
 * sounding until the S wave arrives, and the torch as a light signal. Leaving the tab stops the
 * alarm and turns the torch off (GuardDrillDisposableEffect).
 */
package com.norbelia.earthquake.predict.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.FlashlightOn
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.activity.MainActivity
import com.norbelia.earthquake.predict.data.PresetCities
import com.norbelia.earthquake.predict.model.CitySpot
import com.norbelia.earthquake.predict.ui.components.DrillWaveCanvas
import com.norbelia.earthquake.predict.ui.components.InviteVipBannerCard
import com.norbelia.earthquake.predict.ui.components.ProCostTag
import com.norbelia.earthquake.predict.ui.components.SeismicDivider
import com.norbelia.earthquake.predict.ui.components.isAppDarkTheme
import com.norbelia.earthquake.predict.ui.components.seismicInfoNote
import com.norbelia.earthquake.predict.ui.theme.SeismicColors
import com.norbelia.earthquake.predict.util.SafetyAudioTools
import com.norbelia.earthquake.predict.util.SeismicPhysics
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

/** The checklist, in the order shown; keys are what QuakeStore keeps. */
private val survivalKit = listOf(
    SurvivalKitItem("water", R.string.quake_kit_water),
    SurvivalKitItem("food", R.string.quake_kit_food),
    SurvivalKitItem("flashlight", R.string.quake_kit_flashlight),
    SurvivalKitItem("first_aid", R.string.quake_kit_first_aid),
    SurvivalKitItem("whistle", R.string.quake_kit_whistle),
    SurvivalKitItem("radio", R.string.quake_kit_radio),
    SurvivalKitItem("power_bank", R.string.quake_kit_power_bank),
    SurvivalKitItem("documents", R.string.quake_kit_documents)
)

/**
 * Builds one scrolling column in a fixed order: the invite banner for non-VIP users, the watched
 * cities with their rule editors, the preset chips, the report button, the drill card and the kit
 * checklist. Nothing here is stored for good. Each change goes to a callback, and the new list or
 * set only shows once the caller passes it back in. Only the open rule editor and the torch flag
 * live in this composable.
 */
@Composable
fun GuardDrillTabScreen(
    watchedCities: List<CitySpot>,
    checkedKitKeys: Set<String>,
    isVip: Boolean,
    onAddCity: (CitySpot) -> Unit,
    onRemoveCity: (String) -> Unit,
    onSetPrimary: (String) -> Unit,
    onUpdateAlert: (cityKey: String, minMag: Double, radiusKm: Int) -> Unit,
    onKitChanged: (Set<String>) -> Unit,
    onExportCityReport: () -> Unit,
    onOpenInvite: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Read once and shared by the city labels, the preset chip names and the dispose effect below.
    val context = LocalContext.current
    // Held at screen level, not inside DrillCard, so the dispose effect and the torch button read
    // and write the same flag. Plain remember means it starts as false whenever the screen is
    // composed anew.
    val flashlightState = remember { mutableStateOf(false) }
    // Keyed on Unit, so the effect is set up once when the tab enters composition. Its dispose
    // part runs only when the tab leaves composition, not on recompositions.
    DisposableEffect(Unit) { GuardDrillDisposableEffect(context, flashlightState) }
    // The city whose alert rule is open; null when every rule is folded.
    val editingKey = rememberSaveable { mutableStateOf<String?>(null) }

    // Every item has an explicit key, and LazyColumn throws on duplicate keys. So city keys must
    // be unique across watchedCities and must differ from the fixed keys used here.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // VIP users never see the banner, and the list then starts at the cities title.
        if (!isVip) {
            item(key = "invite") { InviteVipBannerCard(onClick = onOpenInvite) }
        }
        item(key = "cities_title") {
            Text(stringResource(R.string.quake_guard_cities), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        }
        // Keyed by cityKey so a row keeps its remembered slider state when cities are added,
        // removed or reordered. Since editingKey holds at most one key, opening one rule folds any
        // other. Tapping the open row again sets the key back to null.
        items(items = watchedCities, key = { it.cityKey }) { city ->
            WatchedCityRow(
                city = city,
                label = PresetCities.formatCityLabel(context, city),
                canRemove = watchedCities.size > 1,
                expanded = editingKey.value == city.cityKey,
                onToggle = { editingKey.value = if (editingKey.value == city.cityKey) null else city.cityKey },
                onSetPrimary = { onSetPrimary(city.cityKey) },
                onRemove = { onRemoveCity(city.cityKey) },
                onUpdateAlert = { minMag, radius -> onUpdateAlert(city.cityKey, minMag, radius) }
            )
        }
        // The chips offer only presets that are not already watched, so a city cannot be added
        // twice from this row. Once every preset is watched, the row is empty.
        item(key = "add_city") {
            // A set turns each membership test in the filter below into a hash lookup instead of a
            // list scan.
            val watchedKeys = watchedCities.map { it.cityKey }.toSet()
            // Scrolls sideways so any number of chips stays on one line.
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                PresetCities.cities.filter { it.cityKey !in watchedKeys }.forEach { city ->
                    AssistChip(
                        onClick = { onAddCity(city) },
                        label = { Text(PresetCities.localCityName(context, city), maxLines = 1) },
                        leadingIcon = { Icon(Icons.Rounded.Add, null) }
                    )
                }
            }
        }
        item(key = "family_report") {
            // This button only reports the tap; the export and any charge for it happen in the
            // caller.
            Button(onClick = onExportCityReport, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Rounded.Description, null)
                Spacer(Modifier.width(8.dp))
                // weight with fill = false lets the label take at most the width left over. A long
                // translation then wraps instead of pushing the cost tag off the button.
                Text(stringResource(R.string.quake_guard_family_report), modifier = Modifier.weight(1f, fill = false))
                Spacer(Modifier.width(8.dp))
                ProCostTag(MainActivity.EXPORT_COST, isVip, Modifier, true)
            }
        }
        // The divider and spacer share one item so the gap stays under the divider; the list's 8
        // dp spacing still applies around the item.
        item(key = "drill_divider") {
            SeismicDivider()
            Spacer(modifier = Modifier.height(10.dp))
        }
        // The drill card gets the shared torch flag, so its button writes the same state the
        // dispose effect reads.
        item(key = "drill") { DrillCard(flashlightState) }
        item(key = "kit_divider") {
            SeismicDivider()
            Spacer(modifier = Modifier.height(10.dp))
        }
        item(key = "kit_title") {
            // The counter counts every key in checkedKitKeys against the size of survivalKit. With
            // three ticks, for example, the format gets 3 and 8.
            Text(stringResource(R.string.quake_kit_title, checkedKitKeys.size, survivalKit.size), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        }
        // The kit_ prefix keeps these keys apart from the city keys and the fixed keys in the same
        // list.
        items(items = survivalKit, key = { "kit_" + it.key }) { item ->
            val checked = item.key in checkedKitKeys
            // The whole row toggles the item. Each toggle builds a new set from the one passed in,
            // so the caller always receives a full replacement set. Adding a key already present,
            // or removing one that is absent, leaves the set as it was.
            Row(
                Modifier.fillMaxWidth().clickable { onKitChanged(if (checked) checkedKitKeys - item.key else checkedKitKeys + item.key) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onCheckedChange supplies the new state, so the box decides from that, while the
                // row click decides from the current checked value.
                Checkbox(checked = checked, onCheckedChange = { onKitChanged(if (it) checkedKitKeys + item.key else checkedKitKeys - item.key) })
                Text(stringResource(item.labelRes), style = MaterialTheme.typography.bodyMedium)
            }
        }
        // The note closes the list, after the last kit item.
        item(key = "note") { seismicInfoNote() }
    }
}

/** One city: name and rule, star (primary), bin; its rule sliders when expanded. */
@Composable
private fun WatchedCityRow(
    city: CitySpot,
    label: String,
    canRemove: Boolean,
    expanded: Boolean,
    onToggle: () -> Unit,
    onSetPrimary: () -> Unit,
    onRemove: () -> Unit,
    onUpdateAlert: (Double, Int) -> Unit
) {
    // Slider positions follow the drag; the rule is stored when the drag ends.
    val minMag = remember(city.alertMinMag) { mutableFloatStateOf(city.alertMinMag.toFloat()) }
    // Each slider's local value is rebuilt whenever its stored value changes, so a saved rule
    // shows here. While the stored value stays the same, the dragged position is kept.
    val radius = remember(city.alertRadiusKm) { mutableFloatStateOf(city.alertRadiusKm.toFloat()) }
    // Only the primary city gets the brand-coloured border; the others have none.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
        border = if (city.isPrimary) BorderStroke(1.dp, SeismicColors.getBrandColor(isAppDarkTheme())) else null
    ) {
        // The whole card body is the tap target for opening or folding the rule. The star and bin
        // buttons take their own taps, so pressing them does neither.
        Column(Modifier.clickable(onClick = onToggle).padding(start = 12.dp, end = 4.dp, top = 4.dp, bottom = 4.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(label, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The summary reads the local slider values, not the stored ones, so it
                    // follows the drag live. Locale.US keeps a dot as the decimal separator, so
                    // 4.5 never shows as 4,5. The radius is shown rounded to whole km.
                    Text(
                        stringResource(R.string.P0, String.format(Locale.US, "%.1f", minMag.floatValue), radius.floatValue.roundToInt()),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // Every city shows the star. Only the primary is drawn at full opacity, the rest
                // at 35 percent, and tapping any of them asks the caller to make it primary.
                IconButton(onClick = onSetPrimary, modifier = Modifier.alpha(if (city.isPrimary) 1f else 0.35f)) {
                    Icon(Icons.Rounded.Star, stringResource(R.string.k), modifier = Modifier.size(17.dp), tint = MaterialTheme.colorScheme.primary)
                }
                // Disabled while only one city is watched, so this button cannot empty the list.
                IconButton(onClick = onRemove, enabled = canRemove) {
                    Icon(Icons.Rounded.DeleteOutline, stringResource(R.string.h), modifier = Modifier.size(17.dp), tint = Color(0xFFEF4444).copy(alpha = 0.85f))
                }
            }
            // The rule sliders are composed only for the open row.
            if (expanded) {
                // Snaps to halves: a drag at 3.3 doubles to 6.6, rounds to 7 and becomes 3.5. Nine
                // steps over 2.0 to 7.0 give eleven stops, one per half, so the track marks match
                // the snapping. Only when the drag ends are both values sent upward, including the
                // unchanged radius.
                Slider(
                    value = minMag.floatValue,
                    onValueChange = { minMag.floatValue = (it * 2).roundToInt() / 2f },
                    onValueChangeFinished = { onUpdateAlert(minMag.floatValue.toDouble(), radius.floatValue.roundToInt()) },
                    valueRange = 2f..7f,
                    steps = 9
                )
                // Snaps to whole hundreds: 437 becomes 4.37, rounds to 4 and gives 400. Thirteen
                // steps over 100 to 1500 give fifteen stops 100 km apart. As with magnitude, both
                // values go upward together when the drag ends.
                Slider(
                    value = radius.floatValue,
                    onValueChange = { radius.floatValue = ((it / 100).roundToInt() * 100).toFloat() },
                    onValueChangeFinished = { onUpdateAlert(minMag.floatValue.toDouble(), radius.floatValue.roundToInt()) },
                    valueRange = 100f..1500f,
                    steps = 13
                )
            }
        }
    }
}

/** The drill simulator: inputs, computed arrival times, the wave canvas, alarm and torch. */
@Composable
private fun DrillCard(flashlightState: MutableState<Boolean>) {
    val context = LocalContext.current
    // Picks the theme variant of the risk colour used below.
    val dark = isAppDarkTheme()
    // The three inputs survive recreation through rememberSaveable and start at M6.0, 80 km
    // distance and 10 km depth. The running flag and the elapsed time use plain remember, so a
    // recreated card starts idle.
    val magnitude = rememberSaveable { mutableFloatStateOf(6.0f) }
    val distance = rememberSaveable { mutableFloatStateOf(80f) }
    val depth = rememberSaveable { mutableFloatStateOf(10f) }
    val running = remember { mutableStateOf(false) }
    // Seconds since the drill started, advanced only by the timer loop. It is zero before the
    // first run and keeps its last value after a run ends.
    val elapsed = remember { mutableFloatStateOf(0f) }
    // Recomputed from the three inputs on every recomposition, including each 100 ms tick during a
    // run. The sliders are disabled while running, so the inputs match the ones the timer loop
    // captured at its start.
    val wave = SeismicPhysics.computeDrillWave(magnitude.floatValue.toDouble(), distance.floatValue.toDouble(), depth.floatValue.toDouble())

    // Runs the clock in tenths of a second; the alarm sounds from the start until the S wave
    // has passed the station.
    LaunchedEffect(running.value) {
        // Keyed on running, so switching it off restarts the effect. That cancels the loop in
        // progress, and the new run returns here at once.
        if (!running.value) return@LaunchedEffect
        // Reset so each run starts from T+0, even though the previous run left elapsed at its end
        // value.
        elapsed.floatValue = 0f
        SafetyAudioTools.startAlarm()
        try {
            // Loops until one second past the S arrival. With sWaveSec at 20.0 that is about 210
            // ticks, so roughly 21 s plus scheduling delay.
            while (elapsed.floatValue < wave.sWaveSec + 1.0) {
                delay(100L)
                elapsed.floatValue += 0.1f
            }
        } finally {
            SafetyAudioTools.stopAlarm()
        }
        // Reached only when the loop runs out. On cancellation the coroutine stops at delay and
        // skips this line. Setting running to false here relaunches the effect, which then returns
        // at the guard.
        running.value = false
    }

    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceContainerHigh) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(stringResource(R.string.quake_drill_title), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            // Locale.US is used in every readout of this card, so decimals always show with a dot.
            Text("M" + String.format(Locale.US, "%.1f", magnitude.floatValue))
            // Snaps to tenths: 6.04 becomes 60.4, rounds to 60 and gives 6.0. No steps are set, so
            // the track is continuous and only the stored value is snapped.
            Slider(value = magnitude.floatValue, onValueChange = { magnitude.floatValue = (it * 10).roundToInt() / 10f }, valueRange = 3f..8f, enabled = !running.value)
            Text(stringResource(R.string.quake_drill_distance, distance.floatValue.roundToInt()))
            // Distance and depth are both kept as whole kilometres.
            Slider(value = distance.floatValue, onValueChange = { distance.floatValue = it.roundToInt().toFloat() }, valueRange = 10f..500f, enabled = !running.value)
            Text("${stringResource(R.string.L1)}: ${depth.floatValue.roundToInt()} km")
            Slider(value = depth.floatValue, onValueChange = { depth.floatValue = it.roundToInt().toFloat() }, valueRange = 5f..50f, enabled = !running.value)
            // One line of results, each to one decimal: P and S arrival in seconds, the warning
            // lead after Δ, the estimated intensity after I≈, and the peak ground acceleration in
            // gal.
            Text(
                "P ${String.format(Locale.US, "%.1f", wave.pWaveSec)}s / S ${String.format(Locale.US, "%.1f", wave.sWaveSec)}s · \u0394${String.format(Locale.US, "%.1f", wave.warningLeadSec)}s · I\u2248${String.format(Locale.US, "%.1f", wave.estimatedIntensity)} · ${String.format(Locale.US, "%.1f", wave.estimatedPgaGal)} gal",
                style = MaterialTheme.typography.labelMedium
            )
            // Joins the risk label and the intensity band label, coloured by risk level for the
            // current theme.
            Text(
                stringResource(SeismicPhysics.riskLabelRes(wave.riskLevel)) + " · " + stringResource(SeismicPhysics.intensityLabelRes(wave.estimatedIntensity)),
                color = SeismicColors.getRiskColor(wave.riskLevel, dark),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
            // The canvas gets the elapsed time, the P and S arrival times and the running flag.
            // Both fronts are placed from the same clock the timer loop advances.
            DrillWaveCanvas(
                baseline = elapsed.floatValue,
                limit = wave.pWaveSec.toFloat(),
                peak = wave.sWaveSec.toFloat(),
                started = running.value,
                modifier = Modifier.fillMaxWidth().height(150.dp)
            )
            // The T+ counter appears only during a run.
            if (running.value) {
                Text(String.format(Locale.US, "T+%.1fs", elapsed.floatValue), fontWeight = FontWeight.Bold)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Stop silences the alarm at once, before flipping running to false cancels the
                // effect. Start only flips the flag and leaves the alarm to the effect. The label
                // and colour follow running.
                Button(
                    onClick = {
                        if (running.value) SafetyAudioTools.stopAlarm()
                        running.value = !running.value
                    },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(if (running.value) 0xFFDC2626 else 0xFF0D9488))
                ) {
                    Text(stringResource(if (running.value) R.string.quake_drill_stop else R.string.quake_drill_start), color = Color.White)
                }
                // The flag changes only when setTorchEnabled reports success. With no flash unit,
                // or a failed call, the flag and the icon's tint stay as they were.
                OutlinedButton(onClick = {
                    val on = !flashlightState.value
                    if (SafetyAudioTools.setTorchEnabled(context, on)) flashlightState.value = on
                }) {
                    // Tinted with the notice colour while the torch flag is on.
                    Icon(Icons.Rounded.FlashlightOn, null, tint = if (flashlightState.value) SeismicColors.noticeDark else MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.quake_drill_torch))
                }
            }
        }
    }
}
