/*
 * Builds a text report for one quake event, saves it as a file and records the export in Compose
 * state. City impacts are computed and ordered, and the report is built and written off the main
 * thread. The outcome is shown as a toast, and VIP and trial state are refreshed afterwards either
 * way.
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
import com.norbelia.earthquake.predict.util.SeismicPhysics
import com.hjq.toast.Toaster
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportEventReport(
    event: QuakeEvent,
    store: QuakeStore,
    context: Context,
    citySpots: MutableState<List<CitySpot>>,
    lastExport: MutableState<SavedExportRecord?>,
    exportRecords: MutableState<List<SavedExportRecord>>,
    vipState: MutableState<Boolean>,
    trialState: MutableState<Boolean>,
    tabIndex: MutableIntState
) {
    // With no cities set, the report still covers the preset primary city.
    val cities = citySpots.value.ifEmpty { listOf(PresetCities.primaryCity()) }

    // The primary city always comes first, the rest by distance
    val impacts = cities.map { SeismicPhysics.computeCityImpact(event, it) }
        .sortedBy { if (it.city.isPrimary) -1 else it.distanceKm }

    // Locale.US keeps a dot as the decimal separator, so a magnitude of 6.04 gives "M6.0" after
    // the location on any device.
    val name = "${event.location} M${"%.1f".format(Locale.US, event.magnitude)}"

    // Building and saving run on the IO dispatcher; a null record takes the failure branch below.
    val record = withContext(Dispatchers.IO) {
        val report = SeismicPhysics.buildQuakeReport(context, event, impacts)
        ExportFileManager.saveTextFile(
            context = context,
            prefix = "quake_report",
            extension = "txt",
            mimeType = "text/plain",
            title = name,
            content = report
        )
    }

    if (record != null) {
        lastExport.value = record
        exportRecords.value = store.saveExportRecord(record)

        Toaster.show(context.getString(R.string.z0, SeismicPhysics.formatSize(record.byteSize)))
    } else {
        Toaster.show(R.string.x0)
    }

    refreshVipAndTrialState(vipState, trialState, tabIndex)
}
