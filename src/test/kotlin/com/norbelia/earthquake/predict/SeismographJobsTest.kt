/*
 * Drives the Seismograph tab and SeismographEngine with readings pushed through Robolectric's
 * SensorManager shadow, converting m/s² readings to gal (1 m/s² = 100 gal) in the expected values.
 * A test registers a shadow sensor of one type, starts monitoring from the UI or the engine, and
 * sends readings with send, which sleeps 100 ms first. The tone shadow is reset before each test,
 * so the beep counts start at zero, and AppStart.stop runs after each. Two tests go through
 * QuakeApp.launch and the tab; the others build an engine directly with no UI.
 */
package com.norbelia.earthquake.predict

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Vibrator
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.norbelia.earthquake.predict.util.SeismographEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToneGenerator

/**
 * E14 live seismograph and E15 calibration on the main screen's Seismograph tab, with Robolectric's
 * sensor shadow as the device; then the engine's sensor branches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class SeismographJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * Without this call the manager has no sensor of that type; e14_noSensorMeansNoMonitoring
     * relies on adding none.
     */
    private fun addSensor(type: Int): Sensor = ShadowSensor.newInstance(type).also { shadowOf(sensorManager).addSensor(it) }

    /** Sends one reading in m/s², past the engine's 90 ms sample spacing. */
    private fun send(sensor: Sensor, x: Float, y: Float, z: Float) {
        // Real wall-clock sleep: 100 ms leaves a 10 ms margin over the 90 ms spacing, and a
        // shorter pause could let the engine skip the reading.
        Thread.sleep(100)
        // Each send delivers one event to every listener registered with the shadow manager at
        // that moment.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(x, y, z)).build())
    }

    /**
     * The shadow keeps played tones in static state across tests, so without the reset the counts
     * asserted below would include earlier tests' beeps.
     */
    @Before
    fun reset() = ShadowToneGenerator.reset()

    /**
     * Runs after every test, including those that never launch the app.
     */
    @After
    fun stop() = AppStart.stop()

    @Test
    fun e14_theTabRunsTheEngineAndAStrongReadingBeepsAndVibrates() {
        val sensor = addSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        QuakeApp.launch(compose)
        QuakeApp.tab(compose, "Seismograph")
        compose.onNodeWithText("o2").performClick() // start
        // sqrt(0.03² + 0.04²) = 0.05 m/s², times 100 gives 5 gal.
        send(sensor, 0.03f, 0.04f, 0f) // 0.05 m/s² = 5 gal, below the 20 gal threshold
        // sqrt(0.3² + 0.4²) = 0.5 m/s² = 50 gal, above 1.6 × 20 = 32.
        send(sensor, 0.3f, 0.4f, 0f) // 50 gal: a severe trigger (≥ 1.6 × 20)
        compose.onNodeWithText("j2 50.0").assertExists() // the peak
        assertEquals(160L, shadowOf(context.getSystemService(Vibrator::class.java)).milliseconds)
        Thread.sleep(800) // the beep plays on its own thread
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        compose.onNodeWithText("p2").performClick() // stop
        compose.onNodeWithText("o2").assertExists()
        // After stop, no listener is left on the manager.
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty())
    }

    @Test
    fun e14_withoutLinearSensorTheAccelerometerIsGravityFiltered() {
        val sensor = addSensor(Sensor.TYPE_ACCELEROMETER)
        // Built directly with a 20 gal threshold, without launching the app.
        val engine = SeismographEngine(context, 20.0, false)
        assertTrue(engine.startMonitoring())
        // The first accelerometer reading is taken as gravity and yields no sample, so sampleCount
        // stays 0.
        send(sensor, 0f, 0f, 9.81f) // seeds gravity, no sample
        assertEquals(0, engine.status.value.sampleCount)
        // The same reading again, minus the seeded gravity, leaves 0 gal and counts as the first
        // sample.
        send(sensor, 0f, 0f, 9.81f) // gravity removed: 0 gal
        assertEquals(0.0, engine.status.value.currentPgaGal, 0.01)
        assertEquals(1, engine.status.value.sampleCount)
    }

    @Test
    fun e14_noSensorMeansNoMonitoring() {
        // No sensor is added in this test, so the manager has none of either type.
        val engine = SeismographEngine(context, 20.0, true)
        assertFalse(engine.startMonitoring())
        assertFalse(engine.status.value.hasSensor)
        assertFalse(engine.status.value.isMonitoring)
    }

    @Test
    fun e15_thresholdAndSoundAreKeptAndResetClearsHistory() {
        val sensor = addSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        QuakeApp.launch(compose)
        QuakeApp.tab(compose, "Seismograph")
        // Sets the slider to 50 through its semantics action, which moves the threshold to 50 gal.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(50f) }
        compose.onNode(isToggleable()).performClick() // sound off
        // A fresh QuakeStore reads the stored values, so these checks confirm both settings were
        // persisted, not only shown.
        assertEquals(50.0, QuakeApp.store.getSeismoThresholdGal(), 0.0)
        assertFalse(QuakeApp.store.isSeismoSoundEnabled())
        compose.onNodeWithText("50 gal").assertExists()

        compose.onNodeWithText("o2").performClick()
        // sqrt(0.6² + 0.8²) = 1.0 m/s² = 100 gal, above the 50 gal threshold.
        send(sensor, 0.6f, 0.8f, 0f) // 100 gal: a trigger, silent with sound off
        compose.onNodeWithText("j2 100.0").assertExists()
        // Gives a beep thread time to play before asserting that none did.
        Thread.sleep(300)
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())
        // Reset clears the history, so the peak line returns to 0.0.
        compose.onNodeWithText(context.getString(R.string.i)).performClick() // reset
        compose.onNodeWithText("j2 0.0").assertExists()
    }
}
