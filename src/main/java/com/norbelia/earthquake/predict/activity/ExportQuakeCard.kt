/*
 * Renders a report card image for one quake against the saved cities and saves it as a PNG. Each
 * city gets an impact computed from the event, and the ordered list supplies both the headline
 * impact and the full list to the renderer. Rendering, saving and freeing the bitmap all happen on
 * the IO dispatcher. After that, the record goes to the store and the states, a toast gives the
 * size, and the VIP and trial state is refreshed.
 */
package com.norbelia.earthquake.predict.activity

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.data.PresetCities
import com.norbelia.earthquake.predict.data.QuakeStore
import com.norbelia.earthquake.predict.model.CitySpot
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.model.SavedExportRecord
import com.norbelia.earthquake.predict.util.ExportFileManager
import com.norbelia.earthquake.predict.util.ReportCardRenderer
import com.norbelia.earthquake.predict.util.SeismicPhysics
import com.hjq.toast.Toaster
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

internal suspend fun exportQuakeCard(
    store: QuakeStore,
    context: Context,
    citySpotsState: MutableState<List<CitySpot>>,
    event: QuakeEvent,
    lastExportState: MutableState<SavedExportRecord?>,
    exportsState: MutableState<List<SavedExportRecord>>,
    vipState: MutableState<Boolean>,
    trialState: MutableState<Boolean>,
    refreshCounter: MutableIntState
) {
    // The fallback keeps impacts non-empty so first() below cannot throw. In the sort, the primary
    // gets key -1, so with other cities at 120 and 35 km the order is primary, 35, 120.
    val spots = citySpotsState.value.ifEmpty { listOf(PresetCities.primaryCity()) }
    // The primary city comes first, the rest by distance
    val impacts = spots.map { SeismicPhysics.computeCityImpact(event, it) }
        .sortedBy { if (it.city.isPrimary) -1 else it.distanceKm }
    // The magnitude is formatted to one decimal with Locale.US, so 5.67 gives a subject ending in
    // "M5.7".
    val shareSubject = event.location + " M" + "%.1f".format(Locale.US, event.magnitude)
    val record = withContext(Dispatchers.IO) {
        // primaryImpact is the first sorted entry: the primary city when one is flagged, otherwise
        // the nearest city.
        val bitmap = ReportCardRenderer.renderReportCard(
            context = context,
            quake = event,
            primaryImpact = impacts.first(),
            allImpacts = impacts
        )
        try {
            ExportFileManager.saveBitmapAsPng(
                context = context,
                prefix = "quake_card",
                title = shareSubject,
                bitmap = bitmap
            )
        } finally {
            // Recycling in finally frees the bitmap's pixels whether the PNG save returns or
            // throws; the bitmap is not used after this block.
            bitmap.recycle()
        }
    }
    if (record != null) {
        // Both the single last-export state and the store-backed list are updated only on success.
        lastExportState.value = record
        exportsState.value = store.saveExportRecord(record)
        Toaster.show(
            context.getString(
                R.string.w0,
                SeismicPhysics.formatSize(record.byteSize)
            )
        )
    } else {
        Toaster.show(R.string.x0)
    }
    refreshVipAndTrialState(
        vipState = vipState,
        trialState = trialState,
        refreshCounter = refreshCounter
    )
}
