package com.norbelia.earthquake.predict

import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.hjq.toast.Toaster
import com.norbelia.earthquake.predict.activity.exportCityReport
import com.norbelia.earthquake.predict.activity.exportEventReport
import com.norbelia.earthquake.predict.activity.exportQuakeCard
import com.norbelia.earthquake.predict.activity.exportSeismographLog
import com.norbelia.earthquake.predict.data.PresetCities
import com.norbelia.earthquake.predict.data.QuakeStore
import com.norbelia.earthquake.predict.model.CachedQuakeBundle
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.model.QuakeSource
import com.norbelia.earthquake.predict.model.SavedExportRecord
import com.norbelia.earthquake.predict.util.ExportFileManager
import com.norbelia.earthquake.predict.util.SeismographEngine
import com.tencent.mmkv.MMKV
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

/** E8, E9, E13, E16 exports (saved, listed in QuakeStore, announced, VIP state re-read) and E17 sharing. */
@RunWith(RobolectricTestRunner::class)
class ExportJobsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var store: QuakeStore
    private val cities = mutableStateOf(listOf(PresetCities.primaryCity(), PresetCities.cities[1]))
    private val lastExport = mutableStateOf<SavedExportRecord?>(null)
    private val exports = mutableStateOf<List<SavedExportRecord>>(emptyList())
    private val vip = mutableStateOf(true)
    private val trial = mutableStateOf(true)
    private val counter = mutableIntStateOf(0)
    private val quake = QuakeEvent("cenc_9", "9", QuakeSource.CENC, "Sichuan Lushan", 6.0, 10.0, 30.3, 103.0, "2026-12-16 10:00:00", "", 0L, 7.0, true)

    @Before
    fun setUp() {
        MMKV.initialize(context)
        Toaster.b(context as Application)
        store = QuakeStore(context)
    }

    /** What every export ends with: listed newest first, and the VIP and trial state re-read (unpaid). */
    private fun assertListedAndRefreshed(record: SavedExportRecord) {
        assertEquals(record, store.loadSavedExports().first())
        assertEquals(store.loadSavedExports(), exports.value)
        assertFalse(vip.value)
        assertFalse(trial.value)
        assertEquals(1, counter.intValue)
    }

    @Test
    fun e8_textReportOfOneQuakeForEveryWatchedCity() = runBlocking {
        exportEventReport(quake, store, context, cities, lastExport, exports, vip, trial, counter)
        val record = lastExport.value!!
        val text = File(record.localSharePath).readText()
        assertTrue(record.fileName.startsWith("quake_report_") && record.fileName.endsWith(".txt"))
        assertEquals("Sichuan Lushan M6.0", record.title)
        assertTrue(text.contains("N1: 9") && text.contains("[1] C1 · G | 107 km") && text.contains("[2] o1 · F"))
        assertListedAndRefreshed(record)
        assertEquals("z0 " + com.norbelia.earthquake.predict.util.SeismicPhysics.formatSize(record.byteSize), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun e9_reportCardIsSavedAsPng() = runBlocking {
        exportQuakeCard(store, context, cities, quake, lastExport, exports, vip, trial, counter)
        val record = lastExport.value!!
        assertEquals("image/png", record.mimeType)
        val head = File(record.localSharePath).readBytes().copyOfRange(0, 4)
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), head)
        assertListedAndRefreshed(record)
    }

    @Test
    fun e13_familyCityReportScansEveryWatchedCity() = runBlocking {
        val bundle = mutableStateOf(CachedQuakeBundle(cencList = listOf(quake)))
        exportCityReport(context, store, cities, bundle, exports, vip, trial, counter)
        val record = exports.value.first()
        assertTrue(record.fileName.startsWith("family_guard_scan_"))
        val text = File(record.localSharePath).readText()
        assertTrue(text.contains("[1] C1 · G") && text.contains("[2] o1 · F") && text.contains("Nearest: Sichuan Lushan"))
        assertListedAndRefreshed(record)
    }

    @Test
    fun e16_seismographHistoryAsCsv() = runBlocking {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION).also { shadowOf(sensorManager).addSensor(it) }
        val engine = SeismographEngine(context, 20.0, false)
        engine.startMonitoring()
        repeat(2) {
            Thread.sleep(100)
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0.3f, 0.4f, 0f)).build())
        }
        exportSeismographLog(engine, context, store, mutableStateOf(engine.status.value), lastExport, exports, vip, trial, counter)
        val record = lastExport.value!!
        assertEquals("text/csv", record.mimeType)
        val lines = File(record.localSharePath).readLines()
        assertEquals("index,timestamp_ms,clock,ax_mps2,ay_mps2,az_mps2,pga_gal,grade", lines[4])
        assertEquals(2, lines.size - 5)
        assertTrue(lines[5].endsWith(",0.3000,0.4000,0.0000,50.00,\"M2\""))
        assertListedAndRefreshed(record)
    }

    @Test
    fun e17_savedExportIsSharedThroughTheFileProvider() = runBlocking {
        exportEventReport(quake, store, context, cities, lastExport, exports, vip, trial, counter)
        val record = store.loadSavedExports().first()
        assertTrue(ExportFileManager.shareExport(context, record, "Share"))
        val chooser = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.norbelia.earthquake.predict.fileprovider", uri.authority)
        assertEquals(record.title, send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(File(record.localSharePath).readText(), context.contentResolver.openInputStream(uri)!!.reader().readText())
        // A record whose file is gone is not shared.
        File(record.localSharePath).delete()
        assertFalse(ExportFileManager.shareExport(context, record, "Share"))
    }
}
