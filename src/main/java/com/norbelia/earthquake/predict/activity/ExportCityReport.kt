/*
 * Writes a plain-text report for the saved cities against recent quakes, saves it as a file off
 * the main thread, records it in the store and reports the outcome by toast. The VIP and trial
 * refresh runs last on every path, success or failure.
 */
package com.norbelia.earthquake.predict.activity

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.model.CachedQuakeBundle
import com.norbelia.earthquake.predict.data.PresetCities
import com.norbelia.earthquake.predict.data.QuakeStore
import com.norbelia.earthquake.predict.model.CitySpot
import com.norbelia.earthquake.predict.model.SavedExportRecord
import com.norbelia.earthquake.predict.util.ExportFileManager
import com.norbelia.earthquake.predict.util.SeismicPhysics
import com.hjq.toast.Toaster
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportCityReport(
    context: Context,
    store: QuakeStore,
    citySpotsState: MutableState<List<CitySpot>>,
    bundleState: MutableState<CachedQuakeBundle>,
    exportsState: MutableState<List<SavedExportRecord>>,
    vipState: MutableState<Boolean>,
    trialState: MutableState<Boolean>,
    refreshCounter: MutableIntState
) {
    // With no saved cities this falls back to the preset primary city, so the report always covers
    // at least one city and the count in the subject and toast is at least one.
    val spots = citySpotsState.value.ifEmpty { listOf(PresetCities.primaryCity()) }
    val bundle = bundleState.value
    // The two source lists are joined and ordered newest first; an event present in both lists
    // appears twice, because nothing here removes duplicates.
    val quakes = (bundle.cencList + bundle.usgsList).sortedByDescending { it.timestampMs }
    val shareSubject = context.getString(R.string.A, spots.size)
    // The content argument is evaluated inside this block, so building the report text and writing
    // the file both run on the IO dispatcher; a null result means no file was saved.
    val record = withContext(Dispatchers.IO) {
        ExportFileManager.saveTextFile(
            context = context,
            prefix = "family_guard_scan",
            extension = "txt",
            mimeType = "text/plain",
            title = shareSubject,
            content = SeismicPhysics.buildCityReport(context, spots, quakes)
        )
    }
    if (record != null) {
        // The list returned by the store replaces the state, so the UI shows what the store holds
        // after adding this record.
        exportsState.value = store.saveExportRecord(record)
        Toaster.show(
            context.getString(
                R.string.u,
                spots.size,
                SeismicPhysics.formatSize(record.byteSize)
            )
        )
    } else {
        // On this path neither the store nor the exports state changes.
        Toaster.show(R.string.x0)
    }
    refreshVipAndTrialState(
        vipState = vipState,
        trialState = trialState,
        refreshCounter = refreshCounter
    )
}
