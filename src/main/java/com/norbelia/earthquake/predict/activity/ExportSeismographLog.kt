/*
 * Saves the seismograph engine's sample history as a CSV file, then stores the resulting record
 * and announces the sample count and file size. The status is read once before the IO work, so the
 * subject line and the CSV are built from the same snapshot. A successful save updates both the
 * single-record state and the export list. Either way, the VIP and trial state is refreshed at the
 * end.
 */
package com.norbelia.earthquake.predict.activity

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.data.QuakeStore
import com.norbelia.earthquake.predict.model.SavedExportRecord
import com.norbelia.earthquake.predict.model.SeismographStatus
import com.norbelia.earthquake.predict.util.ExportFileManager
import com.norbelia.earthquake.predict.util.SeismicPhysics
import com.norbelia.earthquake.predict.util.SeismographEngine
import com.hjq.toast.Toaster
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

internal suspend fun exportSeismographLog(
    engine: SeismographEngine,
    context: Context,
    store: QuakeStore,
    statusState: State<SeismographStatus>,
    exportRecordState: MutableState<SavedExportRecord?>,
    lastExportState: MutableState<List<SavedExportRecord>>,
    vipState: MutableState<Boolean>,
    trialState: MutableState<Boolean>,
    refreshCounter: MutableIntState
) {
    val samples = engine.getSampleHistory()
    val status = statusState.value
    // Locale.US keeps a dot as the decimal separator whatever the device locale, so a peak of
    // 12.345 becomes "12.3".
    val shareSubject = context.getString(
        R.string.f2,
        "%.1f".format(Locale.US, status.peakPgaGal)
    )
    val record = withContext(Dispatchers.IO) {
        // The CSV is built on the IO dispatcher together with the write, so neither runs on the
        // caller's thread.
        val csv = SeismicPhysics.buildSeismographCsv(context, samples, status)
        ExportFileManager.saveTextFile(
            context = context,
            prefix = "seismograph_log",
            extension = "csv",
            mimeType = "text/csv",
            title = shareSubject,
            content = csv
        )
    }
    if (record != null) {
        exportRecordState.value = record
        lastExportState.value = store.saveExportRecord(record)
        // The count is clamped to at least one: an empty history shows 1, while 250 samples show
        // 250.
        Toaster.show(
            context.getString(
                R.string.e2,
                samples.size.coerceAtLeast(1),
                SeismicPhysics.formatSize(record.byteSize)
            )
        )
    } else {
        // On failure neither record state is touched.
        Toaster.show(R.string.x0)
    }
    refreshVipAndTrialState(
        vipState = vipState,
        trialState = trialState,
        refreshCounter = refreshCounter
    )
}
