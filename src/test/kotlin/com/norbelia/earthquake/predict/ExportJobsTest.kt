/*
 * Drives each export through QuakeApp's helpers (launch, setPaid, tab) and checks the results in
 * QuakeApp.store's saved exports: file name, MIME type and contents. A test either sets paid
 * before launch, so the first tap saves, or taps once unpaid and expects the paywall dialog. The
 * Config gives a 3000 dp tall screen, so more of each page is laid out without scrolling.
 * AppStart.stop runs after each test.
 */
package com.norbelia.earthquake.predict

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import com.norbelia.earthquake.predict.model.SavedExportRecord
import com.norbelia.earthquake.predict.util.SeismicPhysics
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/**
 * E8, E9, E13, E16 exports and E17 sharing, from the app's start: each export button goes through
 * the paywall (the stand-in answers unpaid: no VIP, no trial left); once test code sets paid, the
 * file is saved and listed, and its row shares it through the FileProvider.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class ExportJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After
    fun stop() = AppStart.stop()

    private fun savedExport(): SavedExportRecord {
        // Waits up to 10 s; each test expects a single saved export, so first() is that export.
        compose.waitUntil(10_000) { QuakeApp.store.loadSavedExports().isNotEmpty() }
        return QuakeApp.store.loadSavedExports().first()
    }

    private fun openMiyako() = compose.onNodeWithText("45 km E of Miyako, Japan").performClick()

    @Test
    fun e8_textReportStopsAtThePaywallUnpaidAndIsSavedPaid() {
        QuakeApp.launch(compose)
        openMiyako()
        compose.onNodeWithText("Export text report").performClick()
        // The paywall shows up as a DialogX CustomDialog among the running dialogs, and nothing
        // has been saved yet.
        compose.waitUntil(10_000) { BaseDialog.getRunningDialogList().any { it is CustomDialog } }
        assertTrue(QuakeApp.store.loadSavedExports().isEmpty())

        QuakeApp.setPaid()
        // The same button, tapped once paid, now saves.
        compose.onNodeWithText("Export text report").performClick()
        val record = savedExport()
        assertTrue(record.fileName.startsWith("quake_report_") && record.fileName.endsWith(".txt"))
        val text = File(record.localSharePath).readText()
        assertTrue(text.contains("45 km E of Miyako, Japan") && text.contains("· G"))
        compose.onNodeWithText("n1 500").assertDoesNotExist() // the VIP state re-read after the export
    }

    @Test
    fun e9_reportCardIsSavedAsPng() {
        QuakeApp.setPaid()
        QuakeApp.launch(compose)
        openMiyako()
        compose.onNodeWithText("Export report card").performClick()
        val record = savedExport()
        assertEquals("image/png", record.mimeType)
        val head = File(record.localSharePath).readBytes().copyOfRange(0, 4)
        // These are the first four bytes of the PNG file signature.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), head)
    }

    @Test
    fun e13_familyCityReportScansTheWatchedCitiesAgainstTheSyncedQuakes() {
        QuakeApp.setPaid()
        QuakeApp.launch(compose)
        QuakeApp.tab(compose, "Guard & Drill")
        // Scrolls the lazy list by item key, since the report card may not be composed yet.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("family_report")
        compose.onNodeWithText("Export family city report").performClick()
        val record = savedExport()
        assertTrue(record.fileName.startsWith("family_guard_scan_"))
        assertTrue(File(record.localSharePath).readText().contains("Nearest: ${QuakeApp.LUSHAN}"))
    }

    @Test
    fun e16_seismographHistoryAsCsv() {
        val sensorManager = AppStart.app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Registers a linear-acceleration sensor with Robolectric's SensorManager before launch,
        // so the seismograph can find it.
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION).also { shadowOf(sensorManager).addSensor(it) }
        QuakeApp.setPaid()
        QuakeApp.launch(compose)
        QuakeApp.tab(compose, "Seismograph")
        compose.onNodeWithText("o2").performClick() // start
        repeat(2) {
            Thread.sleep(100)
            // The values (0.3, 0.4, 0) m/s² give a magnitude of 0.5 m/s², which is 50 gal, the
            // pga_gal value checked below.
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0.3f, 0.4f, 0f)).build())
        }
        compose.onNodeWithText("d2").performClick()
        val record = savedExport()
        assertEquals("text/csv", record.mimeType)
        val lines = File(record.localSharePath).readLines()
        // Four lines come before the column header.
        assertEquals("index,timestamp_ms,clock,ax_mps2,ay_mps2,az_mps2,pga_gal,grade", lines[4])
        // Two data rows, one for each of the two sensor events sent.
        assertEquals(2, lines.size - 5)
        // Axes are written with four decimals, gal with two, and the grade in quotes.
        assertTrue(lines[5].endsWith(",0.3000,0.4000,0.0000,50.00,\"M2\""))
        // The clock column pads the milliseconds: 7 ms past the second is ".007", not ".7".
        assertEquals("007", SeismicPhysics.formatClock(7L).substringAfterLast('.'))
    }

    @Test
    fun e17_theSavedReportIsSharedThroughTheFileProvider() {
        QuakeApp.setPaid()
        val main = QuakeApp.launch(compose)
        openMiyako()
        compose.onNodeWithText("Export text report").performClick()
        val record = savedExport()
        compose.onNodeWithContentDescription("l").performClick()
        // The share is started from main; the chooser wraps the send intent.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.norbelia.earthquake.predict.fileprovider", uri.authority)
        // Reading the URI through the content resolver must give back the saved file's exact text.
        assertEquals(File(record.localSharePath).readText(), main.contentResolver.openInputStream(uri)!!.reader().readText())
    }
}
